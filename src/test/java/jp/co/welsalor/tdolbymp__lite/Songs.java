package jp.co.welsalor.tdolbymp__lite;

import android.app.Activity;
import android.widget.ListView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/** The tests' shared steps: silent tagged WAV files (8 kHz mono 8-bit), the tabs, a song tap, the reset. */
final class Songs {
	private Songs() {}

	// jaudiotagger logs each tag it writes; the held reference keeps its level off
	static final Logger tagger_log = Logger.getLogger("org.jaudiotagger");

	static {
		tagger_log.setLevel(Level.OFF);
	}

	/** The tags wav() writes, in the order given. */
	static final FieldKey[] TAGS = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.TRACK, FieldKey.LYRICS};

	/** Makes a folder; each song is {file name, title, seconds, lyrics or null}, all by "Band" on "Road" in track order. */
	static File folder(String[]... songs) {
		try {
			File dir = Files.createTempDirectory("songs").toFile();
			for (int i = 0; i < songs.length; i++) {
				wav(dir, songs[i][0], Integer.parseInt(songs[i][2]), songs[i][1], "Band", "Road", "" + (i + 1), songs[i][3]);
			}
			return dir;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes dir/name (its folders made), seconds long, with the tags given in TAGS' order (null: none). */
	static File wav(File dir, String name, int seconds, String... tags) {
		try {
			File f = new File(dir, name);
			f.getParentFile().mkdirs();
			int bytes = 8000 * seconds;
			ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
					.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(bytes);
			while (b.hasRemaining()) {
				b.put((byte) 128);
			}
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(b.array());
			}
			AudioFile af = AudioFileIO.read(f);
			Tag t = af.getTagOrCreateAndSetDefault();
			for (int i = 0; i < tags.length; i++) {
				if (tags[i] != null) {
					t.setField(TAGS[i], tags[i]);
				}
			}
			af.commit();
			return f;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps main's tab i (0 playlist, 1 artist, 2 album, 3 song, 4 Dolby) and returns its activity. */
	static Activity tab(MainActivity main, int i) {
		main.getTabHost().getTabWidget().getChildAt(i).performClick();
		Host.pump(100);
		return main.getCurrentActivity();
	}

	/** Opens the Song tab and taps the song titled title. */
	static MusicListActivity play(MainActivity main, String title) {
		MusicListActivity music = (MusicListActivity) tab(main, 3);
		tap(music, title);
		return music;
	}

	/** Taps the Song tab's row of the song titled title. */
	static void tap(MusicListActivity music, String title) {
		ListView list = (ListView) music.findViewById(R.id.music_list);
		int pos = 0;
		while (!Rows.of(list).get(pos).startsWith(title + " / ")) {
			pos++;
		}
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		Host.pump(100);
	}

	/** After a test: the next starts as a fresh process would, with no engine and no trial state. */
	static void reset() {
		PlayController.deinit();
		App.isViewDialog = false;
		App.free_play_time = 0;
	}
}
