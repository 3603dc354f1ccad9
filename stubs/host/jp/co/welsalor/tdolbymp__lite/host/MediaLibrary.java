package jp.co.welsalor.tdolbymp__lite.host;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

/**
 * Stand-in for Android's media library (the MediaStore provider, authority "media", and the media
 * scanner that fills it), which Robolectric lacks. An in-memory SQLite database serves
 * content://media/external/audio/media[/#], /albums[/#], /playlists[/#] and /playlists/#/members;
 * projection, selection, selection args and sort order go to SQLite as given.
 */
public class MediaLibrary extends ContentProvider {
	static final String[] MIME = {"wav", "audio/x-wav", "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "flac", "audio/flac"};
	static final String UNKNOWN = "<unknown>";
	// jaudiotagger logs every chunk it reads; the held reference keeps its level off
	static final Logger tagger_log = Logger.getLogger("org.jaudiotagger");

	SQLiteDatabase db;

	/** Registers the provider under authority "media" and scans music_dir into it. */
	public static MediaLibrary install(File music_dir) {
		tagger_log.setLevel(Level.OFF);
		MediaLibrary lib = Robolectric.setupContentProvider(MediaLibrary.class, "media");
		lib.scan(music_dir);
		return lib;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, track INTEGER, mime_type TEXT)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, album_art TEXT, numsongs INTEGER)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, _data TEXT, name TEXT)");
		db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER)");
		// members in playlist order, artist and title from the media rows
		db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id, a.artist AS artist, a.title AS title"
				+ " FROM playlist_map m JOIN media a ON a._id = m.audio_id ORDER BY m._id");
		return true;
	}

	/** Scans every file under dir, sorted by path: audio files first, then .m3u/.m3u8 playlists. */
	void scan(File dir) {
		List<Path> files;
		try (Stream<Path> s = Files.walk(dir.toPath().toAbsolutePath().normalize())) {
			files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		} catch (Exception e) {
			Log.e("LK", "MediaLibrary: cannot scan " + dir, e);
			return;
		}
		HashMap<Path, Long> ids = new HashMap<Path, Long>();
		HashMap<String, Long> albums = new HashMap<String, Long>();
		for (Path p : files) {
			String name = p.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			for (int i = 0; i < MIME.length; i += 2) {
				if (!MIME[i].equals(ext)) continue;
				Tag t = null;
				long ms = 0;
				try {
					AudioFile af = AudioFileIO.read(p.toFile());
					t = af.getTag();
					ms = Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000);
				} catch (Exception e) {
					Log.w("LK", "MediaLibrary: no tags in " + p + ": " + e);
				}
				ContentValues v = new ContentValues();
				v.put("_data", p.toString());
				v.put("title", tag(t, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.'))));
				v.put("artist", tag(t, FieldKey.ARTIST, UNKNOWN));
				v.put("album", tag(t, FieldKey.ALBUM, UNKNOWN));
				v.put("duration", ms);
				v.put("track", Integer.parseInt("0" + tag(t, FieldKey.TRACK, "").replaceAll("\\D.*", "")));
				v.put("mime_type", MIME[i + 1]);
				Long album_id = albums.get(v.getAsString("album"));
				if (album_id == null) {
					ContentValues a = new ContentValues();
					a.put("album", v.getAsString("album"));
					a.put("artist", v.getAsString("artist"));
					a.put("numsongs", 0);
					albums.put(v.getAsString("album"), album_id = db.insert("albums", null, a));
				}
				db.execSQL("UPDATE albums SET numsongs = numsongs + 1 WHERE _id = ?", new Object[] {album_id});
				v.put("album_id", album_id);
				ids.put(p, db.insert("media", null, v));
			}
		}
		for (Path p : files) {
			String name = p.getFileName().toString();
			if (!name.toLowerCase().matches(".*\\.m3u8?")) continue;
			ContentValues v = new ContentValues();
			v.put("_data", p.toString());
			v.put("name", name.substring(0, name.lastIndexOf('.')));
			long playlist_id = db.insert("playlists", null, v);
			try {
				for (String line : new String(Files.readAllBytes(p), StandardCharsets.UTF_8).split("\r?\n")) {
					Long audio_id = line.trim().isEmpty() || line.startsWith("#") ? null : ids.get(p.resolveSibling(line.trim()).normalize());
					if (audio_id == null) continue;
					ContentValues m = new ContentValues();
					m.put("playlist_id", playlist_id);
					m.put("audio_id", audio_id);
					db.insert("playlist_map", null, m);
				}
			} catch (Exception e) {
				Log.w("LK", "MediaLibrary: cannot read " + p + ": " + e);
			}
		}
	}

	/** The tag's first value of key, or missing when there is none. */
	static String tag(Tag t, FieldKey key, String missing) {
		String s = t == null ? null : t.getFirst(key);
		return s == null || s.trim().isEmpty() ? missing : s.trim();
	}

	/** external/audio/{media|albums|playlists}[/id], or external/audio/playlists/id/members. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> seg = uri.getPathSegments();
		String[] args = seg.size() < 4 ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {seg.get(3)});
		return db.query(table(seg), projection, where(seg, selection), args, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero rows in this stub, whereas Android's media provider
		// removes the matching rows and returns their count.
		return 0;
	}

	static String table(List<String> seg) {
		return seg.size() > 4 ? "members" : seg.get(2);
	}

	static String where(List<String> seg, String selection) {
		if (seg.size() < 4) return selection;
		return DatabaseUtils.concatenateWhere(selection, seg.size() > 4 ? "playlist_id = ?" : "_id = ?");
	}

	/** media/#: the file in _data, read-only, with its real length. */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] {"_data"}, null, null, null);
		File f = c.moveToFirst() ? new File(c.getString(0)) : null;
		c.close();
		if (f == null) throw new FileNotFoundException(uri.toString());
		return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI in this stub, unlike Android's media provider, which returns
		// the MIME type of the row or directory the URI names.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stores nothing and returns null in this stub, while Android's media provider inserts the
		// row and returns its content URI.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns zero here, unlike Android's media provider, which updates
		// the matching rows and returns how many changed.
		return 0;
	}
}
