// Stand-in for the SocialAuth Android library's sign-in and posting, which no registry serves:
// it signs in at once and posts nowhere.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);
	void onError(SocialAuthError e);
}
