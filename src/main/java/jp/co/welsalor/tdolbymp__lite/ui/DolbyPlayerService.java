/*
 * Timer-driven playback monitor: each call to schedule reads PlayController and NowPlaying state,
 * updates the shown play time, and at the end of a track either pauses, if repeat is off and the
 * track is last, or moves to the next file. It then arms a one-shot TimerTask that broadcasts
 * ACTION after the chosen delay. play_end_st is a public static stage counter that this class and
 * BaseListActivity both set. The static instance is set in onCreate. Free-play time accounting and
 * the upgrade-dialog check also run on each tick.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ImageButton;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;

public class DolbyPlayerService extends Service {
	public static final String ACTION = "Player Controler Service";

	/**
	 * Binding returns this binder, which gives direct access to the running service instance.
	 */
	class DolbyPlayerBinder extends Binder {
		DolbyPlayerService getService() {
			return DolbyPlayerService.this;
		}
	}

	private Timer timer;

	/**
	 * Stage counter for end-of-track handling: 3 means waiting for the end, 4 is set when the next
	 * file starts, and 6 when playback stops at the last track.
	 */
	public static int play_end_st = 0;
	/**
	 * When true at stage 3, the next track starts without waiting for isPlaybackFinished; it is
	 * cleared once it has been used.
	 */
	public static boolean gapless_start = false;
	/**
	 * While true, both the advance to the next track and the regular play-time update are skipped.
	 */
	public static boolean gapless_next_lock = false;

	public static AssetFileDescriptor fileDesc = null;
	public static AssetFileDescriptor next_fileDesc = null;

	public static Handler mHandler = new Handler();
	public static DolbyPlayerService instance;

	@Override
	public void onCreate() {
		super.onCreate();

		play_end_st = 0;
		instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels any pending tick so no broadcast fires after the service is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		return;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return new DolbyPlayerBinder();
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	/**
	 * The previous timer is cancelled first, so at most one tick per instance is pending.
	 */
	public void schedule(long duration) {
		// 既に登録済みのタイマーをキャンセルする
		if (timer != null)
			timer.cancel();

		// スケジュールを設定する
		timer = new Timer();
		// The task only broadcasts ACTION; all state checks run in schedule itself.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				sendBroadcast(new Intent(ACTION));
			}
		};

		// With the stage set to 3, the end-of-track branch runs when playback has finished or
		// gapless_start is set, and gapless_next_lock is off.
		play_end_st = 3;
		if (PlayController.isInit()) {

			if (play_end_st == 0 && PlayController.isPlaybackFinished()) {
				PlayController.osEffectOff();

				if ((App.repeat_st == 0 && NowPlaying
						.isLastMusic())) {
					NowPlaying.setPlayTime(0, App.lastPlayedItem);
				} else {
					NowPlaying.setPlayTime(App.lastPlayedItem.durattion,
							App.lastPlayedItem);
				}

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				play_end_st = 1;

			} else if (play_end_st >= 1 && play_end_st < 3
					&& PlayController.isPlaybackFinished()) {
				if (App.repeat_st != 0
						|| !NowPlaying.isLastMusic()) {
					NowPlaying
							.setPlayTime(PlayController.getAudioDuration(),
									App.lastPlayedItem);
				}

				play_end_st++;

			} else if (play_end_st == 3
					&& (PlayController.isPlaybackFinished() || gapless_start)
					&& !DolbyPlayerService.gapless_next_lock) {

				gapless_start = false;

				// With repeat off on the last track, playback is paused at time 0, the now-playing
				// buttons are turned off and the stage becomes 6. Otherwise the stage becomes 4
				// and the next file is prepared.
				if ((App.repeat_st == 0 && NowPlaying
						.isLastMusic())) {

					NowPlaying.onPause(MainActivity.currentActivity);
					NowPlaying.setPlayTime(0, App.lastPlayedItem);
					setNowplayingButtonAllOff();
					PlayController.osEffectOn();

					play_end_st = 6;
				} else {
					play_end_st = 4; // 次のファイルを再生する。

					try {
						// Exceptions from setNextPlay are swallowed, so the prepare service is
						// still started.
						NowPlaying.setNextPlay(false);
					} catch (Exception e) {
					}
					startService(new Intent(MusicPlayerService.ACTION_PREPARE));
				}

			} else if (!NowPlaying.isPause() && !NowPlaying.isDoubleSpeed
					&& !DolbyPlayerService.gapless_next_lock) {
				// 現在の状況を更新する。
				NowPlaying
						.setPlayTime(PlayController.getCurrentTime(),
								App.lastPlayedItem);

				// 終了まで1秒未満の場合は、次回の更新間隔を残り時間に合わせる
				float position = PlayController.getCurrentTime4End();
				// Seconds to milliseconds. E.g. audio duration 200.0 and position 199.4 give 600, so
				// the next tick comes in 600 ms instead of the 50..1000 clamp's upper bound.
				int awaytime = (int) ((PlayController.getAudioDuration() - position) * 1000);

				// The shorter delay is used only when more than one second has played.
				if (position > 1 && (awaytime < 1000)) {
					duration = Utility.limit(awaytime, 50, 1000);
				}

				// The time since start_time is added to both counters, and start_time is moved to
				// now so no span is counted twice. For example, 1000 ms ticks reach 20000 after 20
				// ticks, which saves and resets work_free_time.
				if (SaveData.isPlayable()) {
					NowPlaying.now_time = System.currentTimeMillis();
					App.free_play_time += (int) (NowPlaying.now_time - NowPlaying.start_time);
					App.work_free_time += (int) (NowPlaying.now_time - NowPlaying.start_time);
					NowPlaying.start_time = NowPlaying.now_time;
					if (App.work_free_time >= 20000) {
						SaveData.save();
						App.work_free_time = 0;
					}

				}

				// Once free_play_time passes the limit and no dialog is shown, the time is
				// updated, the upgrade dialog is shown and playback is paused.
				if (!App.isViewDialog
						&& App.free_play_time > 2130968578) {
					SaveData.updateTime(); 
					Utility.viewUpgradeDialog(
							MainActivity.currentActivity,
							MainActivity.currentActivity
									.getString(R.string.error_msg02_upgrade),
							MainActivity.currentActivity
									.getString(R.string.label_upgrade),
							MainActivity.currentActivity
									.getString(R.string.label_cancel));
					
					// 再生を一時停止する。
					NowPlaying.onPause(MainActivity.currentActivity);

				}

			} else {
				// 再生停止時にstart_timeを更新する
				NowPlaying.start_time = System.currentTimeMillis();
			}

			// The next tick is armed only when PlayController is initialized; otherwise no further
			// broadcast is scheduled.
			timer.schedule(timerTask, duration);

		}
	}

	/**
	 * 
	 * すべての再生中ボタンを押されていない状態にする
	 * 
	 */
	public static void setNowplayingButtonAllOff() {
		// Each of the three now-playing buttons is set to the off image only while playback is
		// paused and the button exists in the current activity.
		ImageButton ibn = (ImageButton) MainActivity.currentActivity
				.findViewById(R.id.btn_nowplaying_artist);
		if (NowPlaying.isPause() && ibn != null) {
			ibn.setImageBitmap(App.img_now_playing_off);
		}

		ibn = (ImageButton) MainActivity.currentActivity
				.findViewById(R.id.btn_nowplaying_album);
		if (NowPlaying.isPause() && ibn != null) {
			ibn.setImageBitmap(App.img_now_playing_off);
		}

		ibn = (ImageButton) MainActivity.currentActivity
				.findViewById(R.id.btn_nowplaying_music);
		if (NowPlaying.isPause() && ibn != null) {
			ibn.setImageBitmap(App.img_now_playing_off);
		}

	}
}
