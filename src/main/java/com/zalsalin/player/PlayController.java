/*
 * Wraps one shared AudioStreamManager in static methods, so every screen drives the same native
 * player. init creates it on demand and deinit discards it. play calls init itself, then pushes
 * the saved sound-effect settings into the native side before opening the track. The setters
 * always record their value in the static fields, so settings made while no manager exists are
 * applied by the next play. A separate Android BassBoost, attached to the session of an unplayed
 * AudioTrack, is disabled while paused and enabled while playing, after each play, pause or resume
 * call.
 */
package com.zalsalin.player;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.util.Log;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.util.Utility;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;

/** Dolby再生の共通操作管理クラスです。 */
public class PlayController
{
	/**
	 * Null means no native player exists. Most queries then return false or 0 without calling
	 * native code, though isPaused returns true.
	 */
	private static AudioStreamManager s_streamManager = null;
	private static Activity s_playbackActivity = null;
	private static Uri s_playingAudioUri = null;

	//Static variants for saving/restoring Dolby-Panel status
	public static boolean s_bSfxEnabled = false;
	public static int s_iPresetID = 0;
	public static int s_iSurroundID = 0;
	public static int s_iBassID = 0;
	/**
	 * Holds one gain index (0–14, see setGraphicsEQ) for each of the seven custom EQ bands.
	 */
	public static int s_customEQValues[] = new int[7];
	public static boolean s_isInit = false;
		
	public static AudioStreamManager getCurrentStreamManager(){
		return s_streamManager;
	}
	
	/**
	 * Returns true when a manager already exists or was just created. On a failed native Init the
	 * new manager is dropped, so the next call tries again, and an error dialog is shown on act.
	 */
	public static boolean init(Activity act) {
		boolean isSuccess = true;
		if (s_streamManager == null) {
			// Attempt to create player.	
			s_streamManager = new AudioStreamManager();
			if (!s_streamManager.Init()) {
				Log.e("LK", "PlayController failed initialization.");
				s_streamManager = null;
				Utility.viewDialog(act, act.getResources().getString(R.string.e_item01));
				return false;
			}
			Log.d("LK", "PlayController#init -- init");
		}
		else{
			Log.d("LK", "PlayController#init -- through");
		}
		// Also reached on the path where a manager already exists, so s_isInit stays true across
		// repeated calls until deinit.
		s_isInit = true;
		return isSuccess;
	}

	public static void deinit() {
		if (s_streamManager != null) {
			s_streamManager.Deinit();
			s_streamManager = null;
		}
		s_isInit = false;
		Log.d("LK", "PlayController#deinit");
	}
	
	public static boolean isInit(){
		return s_isInit;
	}
	
	public static boolean play(Activity act, Uri data, String mimeType) {
		return PlayController.play(act, data, false, mimeType);
	}

