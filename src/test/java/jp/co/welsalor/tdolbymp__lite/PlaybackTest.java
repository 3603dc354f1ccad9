package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;

import java.io.File;
import java.util.function.BooleanSupplier;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Now playing, playback running on, the trial limit, the banner and ad. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final int LIMIT = 2130968578;
	MainActivity main;
	MusicListActivity music;

	/** Starts the app on songs, opens the Song tab and taps the song titled title. */
	void play(File songs, String title) {
		main = Host.start(songs).get();
		music = Songs.play(main, title);
	}

	View v(int id) {
		return music.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	static float pos() {
		return PlayController.getCurrentStreamManager().GetAudioPosition();
	}

	static int state() {
		return PlayController.getCurrentStreamManager().GetPlaybackState();
	}

	static String playing() {
		return App.lastPlayedItem.title;
	}

	static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	static int imageRes(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
	}

	static void press(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		Host.pump(50);
	}

	/** Drags the bar's thumb to fraction f of its track and lets go. */
	static void drag(SeekBar bar, float f) {
		float x = bar.getPaddingLeft() + f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		touch(bar, MotionEvent.ACTION_DOWN);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		Host.pump(50);
	}

	/** Runs the app until c holds (at most ms). */
	static boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Host.pump(20);
		}
		return c.getAsBoolean();
	}

	/** The time texts and the bar show the same second (not 0) of the song, elapsed and remaining. */
	boolean ticked() {
		SeekBar bar = (SeekBar) v(R.id.bgm_seek_bar);
		int t = bar.getProgress();
		return t > 0 && text(R.id.time_play).equals(String.format("00:%02d", t))
				&& text(R.id.time_rest).equals(String.format("-00:%02d", bar.getMax() - t));
	}

	/** The engine is at expected seconds (playing on, it may have moved up to 0.9 s since). */
	static void near(float expected, float actual) {
		assertTrue(actual + " s, not " + expected, actual > expected - 0.05f && actual < expected + 0.9f);
	}

	@After
	public void exit() {
		Songs.reset();
	}

	@Test
	public void nowPlayingControls() {
		play(Songs.folder(new String[] {"a.wav", "Alpha", "40", "la la\nlu"}, new String[] {"b.wav", "Beta", "10", null},
				new String[] {"c.wav", "Gamma", "10", null}), "Alpha");
		assertEquals(3, state());
		assertEquals(40f, PlayController.getCurrentStreamManager().GetAudioDuration(), 0.01f);
		assertEquals("content://media/external/audio/media/" + App.lastPlayedItem.media_id,
				ReflectionHelpers.getStaticField(PlayController.class, "s_playingAudioUri").toString());
		assertEquals("Alpha Road Band", text(R.id.play_name_music) + " " + text(R.id.play_name_album) + " " + text(R.id.play_name_artist));
		assertSame(PMediaAlbum.base_img_full, bitmap(v(R.id.img_music)));
		SeekBar bar = (SeekBar) v(R.id.bgm_seek_bar);
		assertEquals(40, bar.getMax());
		assertTrue(until(this::ticked, 3000));

		// lyrics; the art shows and hides the panels
		assertEquals(View.VISIBLE, v(R.id.btn_lyrics).getVisibility());
		v(R.id.btn_lyrics).performClick();
		assertEquals(View.VISIBLE, v(R.id.nowplaying_lyrics_scrollview).getVisibility());
		assertEquals("la la\nlu", text(R.id.nowplaying_lyrics_textview));
		v(R.id.btn_lyrics).performClick();
		assertEquals(View.INVISIBLE, v(R.id.nowplaying_lyrics_scrollview).getVisibility());
		v(R.id.img_music).performClick();
		assertEquals(View.INVISIBLE, v(R.id.NowPlayingLayoutTop).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.NowPlayingLayoutFooter).getVisibility());
		v(R.id.img_music).performClick();
		assertEquals(View.VISIBLE, v(R.id.NowPlayingLayoutFooter).getVisibility());

		// volume, play/pause
		drag((SeekBar) v(R.id.volume_bar), 0.2f);
		assertEquals(3, ((AudioManager) music.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.selector_pause, imageRes(v(R.id.btn_palypause)));
		v(R.id.btn_palypause).performClick();
		assertEquals(2, state());
		assertEquals(R.drawable.selector_play, imageRes(v(R.id.btn_palypause)));
		v(R.id.btn_palypause).performClick();
		assertEquals(3, state());
		assertEquals(R.drawable.selector_pause, imageRes(v(R.id.btn_palypause)));

		// seek while playing; while paused the position waits for the resume
		drag(bar, 0.5f);
		near(20, pos());
		v(R.id.btn_palypause).performClick();
		drag(bar, 0.25f);
		near(20, pos());
		v(R.id.btn_palypause).performClick();
		near(10, pos());

		// previous restarts at 2 s or more; paused, next and previous move in the queue
		press(v(R.id.btn_playback));
		assertEquals("Alpha", playing());
		near(0, pos());
		v(R.id.btn_palypause).performClick();
		press(v(R.id.btn_playforward));
		assertEquals("Beta", playing());
		assertEquals(2, state());
		assertEquals(View.INVISIBLE, v(R.id.btn_lyrics).getVisibility());

		// shuffle: the current song first; off restores the order
		v(R.id.btn_shuffle).performClick();
		assertSame(App.bmp_shuffle[1], bitmap(v(R.id.btn_shuffle)));
		assertEquals("Beta", App.currentMediaList.play_items.get(0).title);
		assertEquals(0, App.current_index);
		v(R.id.btn_shuffle).performClick();
		assertEquals("Alpha", App.currentMediaList.play_items.get(0).title);
		assertEquals("Gamma", App.currentMediaList.play_items.get(2).title);
		assertEquals(1, App.current_index);
		press(v(R.id.btn_playback));
		assertEquals("Alpha", playing());
		v(R.id.btn_palypause).performClick();
		assertEquals(3, state());

		// repeat off, all, one
		Bitmap[] repeat = {App.img_repeat_all, App.img_repeat_one, App.img_repeat_off};
		for (int i = 0; i < 3; i++) {
			v(R.id.btn_repeat).performClick();
			assertEquals((i + 1) % 3, App.repeat_st);
			assertSame(repeat[i], bitmap(v(R.id.btn_repeat)));
		}

		// hold next, then previous: 15 s steps while paused, playing on from the bar at release
		View next = v(R.id.btn_playforward);
		touch(next, MotionEvent.ACTION_DOWN);
		assertTrue(until(() -> bar.getProgress() >= 15, 3000));
		assertEquals(2, state());
		touch(next, MotionEvent.ACTION_UP);
		assertEquals(3, state());
		near(bar.getProgress(), pos());
		Host.pump(100);
		View previous = v(R.id.btn_playback);
		int from = bar.getProgress();
		touch(previous, MotionEvent.ACTION_DOWN);
		assertTrue(until(() -> bar.getProgress() <= from - 14, 3000));
		touch(previous, MotionEvent.ACTION_UP);
		assertEquals(3, state());
		near(bar.getProgress(), pos());

		// back to the list; the header's now-playing button returns
		v(R.id.btn_back_nowplaying).performClick();
		assertEquals(0, music.viewFlipper.getDisplayedChild());
		v(R.id.btn_nowplaying_music).performClick();
		assertEquals(1, music.viewFlipper.getDisplayedChild());
		assertEquals("Alpha", text(R.id.play_name_music));
	}

	@Test
	public void playbackRunsOnFromSongToSong() {
		play(Songs.folder(new String[] {"x.wav", "Xray", "3", null}, new String[] {"y.wav", "Yank", "2", null}), "Xray");
		// the service's tick moves the time and the bar
		assertTrue(until(this::ticked, 3000));
		assertEquals("Xray", playing());
		assertTrue(until(() -> playing().equals("Yank"), 3000));
		// repeat one replays
		v(R.id.btn_repeat).performClick();
		v(R.id.btn_repeat).performClick();
		assertTrue(until(() -> pos() > 1.5f, 3000));
		assertTrue(until(() -> pos() < 1, 3000));
		assertEquals("Yank", playing());
		assertEquals(3, state());
		// repeat all wraps
		v(R.id.btn_repeat).performClick();
		v(R.id.btn_repeat).performClick();
		assertTrue(until(() -> playing().equals("Xray"), 4000));
		// repeat off: the last song ends paused at 0, the now-playing buttons off (here on another tab)
		v(R.id.btn_repeat).performClick();
		v(R.id.btn_repeat).performClick();
		// pause and play on at 1 s
		assertTrue(until(() -> playing().equals("Yank") && pos() >= 1, 6000));
		v(R.id.btn_palypause).performClick();
		v(R.id.btn_palypause).performClick();
		View artist_np = Songs.tab(main, 1).findViewById(R.id.btn_nowplaying_artist);
		assertSame(App.img_now_playing_on, bitmap(artist_np));
		assertTrue(until(() -> bitmap(artist_np) == App.img_now_playing_off, 3000));
		assertTrue(PlayController.isPaused());
		assertEquals("00:00", text(R.id.time_play));
		assertEquals(0, ((SeekBar) v(R.id.bgm_seek_bar)).getProgress());
		// back to now playing, play again: the same song from 0
		Songs.tab(main, 3);
		v(R.id.btn_nowplaying_music).performClick();
		v(R.id.btn_palypause).performClick();
		assertEquals("Yank", playing());
		assertEquals(3, state());
		assertTrue(pos() < 1);
	}

	boolean upgradeShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && music.getString(R.string.error_msg02_upgrade).equals("" + shadowOf(d).getMessage());
	}

	@Test
	public void trialTimeAddsUpAndTheLimitStopsPlay() {
		main = Host.start(Songs.folder(new String[] {"l.wav", "Long", "30", null}, new String[] {"s.wav", "Short", "30", null})).get();
		music = (MusicListActivity) Songs.tab(main, 3);
		App.work_free_time = 19500;
		Songs.tap(music, "Long");
		// played time adds up and is saved once 20 s have gathered
		assertTrue(until(() -> App.work_free_time == 0, 3000));
		int saved = EffectJob.prefs().getInt("LITE_TIME", -1);
		assertTrue(saved > 0 && saved <= App.free_play_time);
		// past the limit: the upgrade dialog, playback paused
		App.free_play_time = LIMIT - 100;
		assertTrue(until(this::upgradeShown, 3000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, state());
		assertTrue(EffectJob.prefs().getInt("LITE_TIME", -1) > LIMIT);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.pump(50);
		Intent upgrade = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertEquals(App.UPGRADE_URL, upgrade.getDataString());
		// back in the app, play: the limit pauses it again with a new dialog
		v(R.id.btn_palypause).performClick();
		assertTrue(until(() -> state() == 2 && ShadowAlertDialog.getLatestAlertDialog() != dialog && upgradeShown(), 1500));
		// a tapped song does not play while SaveData.isPlayable() is false; the dialog shows again
		v(R.id.btn_back_nowplaying).performClick();
		Songs.tap(music, "Short");
		assertEquals("Long", playing());
		assertEquals(2, state());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && upgradeShown());
	}

	@Test
	public void footerHoldsTheAdAndTheBannerOpensTheSite() {
		play(Host.musicDir(), "Morning");
		View ad = ((android.view.ViewGroup) v(R.id.BannerAd)).getChildAt(0);
		assertEquals("com.google.ads.doubleclick.DfpAdView", ad.getClass().getName());
		v(R.id.FooterBanner).performClick();
		Intent site = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(App.BANNER_SITE_URL, site.getDataString());
	}
}
