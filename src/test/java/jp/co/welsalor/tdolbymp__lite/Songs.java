package jp.co.welsalor.tdolbymp__lite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/** A temp music folder of silent tagged WAV files (8 kHz mono 8-bit) for the tests. */
final class Songs {
	private Songs() {}

	// jaudiotagger logs each tag it writes; the held reference keeps its level off
	static final Logger tagger_log = Logger.getLogger("org.jaudiotagger");

	static {
		tagger_log.setLevel(Level.OFF);
	}

	/** Makes a folder; each song is {file name, title, seconds, lyrics or null}, all by "Band" on "Road" in track order. */
	static File folder(String[]... songs) {
		try {
			File dir = Files.createTempDirectory("songs").toFile();
			for (int i = 0; i < songs.length; i++) {
				File f = new File(dir, songs[i][0]);
				int bytes = 8000 * Integer.parseInt(songs[i][2]);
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
				t.setField(FieldKey.TITLE, songs[i][1]);
				t.setField(FieldKey.ARTIST, "Band");
				t.setField(FieldKey.ALBUM, "Road");
				t.setField(FieldKey.TRACK, "" + (i + 1));
				if (songs[i][3] != null) {
					t.setField(FieldKey.LYRICS, songs[i][3]);
				}
				af.commit();
			}
			return dir;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