	/**
	 * isPause true starts the track and pauses it straight away. Any failure, including an
	 * exception from opening the URI, shows the error dialog and returns false.
	 */
	public static boolean play(Activity act, Uri data, boolean isPause, String mimeType) {
		boolean isSuccess = true;
		try {
			// Runs before init, so when no manager exists yet this logs true.
			Log.i("LK", "PlayController# play st ====== isPause:"+isPaused());
			if ( !init(act) ){
				return false;
			}
			s_playbackActivity = act;

			// DolbyPanel状態復帰
			PlayController.s_streamManager.SoundEffectSetEnable(s_bSfxEnabled);
			PlayController.s_streamManager.SoundEffectSetPreset(s_iPresetID);
			// Only the custom preset (App.DS_CUSTOM, 6) replays the stored bands. setGraphicsEQ
			// writes each value back into s_customEQValues unchanged and converts it to a level
			// for the native side.
			if( s_iPresetID == App.DS_CUSTOM ){	//Custom設定示
				for ( int i = 0; i < 7; i++ ){
					setGraphicsEQ( i, s_customEQValues[i]);
				}
			}
			PlayController.s_streamManager.SoundEffectSetCustomSurround(s_iSurroundID);
			PlayController.s_streamManager.SoundEffectSetCustomBass(s_iBassID);

			// The descriptor's start offset and length are passed along with its fd, because an
			// asset descriptor can cover only a slice of the underlying file.
			AssetFileDescriptor descriptor = act.getContentResolver().openAssetFileDescriptor(data, "r");

			// ConvertMIMEType maps by suffix. Any type not ending in aac, wav, flac or wma falls
			// back to 0, the same value as aac.
			if (!PlayController.s_streamManager.PlayAudio(descriptor.getParcelFileDescriptor().getFd(), descriptor.getStartOffset(), descriptor.getLength(),
					PlayController.s_streamManager.ConvertMIMEType(mimeType), isPause)) {
				Log.e("LK", "Failed playing the music.");
				Utility.viewDialog(act, act.getResources().getString(R.string.e_item01));
				isSuccess = false;
			} else {
				NowPlaying.isNext = false;
				s_playingAudioUri = data;
				Log.d("LK", "NowPlaying uri:"+data.toString()); 
				// Reads the native state again after starting. A paused start disables the bass
				// boost; otherwise it is enabled.
				if (PlayController.isPaused()) {
					PlayController.osEffectOn();
				} else {
					PlayController.osEffectOff();
				}
			}
		} catch (Throwable ex) {
			Log.e("LK", "PlayController# Failed playing the music.");
			Utility.viewDialog(act, act.getResources().getString(R.string.e_item01));
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * @return 	true: 再生中|一時停止中。
	 * 			false: 停止中。
	 */
	public static boolean isPlaying() {
		boolean isPlaying;
		// Only state 1 counts as stopped. Every other code, including paused, reports true.
		if (s_streamManager == null) {
			isPlaying = false;
		} else if (s_streamManager.GetPlaybackState() == 1) {
			isPlaying = false;
		} else {
			isPlaying = true;
		}
		return isPlaying;
	}

	public static boolean isPaused() {		
		// Only state 3 counts as not paused, so a null manager or a finished track (state 4) also
		// reads as paused.
		return (s_streamManager == null || (s_streamManager.GetPlaybackState() != 3));
	}
	public static boolean isPlaybackFinished() {
		return (s_streamManager != null && s_streamManager.GetPlaybackState() == 4);
	}
	/**
	 * Dolby Panelの生存をチェックします。
	 */
	public static boolean isAlive(){
		return (s_streamManager!=null);
	}
	/**
	 * 一時停止 / 再生復帰を実行します。
	 */
	public static void pauseResumeMusic() {
		Log.d("LK", "PlayController#pauseResumeMusic()");
		if (s_streamManager != null) {
			// The toggle's result is ignored. The native state is read back afterwards to choose
			// the OS effect setting.
			s_streamManager.PauseResumePlayback();
			if (isPaused()){
				PlayController.osEffectOn();
			}else{
				PlayController.osEffectOff();
			}
		}
	}
	/**
	 * 一時停止を実行します。
	 */
	public static void pause() {
		Log.d("LK", "PlayController#pause()");
		if (s_streamManager != null) {
			s_streamManager.PausePlayback();
			PlayController.osEffectOn();
		}
	}
	/**
	 *　再生復帰を実行します。
	 */
	public static void resume() {
		Log.d("LK", "PlayController#resume()");
		if (s_streamManager != null) {
			s_streamManager.ResumePlayback();
			PlayController.osEffectOff();
		}
	}
	
	public static int getCurrentTime() {
		// Truncates toward zero, e.g. a position of 12.9 gives 12; getCurrentTime4End keeps the
		// fraction.
		return (s_streamManager == null) ? 0 : (int) (s_streamManager.GetAudioPosition());
	}
	
	public static float getCurrentTime4End() {
		return (s_streamManager == null) ? 0 : (s_streamManager.GetAudioPosition());
	}

	/**
	 * @return	歌曲の再生位置を指定しました。
	 */
	public static boolean seek(int time) {
		Log.d("LK", "PlayController#seek()");
		// The int is widened to float for the native call.
		return (s_streamManager == null) ? false : s_streamManager.SetAudioPosition(time);
	}
	/**
	 * dolby 機能ＯＮ/ＯＦＦを設定しますd
	 * @param bEnabled ON/OFF
	 */
	public static void setDolbyModuleEnabled(boolean bEnabled) {
		Log.d("LK", "PlayController#setDolbyModuleEnabled()");
		// Stored even without a manager, so the next play restores it.
		s_bSfxEnabled = bEnabled;
		if (s_streamManager != null) {
			s_streamManager.SoundEffectSetEnable(bEnabled);
		}
	}
	/**
	 * プリセットを設定します。
	 */
	public static void setGraphicsEQPreset(int presetType) {
		Log.d("LK", "PlayController#setGraphicesEQPreset()");
		s_iPresetID = presetType;
		if (s_streamManager != null) {
			s_streamManager.SoundEffectSetPreset(presetType);
		}
	}
	/**
	 * （手動の場合） イコライザを設定します。
	 */
	public static void setGraphicsEQ(int iBand, int iGain) {
		Log.d("LK", "PlayController#setGraphicsEQ()");
		// iBand must be 0–6. The value is stored before the manager check, so play can replay it
		// later.
		s_customEQValues[iBand] = iGain;
		if (s_streamManager != null) {
			// gain index -> level
			int[] vol = new int[15];
			// Maps gain index to level. Index 7 gives 0, and lower indices cut while higher ones
			// boost by the same amounts: index 12 gives 12 and index 3 gives -8.
			vol[0] = -24;
			vol[1] = -16;
			vol[2] = -12;
			vol[3] = -8;
			vol[4] = -6;
			vol[5] = -4;
			vol[6] = -2;
			vol[7] = 0;
			vol[8] = 2;
			vol[9] = 4;
			vol[10] = 6;
			vol[11] = 8;
			vol[12] = 12;
			vol[13] = 16;
			vol[14] = 24;

			// An iGain outside 0–14 throws ArrayIndexOutOfBoundsException here, after the value
			// has already been stored.
			s_streamManager.SoundEffectSetCustomEQ(iBand, vol[iGain]);
		}
	}

	public static void setSurround(int surround) {
		Log.d("LK", "PlayController#setSurround(" + surround + ")");
		s_iSurroundID = surround;
		if (s_streamManager != null) {
			s_streamManager.SoundEffectSetCustomSurround(surround);
		}
	}

	public static void setBass(int bass) {
		Log.d("LK", "PlayController#setBass()");
		s_iBassID = bass;
		if (s_streamManager != null) {
			s_streamManager.SoundEffectSetCustomBass(bass);
		}
	}

	public static int getAudioDuration() {
		return (s_streamManager == null) ? 0 : (int) s_streamManager.GetAudioDuration();
	}

	public static float getAudioDurationF() {
		return (s_streamManager == null) ? 0 : s_streamManager.GetAudioDuration();
	}
	/* OSエフェクト 補整機能 */
	private static BassBoost mBassBoost;
	/**
	 * Never played. It exists only to supply an audio session id for the BassBoost.
	 */
	private static AudioTrack track;

	public static void initOSEffect() {
		if (track == null) {
			// Created once per null state: 44100 Hz stereo 16-bit PCM, 1024-byte buffer, static
			// mode. The BassBoost uses priority 0.
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STATIC);
			mBassBoost = new BassBoost(0, track.getAudioSessionId());
		}
	}
	public static void releaseOSEffect() {
		// Needs a prior initOSEffect, since both fields are dereferenced unchecked. Nulling them
		// lets initOSEffect build fresh ones.
		mBassBoost.release();
		track.release();
		mBassBoost = null;
		track = null;
	}
	public static void osEffectOn() {
		// Disables the bass boost. Does nothing before initOSEffect.
		if (mBassBoost != null) {
			mBassBoost.setEnabled(false);
		}
	}
	public static void osEffectOff() {
		if (mBassBoost != null) {
			// Enables the bass boost, the counterpart of osEffectOn.
			mBassBoost.setEnabled(true);
		}
	}
}
