/*
 * Checks, under Robolectric, the rules that MusicPlayerService and ScreenManager keep. The service
 * tests start the app with SystemTest.playSong, send intents through the application and read
 * private state by reflection (mState, mAudioFocus) rather than through the UI. Host.pump hands
 * each started intent to the one live service instance. The screen test builds a ScreenManager and
 * a three-child ViewFlipper of its own. The field names read by reflection must match the classes,
 * or the tests fail at run time.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ViewFlipper;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import java.util.ArrayList;
import java.util.List;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;
import jp.co.zalrivio.ScreenManager;
import jp.co.zalrivio.ScreenManager.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the system jobs rest on: MusicPlayerService's states, audio focus, the screen stack. */
@RunWith(RobolectricTestRunner.class)
public class SystemRulesTest {

	/**
	 * Runs after each test so that the engine and the trial flags left by one test do not leak
	 * into the next.
	 */
	@After
	public void exit() {
		Songs.reset();
	}

	/**
	 * Robolectric only records the start; the pump that follows hands the intent to the live
	 * service's onStartCommand and runs whatever it posts.
	 */
	static void send(String action) {
		RuntimeEnvironment.getApplication().startService(new Intent(action));
		Host.pump(100);
	}

	/**
	 * Keeps the recorded ACTION_STATE_CHANGED broadcasts in the order sent, counting from the last
	 * clearBroadcastIntents.
	 */
	static List<Intent> stateBroadcasts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (MusicPlayerService.ACTION_STATE_CHANGED.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	@Test
	public void serviceActsByItsStateAndAppFlags() {
		MainActivity main = SystemTest.playSong("Ab").get();
		MusicPlayerService s = Host.service(MusicPlayerService.class, null);
		// only ACTION_PREPARE so far: the service is Stopped and ignores rewind
		Host.pump(2100);
		send(MusicPlayerService.ACTION_REWIND);
		// The same song and a position still past 2 s show that the rewind had no effect.
		assertEquals("Ab", App.lastPlayedItem.title);
		assertTrue(PlayController.getCurrentTime() >= 2);
		send(MusicPlayerService.ACTION_PAUSE);
		send(MusicPlayerService.ACTION_PLAY);
		// After a pause and then a play, the service's own state reads Playing.
		assertEquals("Playing", ReflectionHelpers.getField(s, "mState").toString());
		// paused by the app's own button, which the service is not told of: the toggle follows
		// App.isPlaying and plays
		main.getCurrentActivity().findViewById(R.id.btn_palypause).performClick();
		assertTrue(PlayController.isPaused());
		send(MusicPlayerService.ACTION_PLAYPAUSE);
		assertFalse(PlayController.isPaused());
		// the state goes out only while App.isPlayingActivity
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		App.isPlayingActivity = false;
		send(MusicPlayerService.ACTION_REQUEST_STATE);
		// The list was cleared just before, so an empty list means the request sent nothing.
		assertTrue(stateBroadcasts().isEmpty());
		App.isPlayingActivity = true;
		send(MusicPlayerService.ACTION_REQUEST_STATE);
		assertEquals("Playing", stateBroadcasts().get(0).getStringExtra("state"));
	}

	@Test
	public void audioFocusChangesReachService() {
		SystemTest.playSong("Aa");
		MusicPlayerService s = Host.service(MusicPlayerService.class, null);
		Application app = RuntimeEnvironment.getApplication();
		// This is the listener the app passed with its last focus request; calling it directly
		// plays the system's part.
		AudioManager.OnAudioFocusChangeListener helper = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		assertEquals("Focused", ReflectionHelpers.getField(s, "mAudioFocus").toString());
		int[] changes = {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS};
		List<String> seen = new ArrayList<String>();
		for (int change : changes) {
			helper.onAudioFocusChange(change);
			seen.add(ReflectionHelpers.getField(s, "mAudioFocus").toString());
		}
		// Expected: a ducking loss gives NoFocusCanDuck, and a transient gain leaves it there. A
		// transient loss gives NoFocusNoDuck, only a full gain restores Focused, and a full loss
		// gives NoFocusNoDuck again.
		assertEquals("[NoFocusCanDuck, NoFocusCanDuck, NoFocusNoDuck, Focused, NoFocusNoDuck]", seen.toString());
		// a play request asks for the focus again
		send(MusicPlayerService.ACTION_PLAY);
		assertEquals("Focused", ReflectionHelpers.getField(s, "mAudioFocus").toString());
	}

	@Test
	public void screenStackSwapsAndPops() {
		assertEquals(Screen.DOLBY, ScreenManager.toScreenID("dolby"));
		assertEquals(Screen.NOWPLAYING, ScreenManager.toScreenID(ScreenManager.getScreenString(Screen.NOWPLAYING)));
		// A name that matches no screen gives null.
		assertNull(ScreenManager.toScreenID("settings"));
		ScreenManager sm = new ScreenManager();
		assertTrue(sm.isScreenRoot());
		// The flipper gets three children so that each push with it can show a further child, 0 to
		// 2.
		ViewFlipper flipper = new ViewFlipper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			flipper.addView(new View(RuntimeEnvironment.getApplication()));
		}
		sm.setScreen(Screen.ARTIST, flipper);
		assertTrue(sm.isScreenRoot());
		sm.pushScreen(Screen.ALBUM, flipper);
		sm.pushScreen(Screen.MUSIC, flipper);
		// ARTIST is shown on child 0, and each push with the flipper moves one child on: ALBUM to
		// 1, MUSIC to 2.
		assertEquals(2, flipper.getDisplayedChild());
		// Pushes with a null flipper change only the stack.
		sm.pushScreen(Screen.NOWPLAYING, null);
		sm.pushScreen(Screen.DOLBY, null);
		// back to now playing from DOLBY drops the earlier now playing; back to DOLBY drops the top two
		sm.pushScreen(Screen.NOWPLAYING, null);
		assertEquals("[ARTIST, ALBUM, MUSIC, DOLBY, NOWPLAYING]", stack(sm));
		sm.pushScreen(Screen.DOLBY, null);
		assertEquals("[ARTIST, ALBUM, MUSIC, DOLBY]", stack(sm));
		// a pop shows the child the screen below was shown on, or the previous one if none was kept
		flipper.setDisplayedChild(0);
		// setScreen starts the stack over at ARTIST, so the three pops below end at the root.
		sm.setScreen(Screen.ARTIST, flipper);
		sm.pushScreen(Screen.ALBUM, flipper);
		sm.pushScreen(Screen.NOWPLAYING, null);
		sm.pushScreen(Screen.MUSIC, flipper);
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			sm.popScreen(flipper);
			shown.add(flipper.getDisplayedChild());
		}
		// Trace: popping MUSIC lands on NOWPLAYING, which kept no child, so the flipper goes from
		// 2 to 1. Popping NOWPLAYING lands on ALBUM, shown on 1. Popping ALBUM lands on ARTIST,
		// shown on 0.
		assertEquals("[1, 1, 0]", shown.toString());
		assertTrue(sm.isScreenRoot());
	}

	/**
	 * Lists the screen_id of each entry of ScreenManager's private stack, bottom first, such as
	 * [ARTIST, ALBUM].
	 */
	static String stack(ScreenManager sm) {
		List<Object> ids = new ArrayList<Object>();
		for (Object detail : (List<?>) ReflectionHelpers.getField(sm, "stack")) {
			ids.add(ReflectionHelpers.getField(detail, "screen_id"));
		}
		return ids.toString();
	}
}
