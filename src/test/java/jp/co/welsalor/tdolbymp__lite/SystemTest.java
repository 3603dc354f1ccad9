/*
 * Drives the whole app under Robolectric through Host. playSong launches it on two generated 30 s
 * songs and taps one; each test then acts as the system or the user would. The tests check the
 * PlayController engine, the service's foreground notification, the lock screen's
 * RemoteControlClient, broadcasts, dialogs and toasts. notification, lock and mediaKey read
 * private fields of MusicPlayerService and RemoteControlClient by reflection, so renaming those
 * fields breaks the tests at run time. Each step that makes the app post work is followed by
 * Host.pump, which runs the main looper over real time and delivers the service starts the app
 * asked for.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.DolbyPlayerService;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Notification and lock screen, phone calls, options menu, Back to exit, share. */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

	/** Starts the app on two 30 s songs "Aa" and "Ab" (Band / Road) and taps the one titled title in the Song tab. */
	static ActivityController<MainActivity> playSong(String title) {
		// Host.start scans the generated folder into the media library and launches through
		// SplashActivity, so both songs are in the Song tab. Track numbers follow argument order:
		// Aa is 1 and Ab is 2.
		ActivityController<MainActivity> c = Host.start(Songs.folder(new String[] {"Aa.wav", "Aa", "30", null},
				new String[] {"Ab.wav", "Ab", "30", null}));
		Songs.play(c.get(), title);
		return c;
	}

	/** The notification as shown: "title / artist / album / play|pause". */
	static String notification(MusicPlayerService s) {
		View v = shown(s);
		// The pause icon shows while the song plays, so "pause" in the result means playing.
		int icon = PlaybackTest.imageRes(v.findViewById(R.id.playpause));
		return ((TextView) v.findViewById(R.id.notif_title)).getText() + " / " + ((TextView) v.findViewById(R.id.notif_artist)).getText()
				+ " / " + ((TextView) v.findViewById(R.id.notif_album)).getText() + " / " + (icon == R.drawable.notif_pause ? "pause" : "play");
	}

	static View shown(MusicPlayerService s) {
		Application app = RuntimeEnvironment.getApplication();
		// Inflates the last foreground notification's RemoteViews into a new view tree on each
		// call, so reads and clicks see the notification as last posted.
		return shadowOf(s).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
	}

	/** What the lock screen's RemoteControlClient holds: "title / artist / album / playback state". */
	static String lock(MusicPlayerService s) {
		RemoteControlClient rcc = ReflectionHelpers.getField(s, "mRemoteControlClient");
		// The client keeps its metadata in a Bundle keyed by the METADATA_KEY constants written as
		// decimal strings. mPlaybackState holds a RemoteControlClient PLAYSTATE value: 3 is
		// playing, 2 is paused.
		Bundle m = ReflectionHelpers.getField(rcc, "mMetadata");
		return m.getString("" + MediaMetadataRetriever.METADATA_KEY_TITLE) + " / " + m.getString("" + MediaMetadataRetriever.METADATA_KEY_ARTIST)
				+ " / " + m.getString("" + MediaMetadataRetriever.METADATA_KEY_ALBUM) + " / " + ReflectionHelpers.getField(rcc, "mPlaybackState");
	}

	/** The phone sends a media key to the receiver the lock screen client registered. */
	static void mediaKey(MusicPlayerService s, int key) throws Exception {
		RemoteControlClient rcc = ReflectionHelpers.getField(s, "mRemoteControlClient");
		// Sends the client's media PendingIntent with a key-down event, as the system routes a
		// hardware media key; no key-up follows.
		rcc.getRcMediaIntent().send(RuntimeEnvironment.getApplication(), 0,
				new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		Host.pump(100);
	}

	static void tap(MusicPlayerService s, int id) {
		// The pump runs what the click posts and delivers any service start it causes.
		shown(s).findViewById(id).performClick();
		Host.pump(100);
	}

	@After
	public void exit() {
		Songs.reset();
	}

	@Test
	public void notificationAndLockScreenDrivePlayback() throws Exception {
		ActivityController<MainActivity> c = playSong("Aa");
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayerService s = Host.service(MusicPlayerService.class, null);
		// Right after the tap the song is playing: the notification shows the pause icon, its
		// artwork equals App.current_image_notif and the lock screen is at state 3.
		assertEquals("Aa / Band / Road / pause", notification(s));
		assertTrue(PlaybackTest.bitmap(shown(s).findViewById(R.id.notif_artwork)).sameAs(App.current_image_notif));
		assertEquals("Aa / Band / Road / 3", lock(s));
		// Play/pause in the notification toggles the engine, and both the icon and the lock screen
		// state (2, paused) follow.
		tap(s, R.id.playpause);
		assertTrue(PlayController.isPaused());
		assertEquals("Aa / Band / Road / play", notification(s));
		assertEquals("Aa / Band / Road / 2", lock(s));
		tap(s, R.id.playpause);
		assertFalse(PlayController.isPaused());
		// Next moves to Ab, the following track, which shows as playing.
		tap(s, R.id.next);
		assertEquals("Ab / Band / Road / pause", notification(s));
		assertEquals("Ab / Band / Road / 3", lock(s));
		// 2 s or more into the song, prev restarts it
		Host.pump(2100);
		assertTrue(PlayController.getCurrentTime() >= 2);
		tap(s, R.id.prev);
		assertTrue(PlayController.getCurrentTime() < 2);
		// A media key pauses and plays just as the notification does, and the notification follows
		// it.
		mediaKey(s, KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertTrue(PlayController.isPaused());
		assertEquals("Ab / Band / Road / play", notification(s));
		mediaKey(s, KeyEvent.KEYCODE_MEDIA_PLAY);
		assertFalse(PlayController.isPaused());
		// MainActivity.onResume asks for the state
		shadowOf(app).clearBroadcastIntents();
		c.pause().resume();
		Host.pump(100);
		// This is the first broadcast since the clear; it carries the current song's artist, album
		// and title with the service state.
		Intent state = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(MusicPlayerService.ACTION_STATE_CHANGED, state.getAction());
		assertEquals("Band / Road / Ab / Playing", state.getStringExtra("artist") + " / " + state.getStringExtra("album")
				+ " / " + state.getStringExtra("title") + " / " + state.getStringExtra("state"));
		// Release ends the foreground notification.
		SystemRulesTest.send(MusicPlayerService.ACTION_RELEASE);
		assertTrue(shadowOf(s).isForegroundStopped());
	}

	@Test
	public void ringingPausesAndIdleResumes() {
		// a closed app hears no more calls, so after a relaunch the end of a ring resumes
		playSong("Aa").pause().stop().destroy();
		ActivityController<MainActivity> c = playSong("Aa");
		MusicPlayerService s = Host.service(MusicPlayerService.class, null);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		// Ringing pauses playback; going idle resumes it, and the notification returns to the
		// pause icon.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.pump(100);
		assertTrue(PlayController.isPaused());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.pump(100);
		assertFalse(PlayController.isPaused());
		assertEquals("Aa / Band / Road / pause", notification(s));
		// an outgoing call never rings
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.pump(100);
		assertFalse(PlayController.isPaused());
		// paused by the user before the ring: the end of the call leaves it paused
		c.get().getCurrentActivity().findViewById(R.id.btn_palypause).performClick();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.pump(100);
		assertTrue(PlayController.isPaused());
	}

	@Test
	public void menuShowsVersionAndExitReleasesPlayer() {
		ActivityController<MainActivity> c = playSong("Aa");
		MainActivity main = c.get();
		MusicPlayerService s = Host.service(MusicPlayerService.class, null);
		DolbyPlayerService dolby = Host.service(DolbyPlayerService.class, null);
		// Options item 2 opens the version dialog, whose title is App.APP_TITLE; item 3 finishes
		// the activity.
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0));
		Host.pump(100);
		assertEquals(App.APP_TITLE, ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_title)).getText().toString());
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 3, 0));
		assertTrue(main.isFinishing());
		// Destroying after that exit tears playback down. The engine is no longer initialised, the
		// foreground notification is stopped, no notifications are left and the Dolby service has
		// stopped itself.
		c.pause().stop().destroy();
		Host.pump(100);
		assertFalse(PlayController.isInit());
		assertTrue(shadowOf(s).isForegroundStopped());
		assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertTrue(shadowOf(dolby).isStoppedBySelf());
	}

	@Test
	public void backStepsBackThenToastThenExit() {
		MainActivity main = Host.start(Host.musicDir()).get();
		ListView list = (ListView) Songs.tab(main, 0).findViewById(R.id.playlist_list);
		// The tap on the Playlist tab's first row leaves a screen above the root, which the first
		// Back pops without a toast.
		list.performItemClick(null, 0, 0);
		Host.pump(100);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		assertTrue(App.screen_manager.isScreenRoot());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// At the root, the first Back only shows error_msg03_finish and keeps the activity; the
		// next Back finishes it.
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		assertEquals(main.getString(R.string.error_msg03_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		assertTrue(main.isFinishing());
	}

	@Test
	public void shareDialogPostsEditedText() {
		ActivityController<MainActivity> c = playSong("Aa");
		c.get().getCurrentActivity().findViewById(R.id.btn_share).performClick();
		Dialog providers = ShadowDialog.getLatestDialog();
		ListView list = (ListView) providers.findViewById(R.id.listview);
		assertEquals("[Facebook, Twitter]", Rows.of(list).toString());
		// Row 1 of the provider list, Twitter, opens the share dialog prefilled with the title and
		// the artist.
		list.performItemClick(null, 1, 1);
		Dialog share = ShadowDialog.getLatestDialog();
		EditText text = (EditText) share.findViewById(R.id.editTxt);
		assertEquals("Now playing 【Aa】 by 【Band】 with #TxDOLBY", text.getText().toString());
		text.append("!");
		// Update closes both dialogs, posts the edited text and shows a toast. The test reads the
		// posted text from the last_status field of the sns_manager's adapter.
		share.findViewById(R.id.update).performClick();
		assertFalse(share.isShowing() || providers.isShowing());
		assertEquals("Now playing 【Aa】 by 【Band】 with #TxDOLBY!",
				ReflectionHelpers.getField(ReflectionHelpers.getField(NowPlaying.sns_manager, "adapter"), "last_status"));
		assertEquals("Message posted on Twitter", ShadowToast.getTextOfLatestToast());
	}
}
