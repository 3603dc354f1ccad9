// Stand-in for the Google ads library, which no registry serves: a banner-sized view that loads
// nothing.
package com.google.ads;

public class AdRequest {
}
