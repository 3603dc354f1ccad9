// Stand-in for the Google ads library, which no registry serves: a banner-sized view that loads
// nothing.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Width in dp. */
	public int getWidth() {
		return width;
	}

	/** Height in dp. */
	public int getHeight() {
		return height;
	}
}
