/*
 * Sizes an ImageButton to its normal bitmap and gives it a background that switches between a
 * normal and a pressed bitmap. The first overload looks up the button in the given group, or in
 * MainActivity.currentActivity when the group is null. It then passes the button to the second
 * overload, which does the work; if no button is found, nothing happens.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class Layout {

	public static void setImageButton(int rid, Bitmap n, Bitmap p,ViewGroup l) {

		ImageButton ib;
		if(l!=null){
			ib = (ImageButton) l.findViewById(rid);
		}else{
			ib = (ImageButton) MainActivity.currentActivity.findViewById(rid);
		}

		if (ib != null) {
			setImageButton(ib, rid, n, p);
		}
	}

	/**
	 * The view takes its width and height from n, while both drawables take their bounds from p.
	 * The foreground image is cleared so only the background shows. Any exception is logged under
	 * the tag LK instead of being thrown.
	 */
	public static void setImageButton(ImageButton ib,int rid, Bitmap n, Bitmap p) {

		ViewGroup.LayoutParams rllp = null;
		try {
			rllp = ib.getLayoutParams();

			rllp.width = n.getWidth();
			rllp.height = n.getHeight();

			BitmapDrawable none = new BitmapDrawable(n);
			BitmapDrawable press = new BitmapDrawable(p);

			none.setAntiAlias(true);
			press.setAntiAlias(true);

			none.setBounds(new Rect(0, 0, p.getWidth(), p.getHeight()));
			press.setBounds(new Rect(0, 0, p.getWidth(), p.getHeight()));

			StateListDrawable d = new StateListDrawable();

			d.addState(new int[] {android.R.attr.state_pressed},press);
			d.addState(new int[] {android.R.attr.state_focused},none);
			d.addState(new int[] {android.R.attr.state_enabled},none);
			d.addState(new int[] {android.R.attr.state_empty},none);

			ib.setLayoutParams(rllp);
			ib.setImageDrawable(null);
			ib.setBackgroundDrawable(d);
			ib.invalidate();
		} catch (Exception e) {
			Log.i("LK","ib="+ib);
			Log.i("LK","rllp"+rllp);
			Log.i("LK",Log.getStackTraceString(e));
		}
	}
}
