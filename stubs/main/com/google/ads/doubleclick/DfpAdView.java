// Stand-in for the Google ads library, which no registry serves: a banner-sized view that loads
// nothing.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

/**
 * An empty view of the ad size.
 */
public class DfpAdView extends View {
	AdSize ad_size;

	public DfpAdView(Activity activity, AdSize ad_size, String ad_unit_id) {
		super(activity);
		this.ad_size = ad_size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(ad_size.getWidth() * density), widthMeasureSpec),
				resolveSize((int)(ad_size.getHeight() * density), heightMeasureSpec));
	}

	/** Loads nothing. */
	public void loadAd(AdRequest request) {
	}
}
