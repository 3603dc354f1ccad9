/*
 * Checks playback rules by calling NowPlaying's static methods and setting App's static fields
 * directly rather than by tapping. It covers the time texts, queue moves under each repeat mode,
 * shuffle, the seek bar's release near the end, Utility.limit, and what PlayController reports in
 * each engine state. Two tests start the app through PlaybackTest.play. Songs.reset runs after
 * each test, since all of them share this static state.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaList;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.Arrays;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.host.MediaLibrary;
import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the playback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	@After
	public void exit() {
		Songs.reset();
	}

	@Test
	public void playTimeTextSuppressesZerosAndRemainingNeverNegative() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// setPlayTime writes into these static views, so they are first set to views of a bare
		// activity.
		NowPlaying.base_list_activity = a;
		NowPlaying.tv_play_time = new TextView(a);
		NowPlaying.tv_rest_time = new TextView(a);
		NowPlaying.sb_play_time = new SeekBar(a);
		PMediaItem itm = new PMediaItem();
		// Duration 200 s, so at 125 s there are 75 s left, shown as -01:15.
		itm.durattion = 200;
		// time, elapsed, remaining (no engine: the item's duration); minutes keep their last two digits
		String[][] cases = {{"125", "02:05", "-01:15"}, {"7", "00:07", "-03:13"}, {"250", "04:10", "-00:00"},
				{"-5", "00:00", "-03:20"}, {"6125", "02:05", "-00:00"}};
		// Past the end (250) and below 0 (-5), the time clamps to the ends; 6125 s is 102 min 5 s,
		// shown as 02:05.
		for (String[] c : cases) {
			NowPlaying.setPlayTime(Integer.parseInt(c[0]), itm);
			assertEquals(c[1], NowPlaying.tv_play_time.getText().toString());
			assertEquals(c[2], NowPlaying.tv_rest_time.getText().toString());
			assertTrue(NowPlaying.rest_time >= 0);
		}
	}

	@Test
	public void queueMovesUnderEachRepeatModeAtBothEnds() {
		// Starts the app on three 30 s songs with Ant playing.
		PlaybackTest p = new PlaybackTest();
		p.play(Songs.folder(new String[] {"a.wav", "Ant", "30", null}, new String[] {"b.wav", "Bee", "30", null},
				new String[] {"c.wav", "Cat", "30", null}), "Ant");
		// {repeat_st (0 off, 1 all, 2 one), index, 'F' next / 'B' previous under 2 s / 'A' song end, index after}
		int[][] cases = {{0, 0, 'F', 1}, {0, 2, 'F', 2}, {1, 2, 'F', 0}, {2, 0, 'F', 1}, {2, 2, 'F', 2},
				{0, 1, 'B', 0}, {0, 0, 'B', 0}, {1, 0, 'B', 2}, {2, 1, 'B', 0}, {2, 0, 'B', 0},
				{0, 0, 'A', 1}, {0, 2, 'A', 2}, {1, 2, 'A', 0}, {2, 1, 'A', 1}};
		// For example, {1, 2, 'F', 0} shows repeat all wrapping from the last song to the first,
		// while {2, 1, 'A', 1} shows repeat one replaying at the song's end, though next and
		// previous still move.
		for (int[] c : cases) {
			App.repeat_st = c[0];
			App.current_index = c[1];
			// At 0 s, previous counts as under 2 s and steps back instead of restarting.
			PlayController.seek(0);
			if (c[2] == 'F') {
				NowPlaying.onForward();
			} else if (c[2] == 'B') {
				NowPlaying.onBack();
			} else {
				NowPlaying.setNextPlay(false);
			}
			Host.pump(20);
			// The case in the message shows which one failed.
			assertEquals(Arrays.toString(c), c[3], App.current_index);
		}
		// previous at 2 s or more restarts the song
		App.repeat_st = 0;
		// The loop left the index at 1; at 5 s, previous stays there and goes back to 0 s.
		PlayController.seek(5);
		NowPlaying.onBack();
		assertEquals(1, App.current_index);
		PlaybackTest.near(0, PlaybackTest.pos());
	}

	@Test
	public void shuffleTakesTheCurrentSongFirstAndOffRestoresTheOrder() {
		// Only the backup list is filled; shuffle builds play_items from it.
		App.currentMediaList = new PMediaList();
		PMediaItem[] items = new PMediaItem[5];
		for (int i = 0; i < items.length; i++) {
			items[i] = new PMediaItem();
			App.currentMediaList.play_items_bk.add(items[i]);
		}
		App.lastPlayedItem = items[3];
		App.shuffle_st = 1;
		// With shuffle_st on, the song playing, items[3], goes first at index 0; turning it off
		// puts the backup order back, with index 3.
		assertTrue(NowPlaying.shuffle());
		assertSame(items[3], App.currentMediaList.play_items.get(0));
		assertEquals(0, App.current_index);
		assertTrue(App.currentMediaList.play_items.containsAll(Arrays.asList(items)));
		App.shuffle_st = 0;
		assertFalse(NowPlaying.shuffle());
		assertEquals(Arrays.asList(items), App.currentMediaList.play_items);
		assertEquals(3, App.current_index);
		// setIndex: a song not in the queue gives 0
		App.lastPlayedItem = new PMediaItem();
		NowPlaying.setIndex();
		assertEquals(0, App.current_index);
	}

	@Test
	public void seekBarReleaseNearTheEndBacksOff3Seconds() {
		PlaybackTest p = new PlaybackTest();
		p.play(Songs.folder(new String[] {"l.wav", "Long", "40", null}), "Long");
		SeekBar bar = (SeekBar) p.v(R.id.bgm_seek_bar);
		// fraction of the bar, engine position after the release (40 s song)
		float[][] cases = {{1f, 37}, {0.95f, 35}, {0.9f, 36}, {0.5f, 20}};
		// On a 40 s song, releases at 40 s and 38 s back off 3 s to 37 s and 35 s, while releases
		// at 36 s and 20 s stay where they are.
		for (float[] c : cases) {
			PlaybackTest.drag(bar, c[0]);
			PlaybackTest.near(c[1], PlaybackTest.pos());
		}
		// paused: kept for the resume
		p.v(R.id.btn_palypause).performClick();
		// While paused, the release only stores the backed-off 37 s for the resume; the engine
		// stays at 20 s from the last case.
		PlaybackTest.drag(bar, 1f);
		assertEquals(37, NowPlaying.bk_seek_time);
		PlaybackTest.near(20, PlaybackTest.pos());
		// Utility.limit clamps; with min > max a value below min gives min, any other max
		assertEquals(5, Utility.limit(5, 0, 10));
		assertEquals(0, Utility.limit(-1, 0, 10));
		assertEquals(10, Utility.limit(11, 0, 10));
		// With min 3 above max 2, the value 1 is below min and gives 3, while 5 gives max 2.
		assertEquals(3, Utility.limit(1, 3, 2));
		assertEquals(2, Utility.limit(5, 3, 2));
	}

	@Test
	public void engineStatesPlayControllerReads() {
		// {isPlaying, isPaused, isPlaybackFinished}: no engine, 1 stopped, 3 playing, 2 paused, 4 finished
		assertStates(false, true, false);
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// After init alone, the states read as they do with no engine.
		PlayController.init(a);
		assertStates(false, true, false);
		MediaLibrary.install(Songs.folder(new String[] {"s.wav", "Song", "2", null}));
		// A MediaStore URI with id 1, for the one 2 s song installed.
		PlayController.play(a, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), "audio/x-wav");
		assertEquals(3, PlaybackTest.state());
		assertStates(true, false, false);
		// While paused, isPlaying stays true along with isPaused.
		PlayController.pause();
		assertStates(true, true, false);
		// Seeking to 2 s, the song's end, and resuming finishes it: state 4, with all three true.
		PlayController.seek(2);
		PlayController.resume();
		assertEquals(4, PlaybackTest.state());
		assertStates(true, true, true);
	}

	/**
	 * Compares the three readouts together, so a case fails if any one of them is off.
	 */
	static void assertStates(boolean playing, boolean paused, boolean finished) {
		assertEquals(playing, PlayController.isPlaying());
		assertEquals(paused, PlayController.isPaused());
		assertEquals(finished, PlayController.isPlaybackFinished());
	}
}
