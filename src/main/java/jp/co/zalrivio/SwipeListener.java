/*
 * Callback through which SwipeDetector reports a left-to-right swipe together with the touched
 * view.
 */
package jp.co.zalrivio;

import android.view.View;

import java.util.EventListener;

public interface SwipeListener extends EventListener {
	void onSwipe(View v);
}
