package jp.co.zalrivio;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Reads the lyrics stored in an audio file's tag.
 */
public class LyricsManager {
	// jaudiotagger logs every chunk it reads; silenced here (the held reference keeps the level).
	static final Logger tagger_log = Logger.getLogger("org.jaudiotagger");
	static {
		tagger_log.setLevel(Level.OFF);
	}

	/**
	 * Returns null when the file, its tag or its lyrics are missing, or when reading fails.
	 */
	public static String getLyrics(String audio_filepath) {
		try {
			Tag tag = AudioFileIO.read(new File(audio_filepath)).getTag();
			String lyrics = (tag == null) ? null : tag.getFirst(FieldKey.LYRICS);
			return (lyrics == null || lyrics.length() == 0) ? null : lyrics;
		} catch (Exception e) {
			return null;
		}
	}
}
