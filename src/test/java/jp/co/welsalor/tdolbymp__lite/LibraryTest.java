/*
 * Tests the library tabs under Robolectric. Before each test, six 30-second WAV songs and three
 * m3u playlists are written to a temporary folder, and start hands that folder to Host.start. The
 * tests then compare what each list's adapter draws, read through Rows.of, with the expected
 * section and item rows. The helpers tap a row, read a header's text and read which page a
 * ViewFlipper shows. Tabs are reached through Songs.tab with 0 playlists, 1 artists, 2 albums, 3
 * songs and 4 the Dolby panel, and each test calls start first, because close tears down the
 * controller that start stores.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.lib.GraphicsView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The artist, album, song and playlist tabs, and the long press that ignores an album. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * A fresh folder for each test, which JUnit removes afterwards, so no library carries over
	 * from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	/**
	 * The controller from the latest start; close and the restart in the ignore test drive its
	 * lifecycle.
	 */
	ActivityController<MainActivity> run;
	MainActivity main;

	/**
	 * Zed: Zoo (Yak 1, Ant 2), Mars; くま: はなび; alpha: Blue; 7seas: Deep; playlists Mix, ベスト, Empty.
	 * The songs are 30 s, so that they still play when the test looks.
	 */
	@Before
	public void library() throws Exception {
		dir = tmp.getRoot();
		// The arguments after the seconds are title, artist, album and track; Zoo's track numbers
		// put Yak before Ant, although Ant sorts first by name.
		Songs.wav(dir, "z1.wav", 30, "Yak", "Zed", "Zoo", "1");
		Songs.wav(dir, "z2.wav", 30, "Ant", "Zed", "Zoo", "2");
		Songs.wav(dir, "z3.wav", 30, "Moon", "Zed", "Mars", "1");
		Songs.wav(dir, "k1.wav", 30, "はる", "くま", "はなび", "1");
		Songs.wav(dir, "d1.wav", 30, "7 Days", "7seas", "Deep", "1");
		Songs.wav(dir, "a1.wav", 30, "Echo", "alpha", "Blue", "1");
		// The header line is no entry, so Mix holds Moon, はる and Ant in file order, which is the
		// order the playlist test expects.
		Files.write(new File(dir, "Mix.m3u").toPath(), "#EXTM3U\nz3.wav\nk1.wav\nz2.wav\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "ベスト.m3u").toPath(), "a1.wav\n".getBytes(StandardCharsets.UTF_8));
		// Only a header and no songs, so the playlist tab leaves Empty out and shows two lists.
		Files.write(new File(dir, "Empty.m3u").toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Keeps the controller and the activity in fields, for close and for a test that starts again
	 * after a destroy.
	 */
	MainActivity start() {
		run = Host.start(dir);
		return main = run.get();
	}

	/** The app is closed after each job, so that nothing of it plays on into the next. */
	@After
	public void close() {
		// Pause, stop and destroy follow the activity lifecycle in order.
		run.pause().stop().destroy();
	}

	static void tap(ListView list, int pos) {
		// The row view comes from the adapter rather than from the screen, so rows out of view can
		// be tapped too; the position doubles as the id, and the pump lets the app act on the
		// click before the caller looks.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Host.pump(50);
	}

	static String text(Activity a, int header, int id) {
		// The id is looked up inside the given header only, so a view with the same id elsewhere
		// in the activity is not read.
		return ((TextView) a.findViewById(header).findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int flipper) {
		// In the artist flipper, 0 is the artist list, 1 an artist's albums and 2 the songs.
		return ((ViewFlipper) a.findViewById(flipper)).getDisplayedChild();
	}

	@Test
	public void artistTabDrillsDownAndStepsBack() {
		start();
		Activity a = main.getCurrentActivity();
		ListView artists = (ListView) a.findViewById(R.id.artist_list);
		// Eight rows for four artists: a section row comes before each artist, with kana first,
		// then letters, then # for names that begin with a digit.
		assertEquals("[か, くま, A, alpha, Z, Zed, #, 7seas]", Rows.of(artists).toString());
		assertEquals("4" + a.getString(R.string.artist_label), ((TextView) a.findViewById(R.id.txt_artist_num)).getText().toString());

		// Row 5 is Zed, after か, くま, A, alpha and Z.
		tap(artists, 5);
		ListView albums = (ListView) a.findViewById(R.id.album_list);
		assertEquals(1, shown(a, R.id.artist_flipper));
		// The 所有歌曲 row comes first and lists all of the artist's songs; the albums follow by
		// title.
		assertEquals("[所有歌曲, Mars / Zed, Zoo / Zed]", Rows.of(albums).toString());
		assertEquals("Zed", text(a, R.id.AlbumHeaderTop, R.id.album_header_artist_name));

		// Row 2 is Zoo, whose songs follow track order.
		tap(albums, 2);
		ListView songs = (ListView) a.findViewById(R.id.music_list);
		assertEquals(2, shown(a, R.id.artist_flipper));
		assertEquals("[Yak, Ant]", Rows.of(songs).toString());
		assertEquals("Zoo", text(a, R.id.MusicHeaderTop, R.id.album_name));
		assertEquals("2" + a.getString(R.string.music_label), text(a, R.id.MusicHeaderTop, R.id.album_count));

		a.findViewById(R.id.btn_back_music).performClick();
		assertEquals(1, shown(a, R.id.artist_flipper));
		// Row 0 lists all songs, sorted by title, each with its album.
		tap(albums, 0);
		assertEquals("[Ant / Zoo, Moon / Mars, Yak / Zoo]", Rows.of(songs).toString());
		// The back key, down then up, steps back one page, as the back button did.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shown(a, R.id.artist_flipper));
		a.findViewById(R.id.btn_back_album).performClick();
		assertEquals(0, shown(a, R.id.artist_flipper));
	}

	@Test
	public void albumTabListsAlbumsAndOpensSongsByTrack() {
		start();
		Activity a = Songs.tab(main, 2);
		ListView albums = (ListView) a.findViewById(R.id.album_list);
		// Ten rows for five albums, sectioned by the first letter of the album title; row 9 is
		// Zoo.
		assertEquals("[は, はなび / くま, B, Blue / alpha, D, Deep / 7seas, M, Mars / Zed, Z, Zoo / Zed]", Rows.of(albums).toString());
		assertEquals("5" + a.getString(R.string.album_label), ((TextView) a.findViewById(R.id.txt_album_num)).getText().toString());
		tap(albums, 9);
		assertEquals("[Yak, Ant]", Rows.of((ListView) a.findViewById(R.id.music_list)).toString());
		assertEquals("Zoo", text(a, R.id.MusicHeaderTop, R.id.album_name));

		// one of them plays; the Dolby panel's now-playing button opens the Song tab, its list (the album's) by name in sections
		tap((ListView) a.findViewById(R.id.music_list), 0);
		// Tab 4 is the Dolby panel, drawn in a GraphicsView, so its now-playing button is hit by
		// coordinates rather than through a view.
		Songs.tab(main, 4);
		Host.pump(200);
		// The button's centre: in from the right edge by half the image plus the scaled header
		// margin, and down by the scaled header height plus the offset and half the image.
		float x = App.width - App.img_now_playing_off.getWidth() / 2 - GraphicsView.W_HEADER * App.swidth;
		float y = (GraphicsView.H_HEADER + GraphicsView.NOWPLAYING_OFFSET_Y) * App.swidth + App.img_now_playing_off.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Host.pump(100);
		// The Song tab now shows the playing album's two songs in name sections, not the whole
		// library.
		assertEquals("[A, Ant, Y, Yak]", Rows.of((ListView) main.getCurrentActivity().findViewById(R.id.music_list)).toString());
	}

	@Test
	public void songTabListsSongsAndTapPlays() {
		start();
		Activity a = Songs.tab(main, 3);
		ListView songs = (ListView) a.findViewById(R.id.music_list);
		// Twelve rows for six songs; row 7 is Moon, after は, はる, A, Ant, E, Echo and M.
		assertEquals("[は, はる / くま, A, Ant / Zed, E, Echo / alpha, M, Moon / Zed, Y, Yak / Zed, #, 7 Days / 7seas]",
				Rows.of(songs).toString());
		assertEquals("6" + a.getString(R.string.music_label), ((TextView) a.findViewById(R.id.txt_music_num)).getText().toString());
		tap(songs, 7);
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.music_flipper);
		// Tapping plays the song and flips the tab to its now-playing page, which names the song.
		assertEquals(a.findViewById(R.id.music_nowplaying), flipper.getCurrentView());
		assertEquals("Moon", ((TextView) flipper.getCurrentView().findViewById(R.id.play_name_music)).getText().toString());
	}

	@Test
	public void playlistTabListsNonEmptyPlaylistsAndTapPlays() {
		start();
		Activity a = Songs.tab(main, 0);
		ListView lists = (ListView) a.findViewById(R.id.playlist_list);
		// ベスト sorts before Mix, and Empty is missing.
		assertEquals("[ベスト, Mix]", Rows.of(lists).toString());
		assertEquals("2" + a.getString(R.string.playlist_count_label),
				((TextView) a.findViewById(R.id.playlist_list_num_text)).getText().toString());
		tap(lists, 1);
		ListView songs = (ListView) a.findViewById(R.id.music_list);
		assertEquals("Mix", ((TextView) a.findViewById(R.id.playlist_header_playlist_title)).getText().toString());
		assertEquals("[Moon / Mars, はる / はなび, Ant / Zoo]", Rows.of(songs).toString());
		// Row 1 of Mix is はる.
		tap(songs, 1);
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.playlist_flipper);
		assertEquals(a.findViewById(R.id.playlist_nowplaying), flipper.getCurrentView());
		assertEquals("はる", ((TextView) flipper.getCurrentView().findViewById(R.id.play_name_music)).getText().toString());
	}

	@Test
	public void longPressIgnoresAlbumEverywhereAcrossRestart() {
		start();
		Activity a = Songs.tab(main, 2);
		ListView albums = (ListView) a.findViewById(R.id.album_list);
		// The list's children are only the rows on screen, so adapter position 5, which is Deep,
		// is offset by the first visible position.
		View row = albums.getChildAt(5 - albums.getFirstVisiblePosition());
		// The row's centre, in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		albums.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout lets the list fire its long press before the
		// release.
		Host.pump(ViewConfiguration.getLongPressTimeout() + 300);
		albums.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.pump(50);
		// the release after a long press is no tap: the list stays, nothing plays
		assertEquals(0, shown(a, R.id.album_flipper));
		assertNull(App.lastPlayedItem);
		// The long press opens a popup that names Deep and its artist 7seas.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View c = popup.getContentView();
		assertEquals("Deep", ((TextView) c.findViewById(R.id.popup_title_textview)).getText().toString());
		assertEquals("7seas", ((TextView) c.findViewById(R.id.popup_holder_textview)).getText().toString());
		c.findViewById(R.id.popup_ignore_button).performClick();
		// Ignore asks for confirmation first; the positive button confirms.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.alert_ignore_album_title), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(50);
		// Deep and its D section are gone from the albums.
		assertEquals("[は, はなび / くま, B, Blue / alpha, M, Mars / Zed, Z, Zoo / Zed]", Rows.of(albums).toString());
		// 7 Days and the # section leave the songs, and 7seas and # leave the artists.
		assertEquals("[は, はる / くま, A, Ant / Zed, E, Echo / alpha, M, Moon / Zed, Y, Yak / Zed]",
				Rows.of((ListView) Songs.tab(main, 3).findViewById(R.id.music_list)).toString());
		assertEquals("[か, くま, A, alpha, Z, Zed]", Rows.of((ListView) Songs.tab(main, 1).findViewById(R.id.artist_list)).toString());

		// Tearing down and starting again on the same folder shows that the ignore lasts beyond
		// the activity.
		run.pause().stop().destroy();
		start();
		assertEquals("[か, くま, A, alpha, Z, Zed]", Rows.of((ListView) main.getCurrentActivity().findViewById(R.id.artist_list)).toString());
		assertEquals("[は, はなび / くま, B, Blue / alpha, M, Mars / Zed, Z, Zoo / Zed]", Rows.of((ListView) Songs.tab(main, 2).findViewById(R.id.album_list)).toString());
	}
}
