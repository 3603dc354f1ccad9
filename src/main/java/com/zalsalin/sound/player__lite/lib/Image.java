/*
 * Decodes bitmaps from resources or files, or takes a given bitmap, and returns a new bitmap at
 * the requested size. Any Throwable, out-of-memory errors included, is logged and yields null.
 * Decoded sources are recycled in finally, so callers own only the returned bitmap.
 */
package com.zalsalin.sound.player__lite.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalsalin.sound.player__lite.App;

public class Image {

	public static Bitmap createScaledImage(Resources resources,int resId,float swidth){
		Bitmap ret=null;
		Bitmap iw =null;
		try {
			iw=BitmapFactory.decodeResource(resources,resId);
			int rate=1;
			// rate is fixed at 1, so a factor of exactly 1 copies the image. Any other factor
			// multiplies both sides and truncates them; for example, 200x100 at 1.5 gives 300x150.
			if(rate*swidth==1f)
			{
				ret = iw.copy(iw.getConfig(),true);
			}else{
				ret = Bitmap.createScaledBitmap(iw,(int)(iw.getWidth()*swidth*rate),(int)(iw.getHeight()*swidth*rate),true);
			}
		} catch (Throwable e) {
			Log.i("LK",resId+" "+Log.getStackTraceString(e));
		} finally {
			recycle(iw);
    	}
		return ret;		
	}
	
	public static Bitmap createScaledImage(Resources resources,int resId,int w, int h){
		Bitmap ret=null;
		Bitmap iw =null;
		try {
			iw=BitmapFactory.decodeResource(resources,resId);
			// Copying at a matching size keeps the result separate from iw, which the finally
			// block recycles.
			if(iw.getWidth()==w&&iw.getHeight()==h)
				ret = iw.copy(iw.getConfig(),true);
			else
				ret = Bitmap.createScaledBitmap(iw,w,h, true);
		} catch (Throwable e) {
			Log.i("LK",resId+" "+Log.getStackTraceString(e));
		} finally {
			recycle(iw);
    	}
		return ret;		
	}
	public static Bitmap createScaledImage(Bitmap iw,int w, int h){
		Bitmap ret=null;
		try {
			// The input bitmap is not recycled here, so the caller keeps ownership of it.
			if(iw.getWidth()==w&&iw.getHeight()==h)
				ret = iw.copy(iw.getConfig(),true);
			else
				ret = Bitmap.createScaledBitmap(iw, w,h, true);
		} catch (Throwable e) {
			Log.i("LK"," "+Log.getStackTraceString(e));
		}
		return ret;		
	}
	public static Bitmap createScaledImage(String resPath,int w, int h){
		Bitmap ret=null;
		Bitmap iw =null;
		try {
			iw=BitmapFactory.decodeFile(resPath);
			// decodeFile gives null for an unreadable path, and the finally block still runs.
			if(iw==null)return null;
			if(iw.getWidth()==w&&iw.getHeight()==h)
				ret = iw.copy(iw.getConfig(), true);
			else
				ret = Bitmap.createScaledBitmap(iw, w,h, true);

		} catch (Throwable e) {
			Log.i("LK",resPath+" w="+App.swidth+" c="+(iw!=null?iw.getConfig():null)+" "+Log.getStackTraceString(e));
		} finally {
			recycle(iw);
    	}
		return ret;		
	}
	public static void recycle(Bitmap bitmap){
		if(bitmap!=null){
			bitmap.recycle();
		}
	}

}
