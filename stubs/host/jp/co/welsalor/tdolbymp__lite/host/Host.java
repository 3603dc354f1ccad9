package jp.co.welsalor.tdolbymp__lite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welsalor.tdolbymp__lite.ui.DolbyPlayerService;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric lacks, as a phone would do it: it fills the media library,
 * keeps the headset's state (unplugged at boot), launches the app from SplashActivity, runs the
 * main looper over real time and hands each service start and stop that the app asks for to the
 * real service.
 */
public final class Host {

	/** One instance per service class, as the system keeps them. */
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private static int start_id = 0;

	private Host() {}

	/** stubs/music, or the folder given with -Dmusic=DIR. */
	public static File musicDir() {
		return new File(System.getProperty("music", "stubs/music"));
	}

	/** Launches the app as the launcher does, on the music in music_dir; returns MainActivity. */
	@SuppressWarnings("deprecation")
	public static ActivityController<MainActivity> start(File music_dir) {
		services.clear();
		MediaLibrary.install(music_dir);
		Application app = RuntimeEnvironment.getApplication();
		// a phone keeps the headset's state as a sticky broadcast from boot: nothing plugged
		if (app.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG)) == null) {
			app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		}
		Service dolby = service(DolbyPlayerService.class, new Intent(app, DolbyPlayerService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DolbyPlayerService.class),
				dolby.onBind(new Intent(app, DolbyPlayerService.class)));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
		// the loader thread sets init_st once the art is loaded; then the 1 s handler opens MainActivity
		long end = System.currentTimeMillis() + 60000;
		while ((Integer) ReflectionHelpers.getField(splash.get(), "init_st") == 0 && System.currentTimeMillis() < end) {
			sleep(20);
		}
		pump(1100);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		if (next == null) {
			throw new IllegalStateException("SplashActivity started nothing");
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		pump(100);
		return main;
	}

	/** Runs the main looper for ms of real time, the clock moving with it, and serves the services. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			long t = System.currentTimeMillis();
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t));
			serveServices();
		} while (System.currentTimeMillis() < end);
	}

	/** The real service that takes the intents of class c (created on first use). */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> c, Intent intent) {
		Service s = services.get(c);
		if (s == null) {
			s = Robolectric.buildService(c, intent).create().get();
			services.put(c, s);
		}
		return (T) s;
	}

	private static void serveServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			Class<? extends Service> c = resolve(intent);
			if (c != null) {
				service(c, intent).onStartCommand(intent, 0, ++start_id);
			}
		}
		while ((intent = app.getNextStoppedService()) != null) {
			Class<? extends Service> c = resolve(intent);
			Service s = c == null ? null : services.remove(c);
			if (s != null) {
				s.onDestroy();
			}
		}
	}

	/** The service class of an explicit intent, or the one whose manifest filter takes its action. */
	@SuppressWarnings("unchecked")
	private static Class<? extends Service> resolve(Intent intent) {
		String name = null;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			Application app = RuntimeEnvironment.getApplication();
			List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
			if (!found.isEmpty()) {
				name = found.get(0).serviceInfo.name;
			}
		}
		try {
			return name == null ? null : (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
