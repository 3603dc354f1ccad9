package jp.co.welsalor.tdolbymp__lite.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;
import android.os.Build;

/**
 * A phone lets an app whose targetSdkVersion is below 21 (this one has 17) start, stop and bind
 * services with implicit intents (an action only); Robolectric's ShadowContextImpl refuses them
 * whatever the target. This one (listed in robolectric.properties shadows=) checks the target
 * first, as ContextImpl.validateServiceIntent does; Host resolves the action by the manifest.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowOldSdkContextImpl extends ShadowContextImpl
{
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
