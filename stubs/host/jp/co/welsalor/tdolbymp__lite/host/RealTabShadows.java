package jp.co.welsalor.tdolbymp__lite.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewAnimator;

/**
 * Robolectric's built-in ShadowTabHost/ShadowTabActivity/ShadowActivityGroup are fakes that
 * never start the tabs' Intent activities, and its ShadowViewAnimator keeps its own index. These
 * empty shadows (listed in robolectric.properties shadows=) replace them, so the real framework
 * code runs. Its
 * ShadowActivity.getCurrentFocus answers only what a test set: RealFocusActivity asks the window.
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows
{
	private RealTabShadows() {
	}

	@Implements(Activity.class)
	public static class RealFocusActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected View getCurrentFocus() {
			return real.getWindow() == null ? null : real.getWindow().getCurrentFocus();
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealFocusActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's ShadowViewAnimator hides every child for an index out of range; Android wraps it. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/** ActivityThread.performLaunchActivity (used by LocalActivityManager) passes its null
	 *  mSystemContext here under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
