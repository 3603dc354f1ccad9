/*
 * Checks the library rules the UI tests build on, each on a fresh activity or a temporary folder.
 * Sort keys fold width, case and kana type, and the compare orders kana, letters, digits, then
 * other characters. Section headers with no rows are dropped, and digit and symbol names fall
 * under "#". buildList omits ringtone-folder songs and fills in missing tags. The ignore list
 * escapes commas and equals signs, and PlayListManager reads .m3u playlists with their members in
 * file order.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.PMediaArtist;
import com.zalsalin.sound.player__lite.PMediaArtistList;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaList;
import com.zalsalin.sound.player__lite.PMediaPlayList;
import com.zalsalin.sound.player__lite.util.ArtistAbcAsc;
import com.zalsalin.sound.player__lite.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.co.welsalor.tdolbymp__lite.host.MediaLibrary;
import jp.co.zalrivio.IgnoreManager;
import jp.co.zalrivio.PlayListManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the library jobs rest on: sort keys, sections, the media list, the ignore list, playlists. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Allocates one key slot per character and lets string2sortKey fill them.
	 */
	static long[] key(String s) {
		long[] k = new long[s.length()];
		Utility.string2sortKey(s, k);
		return k;
	}

	@Test
	public void sortKeysFoldLettersAndOrderKanaLettersDigitsOthers() {
		assertArrayEquals(key("AB"), key("ab"));
		assertArrayEquals(key("AB"), key("ＡＢ"));
		assertArrayEquals(key("AB"), key("ａｂ"));
		assertArrayEquals(key("かめ"), key("カメ"));
		assertArrayEquals(key("かめ"), key("ｶﾒ"));
		List<String> names = new ArrayList<String>(Arrays.asList("#1", "9", "10", "Zoo", "beta", "Apple", "ん", "カメラ", "あお"));
		names.sort((a, b) -> Utility.compareDolbySort(key(a), key(b)));
		// Digits are compared one character at a time, so "10" sorts before "9".
		assertEquals("[あお, カメラ, ん, Apple, beta, Zoo, 10, 9, #1]", names.toString());
	}

	@Test
	public void sectionsDropEmptyHeadersAndGatherOthersUnderHash() {
		// くま falls under the か header and ＡＢＣ under A. Headers left with no rows are dropped, and
		// digit and symbol names gather under #.
		assertEquals("[か*, くま, A*, ＡＢＣ, alpha, Z*, Zed, #*, 7seas, 9lives, $x] [か, A, Z, #]",
				sections("Zed", "7seas", "$x", "くま", "alpha", "9lives", "ＡＢＣ"));
		// A lone digit name leaves only the # section.
		assertEquals("[#*, 7seas] [#]", sections("7seas"));
	}

	/** The artist rows after the base headers are sorted in and setAdapterSections ran; "*" marks a header. */
	String sections(String... names) {
		PMediaArtistList adapter = new PMediaArtistList(activity, R.layout.list_item_artist);
		for (String name : names) {
			PMediaArtist a = new PMediaArtist();
			a.name = name;
			a.setSortKey();
			adapter.add(a);
		}
		for (String s : App.BASE_SECTION_ARRAY) {
			adapter.add(adapter.getSectionItem(s));
		}
		adapter.sort(new ArtistAbcAsc());
		adapter.setAdapterSections();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i).name + (adapter.getItem(i).isSection ? "*" : ""));
		}
		return rows + " " + Arrays.toString(adapter.getSections());
	}

	/** Ann and Ben share Split; Three has no artist and album; the ringtone, alarm and notification paths hold Tone; Mix and Empty playlists. */
	File library() throws Exception {
		// Each song is written as a WAV file with its duration and tags, and the playlists refer
		// to songs by name relative to their folder.
		File dir = tmp.getRoot();
		Songs.wav(dir, "m/1.wav", 30, "One", "Ann", "Split", "1");
		Songs.wav(dir, "m/2.wav", 30, "Two", "Ben", "Split", "2");
		// No artist or album tag, to exercise the fill-in names.
		Songs.wav(dir, "m/3.wav", 30, "Three");
		// Songs under the ringtone, alarm and notification folders, which buildList must leave
		// out.
		Songs.wav(dir, "mnt/sdcard/Ringtones/r.wav", 30, "Ring", "Tone");
		Songs.wav(dir, "mnt/sdcard/media/audio/Alarms/a.wav", 30, "Alarm", "Tone");
		Songs.wav(dir, "mnt/sdcard/Notifications/n.wav", 30, "Note", "Tone");
		// Lists 2.wav before 1.wav, so members must come back in file order, not by id.
		Files.write(new File(dir, "m/Mix.m3u").toPath(), "2.wav\n1.wav\n".getBytes(StandardCharsets.UTF_8));
		// A playlist holding only its header line, which must load with no members.
		Files.write(new File(dir, "m/Empty.m3u").toPath(), "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	@Test
	public void buildListFoldsUnknownLeavesOutRingtonesJoinsAlbumsByName() throws Exception {
		// Installs the folder as the media source that buildList reads.
		MediaLibrary.install(library());
		PMediaList list = PMediaList.buildList(activity, activity.getContentResolver());
		List<String> items = new ArrayList<String>();
		for (PMediaItem i : list.getAllItems()) {
			items.add(i.title + "/" + i.name_artist + "/" + i.name_album);
		}
		// The three Tone songs are absent, and Three gets the fixed unknown-artist and
		// unknown-album names.
		assertEquals("[One/Ann/Split, Two/Ben/Split, Three/未知艺术家/未知专辑]", items.toString());
		TreeSet<String> artists = new TreeSet<String>();
		for (PMediaArtist a : list.getAllArtists()) {
			artists.add(a.name + "=" + a.count);
		}
		assertEquals("[Ann=1, Ben=1, 未知艺术家=1]", artists.toString());
		TreeMap<String, String> albums = new TreeMap<String, String>();
		for (PMediaAlbum a : list.getAllAlbums()) {
			albums.put(a.name, a.count + " songs, " + a.artist_count + " artists");
		}
		// Both Split songs join one album by name, counting two songs and two artists.
		assertEquals("{Split=2 songs, 2 artists, 未知专辑=1 songs, 1 artists}", albums.toString());
	}

	@Test
	public void ignoreListKeepsCommasAndEqualsInNames() {
		Context c = RuntimeEnvironment.getApplication();
		IgnoreManager saved = new IgnoreManager();
		saved.addIgnoreAlbum(c, album("AC=DC", "Back, in=Black"));
		saved.addIgnoreAlbum(c, album("a,b", "c"));
		// A backslash escapes each comma and equals sign inside a name. Artist and album are
		// joined by an unescaped '=', and entries by an unescaped ','.
		assertEquals("AC\\=DC=Back\\, in\\=Black,a\\,b=c",
				c.getSharedPreferences("ignore_list", Context.MODE_PRIVATE).getString("ignore_csv_str", null));
		IgnoreManager loaded = new IgnoreManager();
		loaded.load(c);
		List<PMediaAlbum> l = ReflectionHelpers.getField(loaded, "ignore_album_list");
		assertEquals("AC=DC|Back, in=Black|a,b|c", l.get(0).main_artist + "|" + l.get(0).name + "|" + l.get(1).main_artist + "|" + l.get(1).name);
		// Matching goes by album name alone, so another artist still matches.
		assertTrue(loaded.checkIgnoreAlbum("other", "Back, in=Black"));
		// A name that is only a prefix does not match.
		assertFalse(loaded.checkIgnoreAlbum("AC=DC", "Back"));
		// The reset clears the stored list, so a fresh load finds nothing.
		saved.resetAllIgnoreList(c);
		IgnoreManager reset = new IgnoreManager();
		reset.load(c);
		assertFalse(reset.checkIgnoreAlbum("a,b", "c"));
	}

	/** An album that the album table lists with no song in the media list (e.g. a ringtone's) has no artists and no sort key. */
	@Test
	public void albumsWithoutSongsMatchNoArtistAndSortEqual() {
		// The album was built with no songs, so no artist name matches it.
		assertFalse(album("Tone", "Bells").checkArtistName("Ann"));
		// Two albums built this way compare equal, whatever their names.
		assertEquals(0, Utility.compareDolbySort(album("Tone", "Bells").sort, album("Tone", "Chimes").sort));
	}

	/**
	 * Sets only the artist and name; the sort key and song list are left unset.
	 */
	static PMediaAlbum album(String artist, String name) {
		PMediaAlbum a = new PMediaAlbum();
		a.main_artist = artist;
		a.name = name;
		return a;
	}

	@Test
	public void playListManagerReadsPlaylistsAndMembersInOrder() throws Exception {
		MediaLibrary.install(library());
		PlayListManager manager = new PlayListManager();
		// Reads the playlists from the installed media source.
		manager.updatePlayLists(activity);
		List<String> lists = new ArrayList<String>();
		for (PMediaPlayList p : manager.getPlaylistList()) {
			List<String> members = new ArrayList<String>();
			for (PMediaItem i : p.mediaitem_list) {
				members.add(i.title + "#" + i.media_id);
			}
			lists.add(p.title + members);
		}
		// Empty loads with no members, and Mix keeps its file order, each member with its library
		// id.
		assertEquals("[Empty[], Mix[Two#2, One#1]]", lists.toString());
	}
}
