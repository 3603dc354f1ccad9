package jp.co.welsalor.tdolbymp__lite.host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A phone gives a SurfaceView its surface once the window shows the view (surfaceCreated, then
 * surfaceChanged with its size), lets lockCanvas draw on it from any thread, and takes it back
 * when the view is hidden or detached (surfaceDestroyed). Robolectric's ShadowSurfaceView never
 * calls the callbacks and its lockCanvas gives null. This one (listed in robolectric.properties
 * shadows=) does it after each layout pass, the surface being a bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class ShadowShownSurfaceView extends ShadowView
{
	@RealObject
	private SurfaceView real;
	private Holder holder;

	@Implementation
	protected SurfaceHolder getHolder() {
		if (holder == null) {
			holder = new Holder();
			real.addOnAttachStateChangeListener(holder);
			if (real.isAttachedToWindow()) {
				holder.onViewAttachedToWindow(real);
			}
		}
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
	}

	/** A copy of the last frame posted to the surface (null before the first). */
	public Bitmap getSurfaceBitmap() {
		return holder == null ? null : holder.bitmap;
	}

	private class Holder implements SurfaceHolder, View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
		private final List<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>();
		private final ReentrantLock lock = new ReentrantLock();
		private volatile Bitmap bitmap;
		private Bitmap back;
		private boolean created = false;

		@Override
		public void onViewAttachedToWindow(View v) {
			v.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			update(false);
		}

		@Override
		public void onGlobalLayout() {
			update(real.isShown() && real.getWidth() > 0 && real.getHeight() > 0);
		}

		private void update(boolean shown) {
			if (shown && !created) {
				created = true;
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
					c.surfaceCreated(this);
				}
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
					c.surfaceChanged(this, PixelFormat.RGBA_8888, real.getWidth(), real.getHeight());
				}
			} else if (!shown && created) {
				created = false;
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(callbacks)) {
					c.surfaceDestroyed(this);
				}
			}
		}

		@Override
		public void addCallback(SurfaceHolder.Callback callback) {
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		@Override
		public void removeCallback(SurfaceHolder.Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		/** As on a phone: null without a surface, else a canvas held under the surface lock. */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			lock.lock();
			int w = real.getWidth();
			int h = real.getHeight();
			if (!created || w <= 0 || h <= 0) {
				lock.unlock();
				return null;
			}
			if (back == null || back.getWidth() != w || back.getHeight() != h) {
				back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (canvas == null) {
				throw new IllegalArgumentException("canvas must not be null");
			}
			// as on a phone, only a posted frame is shown, never one half drawn
			bitmap = back.copy(Bitmap.Config.ARGB_8888, false);
			lock.unlock();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, real.getWidth(), real.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
