package jp.co.welsalor.tdolbymp__lite.host;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.util.Log;

import com.zalsalin.player.AudioStreamManager;

/**
 * A stand-in for the native audio engine (libJNILayer) behind AudioStreamManager, a device that
 * Robolectric can't run (listed in robolectric.properties shadows=, it replaces the natives and
 * the library load). It plays nothing aloud: it keeps the clock of the loaded file (the duration
 * from its WAV header, the position from the real clock) and the effect settings.
 */
@Implements(AudioStreamManager.class)
public class ShadowAudioStreamManager
{
	private int state = 1;				// 1 stopped (nothing loaded), 2 paused, 3 playing
	private float duration = 0;			// seconds
	private float position_base = 0;	// seconds, at the last start, pause or seek
	private long start_nanos = 0;		// System.nanoTime() at the last start or seek
	private boolean sfx_enabled = false;
	private int preset = 0;
	private int[] custom_eq = new int[7];
	private int surround = 0;
	private int bass = 0;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected boolean JNILayerInit() {
		return true;
	}

	@Implementation
	protected void JNILayerDeinit() {
		state = 1;
		duration = 0;
		position_base = 0;
	}

	@Implementation
	protected boolean PlayAudio(int descriptor, long offset, long length, int audioFormat, boolean pause) {
		try (RandomAccessFile in = new RandomAccessFile("/proc/self/fd/" + descriptor, "r")) {
			duration = wavDuration(in, offset, length < 0 ? in.length() - offset : length);
		} catch (IOException e) {
			Log.e("LK", "ShadowAudioStreamManager#PlayAudio " + e);
			return false;
		}
		position_base = 0;
		start_nanos = System.nanoTime();
		state = pause ? 2 : 3;
		return true;
	}

	/** Seconds of sound in the RIFF/WAVE file at offset: data bytes / byte rate; 0 for other formats. */
	private static float wavDuration(RandomAccessFile in, long offset, long length) throws IOException {
		if (length < 12 || !chunkId(in, offset).equals("RIFF") || !chunkId(in, offset + 8).equals("WAVE")) {
			return 0;
		}
		long byte_rate = 0;
		for (long pos = offset + 12; pos + 8 <= offset + length; ) {
			String id = chunkId(in, pos);
			long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			if (id.equals("fmt ")) {
				in.seek(pos + 16);
				byte_rate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
			} else if (id.equals("data")) {
				return byte_rate == 0 ? 0 : Math.min(size, offset + length - pos - 8) / (float) byte_rate;
			}
			pos += 8 + size + (size & 1);
		}
		return 0;
	}

	private static String chunkId(RandomAccessFile in, long pos) throws IOException {
		byte[] id = new byte[4];
		in.seek(pos);
		in.readFully(id);
		return new String(id, "US-ASCII");
	}

	@Implementation
	protected int GetPlaybackState() {
		return (state == 3 && GetAudioPosition() >= duration) ? 4 : state;
	}

	@Implementation
	protected float GetAudioPosition() {
		float pos = position_base;
		if (state == 3) {
			pos += (System.nanoTime() - start_nanos) / 1e9f;
		}
		return Math.min(pos, duration);
	}

	@Implementation
	protected float GetAudioDuration() {
		return duration;
	}

	@Implementation
	protected float GetAudioRemainingDuration() {
		return duration - GetAudioPosition();
	}

	@Implementation
	protected boolean SetAudioPosition(float position) {
		if (state == 1) {
			return false;
		}
		position_base = Math.max(0, Math.min(position, duration));
		start_nanos = System.nanoTime();
		return true;
	}

	@Implementation
	protected boolean PausePlayback() {
		// only what plays: a finished stream (4) stays finished, to pause or to resume
		if (GetPlaybackState() == 3) {
			position_base = GetAudioPosition();
			state = 2;
		}
		return state != 1;
	}

	@Implementation
	protected boolean ResumePlayback() {
		if (state == 2) {
			start_nanos = System.nanoTime();
			state = 3;
		}
		return state != 1;
	}

	@Implementation
	protected boolean PauseResumePlayback() {
		return (state == 3) ? PausePlayback() : ResumePlayback();
	}

	@Implementation
	protected boolean SoundEffectIsEnabled() {
		return sfx_enabled;
	}

	@Implementation
	protected void SoundEffectSetEnable(boolean enable) {
		sfx_enabled = enable;
	}

	@Implementation
	protected void SoundEffectSetPreset(int preset) {
		this.preset = preset;
	}

	@Implementation
	protected int SoundEffectGetPreset() {
		return preset;
	}

	@Implementation
	protected void SoundEffectSetCustomEQ(int bandIndex, int level) {
		custom_eq[bandIndex] = level;
	}

	@Implementation
	protected int SoundEffectGetCustomEQ(int bandIndex) {
		return custom_eq[bandIndex];
	}

	@Implementation
	protected void SoundEffectSetCustomSurround(int level) {
		surround = level;
	}

	@Implementation
	protected int SoundEffectGetCustomSurround() {
		return surround;
	}

	@Implementation
	protected void SoundEffectSetCustomBass(int level) {
		bass = level;
	}

	@Implementation
	protected int SoundEffectGetCustomBass() {
		return bass;
	}
}
