/*
 * Classifies a drag of more than 100 pixels from the touch-down point as a left-to-right,
 * right-to-left, top-to-bottom or bottom-to-top swipe. Only a left-to-right swipe is reported, to
 * the listener set through setSwipeListener, together with the view recorded on touch-down. Every
 * event returns false, so the views keep their own touch handling.
 */
package jp.co.zalrivio;

import android.view.MotionEvent;
import android.view.View;

import jp.co.welsalor.tdolbymp__lite.R;

public class SwipeDetector implements View.OnTouchListener 
{
	public enum Action 
	{
		LR,
		RL,
		TB,
		BT,
		None
	}

	private static final String logTag = "SwipeDetector";
	private static final int MIN_DISTANCE = 100;
	private float downX, downY, upX;
	private float upY;
	private Action mSwipeDetected;
	
	public View down_view = null;
	
	public boolean onswipe_called = false;

	public boolean swipeDetected() 
	{
		return mSwipeDetected != Action.None;
	}

	public Action getAction() 
	{
		return mSwipeDetected;
	}

	public SwipeDetector() 
	{
		mSwipeDetected = Action.None;
	}

	public boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN: 
			{
				downX = event.getX();
				downY = event.getY();
				mSwipeDetected = Action.None;
				
				Object tag = v.getTag(R.string.listview_key);
				// Views that carry the list-view tag leave down_view as it was, so a swipe reports
				// the view recorded before them.
				if(tag == null)
					down_view = v;
				
				
				return false;
			}
		case MotionEvent.ACTION_MOVE: 
			{
				upX = event.getX();
				upY = event.getY();

				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// Horizontal movement wins, and vertical movement is tested only while the
				// sideways distance stays within 100. Example: down at x 50 and a move to x 170
				// give deltaX -120, so LR. onSwipe then runs again on every later move past the
				// threshold, and it throws if no listener has been set.
				if (Math.abs(deltaX) > MIN_DISTANCE)
				{
					if (deltaX < 0) {
						mSwipeDetected = Action.LR;
						swipe_listenr.onSwipe(down_view);
						return false;
					}
					if (deltaX > 0) {
						mSwipeDetected = Action.RL;
						return false;
					}
				} 
				else
				if (Math.abs(deltaY) > MIN_DISTANCE) 
				{
					if (deltaY < 0) {
						mSwipeDetected = Action.TB;
						return false;
					}
					if (deltaY > 0) {
						mSwipeDetected = Action.BT;
						return false;
					}
				}
				return false;
			}
		case MotionEvent.ACTION_UP: 
			{
				return false;
			}
		}
		return false;
	}
	
	public SwipeListener swipe_listenr;
	
	public void setSwipeListener(SwipeListener listener) {
		swipe_listenr = listener;
	}
}
