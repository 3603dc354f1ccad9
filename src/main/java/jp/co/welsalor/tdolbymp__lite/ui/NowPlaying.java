/*
 * Drives the now-playing screen. It adds the header and footer panels to the current
 * BaseListActivity and keeps the time labels and seek bar in step with PlayController. It also
 * turns button presses, holds and seek-bar drops into playback calls. All state is static and
 * shared, including the activity, the cached views and the pause and seek flags, so
 * setLayout(BaseListActivity, PMediaItem) must run before the methods that read base_list_activity
 * or sb_play_time. onBack, onForward and setNextPlay move App.current_index, and play() then loads
 * that entry of App.currentMediaList.play_items, refreshes the artwork and rebuilds the panels. A
 * nested receiver pauses playback and clears the effect when headphones disconnect, and a service
 * connection keeps the background service scheduled.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.Image;
import com.zalsalin.sound.player__lite.util.Utility;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;

import java.util.Collections;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;
import jp.co.zalrivio.LyricsManager;
import jp.co.zalrivio.SNSManager;
import jp.co.zalrivio.ScreenManager;

/**
 * 再生画面
 */
public class NowPlaying{
	/**
	 * Shared manager that opens the share dialog for the footer's share button.
	 */
	public static SNSManager sns_manager = new SNSManager();

	/** 再生にかかる時間 */
	public static final int LOSS_TIME = 2;
	/**
	 * Last position in seconds written by setPlayTime. rest_time holds the remaining seconds,
	 * never below 0.
	 */
	public static int play_time;
	public static int rest_time;
	/**
	 * Hold timing for the forward button. The worker thread adds the elapsed milliseconds to the
	 * count every 20 ms tick, and each time the count passes 500 it takes one step and resets to
	 * 0.
	 */
	public static long btn_forward_touch_start;
	public static long btn_forward_touch_count;

	/**
	 * Set to true each time setNextPlay runs.
	 */
	public static boolean isNext;
	public static boolean isSetVolumeListener;
	/**
	 * Snapshot of the paused state, taken at touch-down and at the start of onBack and onForward.
	 * It is separate from isPause(), so the pause can be restored after a hold or track change has
	 * resumed playback.
	 */
	public static boolean isPause;
	/**
	 * True once a held back or forward button has taken at least one step. On release the player
	 * then seeks to the seek-bar position instead of changing track.
	 */
	public static boolean isDoubleSpeed;
	public static Activity base_list_activity;
	/**
	 * Loop condition of the hold worker threads. It is cleared on release, or when the bar reaches
	 * 0 (back) or the duration (forward).
	 */
	public static boolean isKeyRepeat;

	public static long btn_back_touch_start;
	public static long btn_back_touch_count;
	/**
	 * While true, setPlayTime returns at once, so periodic updates cannot move the bar while a
	 * seek-bar drop is being applied.
	 */
	public static boolean isSeekLock;
	/**
	 * Handler bound to the looper of the thread that first loads this class. The hold threads post
	 * their seek-bar updates through it instead of touching views directly.
	 */
	public static Handler hd = new Handler();
	public static Handler mHandler = new Handler();

	public static long start_time;
	public static long now_time;
	public static int volume;
	/**
	 * Seek target remembered while paused. A drop during pause stores it here instead of seeking,
	 * and onPlay seeks to it on resume if the player's position differs.
	 */
	public static int bk_seek_time;
	private static DfpAdView adView;
	//DFP(Double Click for Publishers)広告ユニット
	private static String MY_AD_UNIT_ID = "/57205662/TxDOLBY(android)";

	/**
	 * Only the length (3) is used, as the modulus for cycling App.repeat_st. From the code's use,
	 * 0 is off, 1 wraps the whole list (see isLastMusic) and 2 repeats one track (see setNextPlay
	 * and onBack).
	 */
	public static int[] btn_repeat = new int[]{
		R.drawable.play_btn_repeatoff,
		R.drawable.play_btn_repeatall,
		R.drawable.play_btn_repeatone
	};
	/**
	 * Repeat button bitmaps indexed by App.repeat_st. setLayout() copies the App bitmaps in again
	 * before use, so values captured when the class loaded are replaced.
	 */
	public static Bitmap[] bmp_btn_repeat = new Bitmap[]{App.img_repeat_off,App.img_repeat_all,App.img_repeat_one};
	public static int btn_st_repeat;

	/**
	 * Only the length (2) is used, as the modulus for toggling App.shuffle_st.
	 */
	public static int[] btn_shuffle = new int[]{R.drawable.play_shffule_off,R.drawable.play_shffule_on};
	public static int btn_st_shuffle;

	/**
	 * Effect button bitmaps: the row is App.dolby_st, column 0 is the "off" image and column 1 is
	 * the "on" image. setLayout() refills the array from App each time.
	 */
	public static Bitmap[][] img_btn_dolby = new Bitmap[][]{
		{App.img_play_db_flat_off, App.img_play_db_flat_on},
		{App.img_play_db_balanced_off, App.img_play_db_balanced_on},
		{App.img_play_db_wide_off, App.img_play_db_wide_on},
		{App.img_play_db_mild_off, App.img_play_db_mild_on},
		{App.img_play_db_heavy_off ,App.img_play_db_heavy_on},
		{App.img_play_db_clear_off, App.img_play_db_clear_on},
		{App.img_play_db_custom_off, App.img_play_db_custom_on},
		{App.img_play_db_off_off, App.img_play_db_off_on}
	};

	/**
	 * Drawable selectors in the same row order as img_btn_dolby. They are used in footer-change
	 * mode, where the selected state, not a separate bitmap, shows on or off.
	 */
	public static int[] dolby_button_selectors = new int[]{
		R.drawable.selector_dolby_flat, R.drawable.selector_dolby_balanced,
		R.drawable.selector_dolby_wide, R.drawable.selector_dolby_mild ,
		R.drawable.selector_dolby_heavy, R.drawable.selector_dolby_clear,
		R.drawable.selector_dolby_custom, R.drawable.selector_dolby_none
	};

	/**
	 * Views cached by setLayout(BaseListActivity, PMediaItem) and updated by setPlayTime from any
	 * screen.
	 */
	public static TextView tv_play_time, tv_rest_time;
	public static SeekBar sb_play_time;
	public static RelativeLayout info;
	/**
	 * Bound background service. serviceConnection sets it and clears it to null on disconnect.
	 */
	public static DolbyPlayerService service;

	public static boolean complete_forward = false;
	public static boolean isCllckNowPlaying;

	/**
	 * Single receiver and connection instances shared by all activities.
	 */
	public static DolbyPlayerReceiver receiver = new DolbyPlayerReceiver();
	public static DolbyServiceConnection serviceConnection = new DolbyServiceConnection();

	/**
	 * Picks the artwork for filepath. The shared default image is used as is, null falls back to
	 * the default, and any other bitmap is scaled to a square of screen width plus a
	 * notification-sized copy.
	 */
	public static void setThumnail(String filepath){
		try{
			clearThumbnail();

			Bitmap b = PMediaAlbum.getThumbnailFull(filepath);
			// An identity comparison: the shared default must keep its identity so clearThumbnail
			// can recognise it and skip recycling it.
			if( b == PMediaAlbum.base_img_full ){
				App.current_image = b;
				App.current_image_notif = App.img_notif_base;
			} else if( null == b ){
				App.current_image = PMediaAlbum.base_img_full;
				App.current_image_notif = App.img_notif_base;
			} else {
				App.current_image = Image.createScaledImage(b, App.width, App.width);
				// If scaling fails, fall back to the default before the notification copy is
				// scaled from it.
				if( null == App.current_image ){
					App.current_image = PMediaAlbum.base_img_full;
				}
				App.current_image_notif = Image.createScaledImage(App.current_image, App.noitfWidth, App.noitfHeight);
			}
		} catch(Throwable e){
			Log.i("LK", Log.getStackTraceString(e));
			App.current_image = PMediaAlbum.base_img_full;
			App.current_image_notif = App.img_notif_base;
		}
	}

	/**
	 * Recycles only the bitmaps this class created. The shared defaults are left alone because
	 * they are reused for every track that has no artwork.
	 */
	public static void clearThumbnail(){
		if( null != App.current_image && App.current_image != PMediaAlbum.base_img_full ){
			App.current_image.recycle();
		}
		App.current_image = null;
		if( null != App.current_image_notif && App.current_image_notif != App.img_notif_base){
			App.current_image_notif.recycle();
		}
		App.current_image_notif = null;
		// Requests a collection and then blocks the calling thread for 30 ms before returning.
		System.gc();
		try {Thread.sleep(30);} catch(Exception e){};
	}

	/**
	 * Loads the artwork for App.lastPlayedItem, so that field must already point at the new track.
	 */
	public static void setThumnail(){
		clearThumbnail();
		NowPlaying.setThumnail(App.lastPlayedItem.mediaPath);
	}

	/**
	 * Stores the activity and caches the time views first, because setPlayTime, setLayout() and
	 * setMusicLayout all look them up through base_list_activity.
	 */
	public static void setLayout(BaseListActivity a, PMediaItem itm){
		NowPlaying.base_list_activity = a;
		tv_play_time = (TextView)NowPlaying.base_list_activity.findViewById(R.id.time_play);
		tv_rest_time = (TextView)NowPlaying.base_list_activity.findViewById(R.id.time_rest);
		sb_play_time = (SeekBar)NowPlaying.base_list_activity.findViewById(R.id.bgm_seek_bar);
		NowPlaying.setPlayTime(PlayController.getCurrentTime(), itm);
		NowPlaying.setLayout();
		NowPlaying.setMusicLayout(itm);
	}

	/**
	 * レイアウトのセット
	 */
	public static void setLayout(){
		// The App bitmaps are copied in again here, because the static initialisers may have run
		// before App loaded them.
		bmp_btn_repeat[0] = App.img_repeat_off;
		bmp_btn_repeat[1] = App.img_repeat_all;
		bmp_btn_repeat[2] = App.img_repeat_one;
		img_btn_dolby[0][0] = App.img_play_db_flat_off;
		img_btn_dolby[0][1] = App.img_play_db_flat_on;
		img_btn_dolby[1][0] = App.img_play_db_balanced_off;
		img_btn_dolby[1][1] = App.img_play_db_balanced_on;
		img_btn_dolby[2][0] = App.img_play_db_wide_off;
		img_btn_dolby[2][1] = App.img_play_db_wide_on;
		img_btn_dolby[3][0] = App.img_play_db_mild_off;
		img_btn_dolby[3][1] = App.img_play_db_mild_on;
		img_btn_dolby[4][0] = App.img_play_db_heavy_off;
		img_btn_dolby[4][1] = App.img_play_db_heavy_on;
		img_btn_dolby[5][0] = App.img_play_db_clear_off;
		img_btn_dolby[5][1] = App.img_play_db_clear_on;
		img_btn_dolby[6][0] = App.img_play_db_custom_off;
		img_btn_dolby[6][1] = App.img_play_db_custom_on;
		img_btn_dolby[7][0] = App.img_play_db_off_off;
		img_btn_dolby[7][1] = App.img_play_db_off_on;

		// DolbySettingActivity has no now-playing panels, so for it only the bitmap arrays are
		// refreshed.
		if( !(base_list_activity instanceof DolbySettingActivity) ){

			int wc = ViewGroup.LayoutParams.WRAP_CONTENT;
			RelativeLayout root = (RelativeLayout)base_list_activity.findViewById(R.id.BodyIcon);
			// play() calls this after every track change. The previous header and footer are
			// removed by id before fresh ones are added, so repeated calls do not stack copies.
			root.removeView(root.findViewById(R.id.NowPlayingLayoutTop));
			root.removeView(root.findViewById(R.id.NowPlayingLayoutFooter));
			RelativeLayout rl = (RelativeLayout)LayoutInflater.from(base_list_activity).inflate(R.layout.now_playing_header, null);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(wc,wc);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Margins are design units scaled by App.swidth. For example, with swidth 1.5 the top
			// margin is 90 px and the side and bottom margins are 60 px.
			rp.topMargin = (int)(App.swidth * 60f);
			rp.leftMargin = (int)(App.swidth * 40f);
			rp.rightMargin = (int)(App.swidth * 40f);
			rp.bottomMargin = (int)(App.swidth * 40f);
			rl.setLayoutParams(rp);
			ImageButton repeat_ib = (ImageButton)rl.findViewById(R.id.btn_repeat);
			repeat_ib.setImageBitmap(bmp_btn_repeat[App.repeat_st]);
			ImageButton shuffle_ib = (ImageButton)rl.findViewById(R.id.btn_shuffle);
			shuffle_ib.setImageBitmap(App.bmp_shuffle[App.shuffle_st]);

			ImageButton lyrics_ib = (ImageButton)rl.findViewById(R.id.btn_lyrics);
			// The lyrics button is sized to the repeat bitmap so the header buttons line up.
			int w = App.img_repeat_off.getWidth();
			int h = App.img_repeat_off.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
			params.width = w;
			params.height  = h;
			lyrics_ib.setLayoutParams(params);

			root.addView(rl);

			//歌詞表示の切り替え
			setLyricsVisible(App.currentMediaList.play_items.get(App.current_index));

			RelativeLayout rl2;
			// The footer-change mode inflates the footer whose buttons use drawable selectors. The
			// other footer gets bitmap pairs set below.
			if(App.MODE_NOWPLAYING_FOOTER_CHANGE) {
				rl2 = (RelativeLayout)LayoutInflater.from(base_list_activity).inflate(R.layout.now_playing_footer2, null);
			} else {
				rl2 = (RelativeLayout)LayoutInflater.from(base_list_activity).inflate(R.layout.now_playing_footer, null);
			}
			RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(wc,wc);
			rp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rl2.setLayoutParams(rp2);
			ImageButton playpause_ib = (ImageButton)rl2.findViewById(R.id.btn_palypause);

			if( !App.MODE_NOWPLAYING_FOOTER_CHANGE){
				Layout.setImageButton(R.id.btn_playback, App.img_play_c_rew_off, App.img_play_c_rew_on, rl2);
				Layout.setImageButton(R.id.btn_playforward, App.img_play_c_fow_off, App.img_play_c_fow_on, rl2);
			}

			// Shows the play icon if the player reports paused, or if the isPause snapshot marks a
			// pause that a hold has not yet restored.
			if(isPause() || isPause) {
				if( App.MODE_NOWPLAYING_FOOTER_CHANGE){
					setPlayPauseButtonImage(true, playpause_ib);
				} else {
					Layout.setImageButton(R.id.btn_palypause, App.img_play_c_off, App.img_play_c_on, rl2);
				}
			} else {
				if( App.MODE_NOWPLAYING_FOOTER_CHANGE){
					setPlayPauseButtonImage(false, playpause_ib);
				} else {
					Layout.setImageButton(R.id.btn_palypause, App.img_play_c_pause_off, App.img_play_c_pause_on, rl2);
				}
			}

			ImageButton dolby_nowplaying_ib = (ImageButton)rl2.findViewById(R.id.btn_dolby_nowplaying);
			setDolbyImage(dolby_nowplaying_ib);

			// Creates a DFP banner at run time and loads it into the footer's BannerAd container.
			if (App.isBannerView) {/** 広告表示 */
				//DFP広告を動的に表示する
				  adView = new DfpAdView(base_list_activity, AdSize.BANNER, MY_AD_UNIT_ID);
				  final RelativeLayout layout = (RelativeLayout) rl2.findViewById(R.id.BannerAd);
				  layout.addView(adView);
				  adView.loadAd(new AdRequest());
			}

			//SeedBarのサイズ変更
			ViewGroup.LayoutParams rpb  = sb_play_time.getLayoutParams();
			// The seek bar width is 346 design units, scaled like the margins.
			rpb.width = (int)(346f * App.swidth);
			sb_play_time.setLayoutParams(rpb);

			ImageButton share_button = (ImageButton)rl2.findViewById(R.id.btn_share);
			share_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the title and artist of the item at the current index, read at click
					// time rather than when the layout was built.
					PMediaItem itm = App.currentMediaList.play_items.get(App.current_index);
					sns_manager.showSNSDialog(v.getContext(), itm.title, itm.name_artist);
				}
			});

			ImageButton ibb  = (ImageButton)rl2.findViewById(R.id.btn_playback);
			// The back button acts as a tap or a hold. Touch-down starts a worker that steps the
			// bar back by App.DOUBLE_SPEED_TIME for every 500 ms held, moving only the bar and
			// labels. Release either seeks the player to the bar or, if no step happened, calls
			// onBack(). Returning false leaves the event unconsumed.
			ibb.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btn_back_touch_start = System.currentTimeMillis();
							btn_back_touch_count = 0;
							isKeyRepeat = true;
							isPause = isPause();

							Thread t = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										while( isKeyRepeat ) {
											// The count sums the real elapsed time between 20 ms
											// ticks. About 1.2 s of holding gives two steps.
											btn_back_touch_count += System.currentTimeMillis() - btn_back_touch_start;
											btn_back_touch_start = System.currentTimeMillis();
											if( btn_back_touch_count > 500 ) {
												isDoubleSpeed = true;
												hd.post(new Runnable() {
													@Override
													public void run() {
														// The player is paused while stepping, so only the
														// bar and labels move. The real seek happens on
														// release.
														NowPlaying.onPause(null);
														NowPlaying.setPlayTime(Math.max(sb_play_time.getProgress() - App.DOUBLE_SPEED_TIME, 0), App.lastPlayedItem);
													}
												});
												btn_back_touch_count = 0;
											}
											try { Thread.sleep(20); } catch(Exception e) { ; }
											// Stops the loop at the start of the track, so holding
											// longer cannot step past 0.
											if (sb_play_time.getProgress() == 0) {
												isKeyRepeat = false;
											}
										}
									} catch(Exception e) {
										;
									}
								}
							});t.start();
							break;
						case MotionEvent.ACTION_UP:
							isKeyRepeat = false;
							if( isDoubleSpeed ) {

								isDoubleSpeed = false;
								// Seeks to the bar position, clamped to 0..duration in seconds.
								// Playback resumes only if it was not paused at touch-down.
								PlayController.seek(Utility.limit(sb_play_time.getProgress(), 0, App.lastPlayedItem.durattion));
								NowPlaying.setPlayTime(Utility.limit(sb_play_time.getProgress(), 0, App.lastPlayedItem.durattion), App.lastPlayedItem);
								if(! isPause ) {
									PlayController.resume();
								}
							} else {
								onBack();
							}
							break;
							default:
								;
					}
					return false;
				}
			});
			ImageButton ibf = (ImageButton)rl2.findViewById(R.id.btn_playforward);
			// The forward button mirrors the back button. No worker starts when the bar is already
			// at the end. If a hold ends at the end, onForward() is called with isDoubleSpeed
			// still true and takes its onPlay(null) branch.
			ibf.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							btn_forward_touch_start = System.currentTimeMillis();
							btn_forward_touch_count = 0;
							isKeyRepeat = true;
							isPause = isPause();
							// Progress and durattion are both in seconds, because setPlayTime
							// writes the time in seconds as the progress.
							if( sb_play_time.getProgress() < App.lastPlayedItem.durattion ) {
								Thread t = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											while( isKeyRepeat ) {
												btn_forward_touch_count += System.currentTimeMillis() - btn_forward_touch_start;
												btn_forward_touch_start = System.currentTimeMillis();
												if( btn_forward_touch_count > 500 ) {
													isDoubleSpeed = true;
													hd.post(new Runnable() {

														@Override
														public void run() {
															NowPlaying.onPause(null);
															NowPlaying.setPlayTime(Math.min( sb_play_time.getProgress() + App.DOUBLE_SPEED_TIME,  App.lastPlayedItem.durattion ), App.lastPlayedItem);
														}
													});
													btn_forward_touch_count = 0;
												}
												try { Thread.sleep(20); } catch(Exception e) { ; }
												if (sb_play_time.getProgress() >= App.lastPlayedItem.durattion) {
													isKeyRepeat = false;
												}
											}
										} catch(Exception e) {
											;
										}
									}
								});t.start();
							}
							break;
						case MotionEvent.ACTION_UP:
							isKeyRepeat = false;
							// Seeks only while the player position is still before the duration.
							// Otherwise the release falls through to onForward().
							if( isDoubleSpeed && App.lastPlayedItem.durattion > PlayController.getCurrentTime() ) {
								PlayController.seek(Utility.limit(sb_play_time.getProgress(), 0, App.lastPlayedItem.durattion));
								NowPlaying.setPlayTime(Utility.limit(sb_play_time.getProgress(), 0, App.lastPlayedItem.durattion), App.lastPlayedItem);
								if ( !isPause ) {
									PlayController.resume();
								}
							} else {
								NowPlaying.onForward();
							}
							// Cleared after either branch, so the next touch starts as a tap.
							isDoubleSpeed = false;
							break;
						default:
							;
					}
					return false;
				}
			});

			root.addView(rl2);

			//Volume
			final SeekBar volume_bar = (SeekBar) base_list_activity.findViewById(R.id.volume_bar);
			AudioManager audio_manager = (AudioManager)base_list_activity.getSystemService(Context.AUDIO_SERVICE);
			volume_bar.setMax(audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volume_bar.setProgress(audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volume_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar s) {}
				@Override
				public void onStartTrackingTouch(SeekBar s) {}
	            @Override
	            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
					AudioManager am = (AudioManager)base_list_activity.getSystemService(Context.AUDIO_SERVICE);
	            	// Clamps to 0..max before the stream volume is set. While paused, dragging
	            	// moves only the bar and leaves the volume unchanged.
	            	progress = Math.max( Math.min(progress, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),0);
	            	if( !isPause() ) {
	            		am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	            	}
	            }
			});
			isSetVolumeListener = true;

			// On the DOLBY screen the found button instance is passed in. Other screens pass only
			// the id with a null parent.
			ScreenManager.Screen s = App.screen_manager.getCurrentScreenID();
			if (s == ScreenManager.Screen.DOLBY) {
				ImageButton ib = (ImageButton)base_list_activity.findViewById(R.id.btn_back_nowplaying);
				Layout.setImageButton(ib,R.id.btn_back_nowplaying, App.img_back_off, App.img_back_on);
			} else {
				Layout.setImageButton(R.id.btn_back_nowplaying, App.img_back_off, App.img_back_on, null);
			}
		}
	}

	/**
	 * Has no effect until serviceConnection has supplied the service.
	 */
	public static void setServiceSchedule() {
		if(NowPlaying.service != null) {
			service.schedule(1000);
		}
	}

	/**
	 * Updates the labels and bar for _time seconds. When the player reports 0 or agrees with the
	 * item, the duration comes from the item; otherwise the player's value wins. For example, item
	 * 240 and player 238 give 238.
	 */
	public static void setPlayTime(int _time, PMediaItem itm){
		if(isSeekLock) {
			return;
		}
		int time = Math.max(_time, 0);
		int duration = 0;
		if( 0 == PlayController.getAudioDuration() || itm.durattion == PlayController.getAudioDuration() ) {
			duration = itm.durattion;
		}else {
			duration = PlayController.getAudioDuration();
		}

		try{
		if( null == itm ){
			return ;
		}
		if( null!=tv_play_time ){
			// Formats minutes and seconds with two digits each: 125 s shows as "02:05".
			tv_play_time.setText(zero_suppress(time / 60, 2) + ":" + zero_suppress(time % 60, 2));
		}
		if( sb_play_time == null ){
			sb_play_time = (SeekBar)base_list_activity.findViewById(R.id.bgm_seek_bar);
		} 
		if( sb_play_time != null ){
			if( duration == 0 ){
				sb_play_time.setProgress(0);
			} else {
				// 3 回実行
				for(int i = 0; i < 3; i++) {
					if( sb_play_time.getProgress() != time ){
						setSeekBar(itm);
						sb_play_time.setProgress(time);
						sb_play_time.refreshDrawableState();

						hd.post(new Runnable() {
							@Override
							public void run() {
								sb_play_time.invalidate();
							}
						});
					}
				}
			}
		}

		if( tv_rest_time != null ){
			// The remaining time is never negative. For example, 240 − 125 gives "-01:55".
			int rtime = duration >= time ? (duration - time) : 0;
			tv_rest_time.setText("-" + zero_suppress(rtime / 60, 2) + ":" + zero_suppress(rtime % 60, 2));
		}

		play_time = time;
		rest_time =  Math.max(duration - time, 0);

		} catch (Exception e) {;}
	}

	/**
	 * Left-pads with digit zeros and keeps the last digit characters: 5 becomes "005" and then
	 * "05". A value of 100 or more keeps only its last two digits, so 123 gives "23".
	 */
	private static String zero_suppress(int val, int digit){
		String str = "";
		for(int i = 0; i < digit; i++){
			str += "0";
		}
		str += val;

		return str.substring(str.length() - digit, str.length());
	}

	/**
	 * The max is the player's duration when it is known, otherwise the item's. Progress is reset
	 * to 0. Each call replaces the drop listener, which converts the bar position to seconds and
	 * seeks on release.
	 */
	private static void setSeekBar(PMediaItem itm){
		SeekBar seekBar = (SeekBar)base_list_activity.findViewById(R.id.bgm_seek_bar);
		if ( null != seekBar ) {

			if( 0 >= PlayController.getAudioDuration() ) {
				// ファイルに記録された時間を設定する
				seekBar.setMax(itm.durattion);
			}else {
				// 再生可能な時間を設定する
				seekBar.setMax(PlayController.getAudioDuration());
			}
			seekBar.setProgress(0);

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Drops are ignored after playback has finished.
					if( PlayController.isPlaybackFinished() ) {
						return;
					}
                    // フラグを設定する
					isSeekLock = true;
					try{
						int time = 0;
						if( seekBar.getMax() == 0 ) {;}
						else if( PlayController.getAudioDuration() <= 0 ) {
							// Scales the progress to seconds as duration × progress / max. Because
							// max is normally the same duration, time usually equals progress.
							time = (App.lastPlayedItem.durattion) * (seekBar.getProgress()) / seekBar.getMax();
						}else {
							time = PlayController.getAudioDuration() * (seekBar.getProgress()) / seekBar.getMax();
						}

						// A drop within 2 s of the end is pulled back. For example, with duration
						// 200 a drop at 199 gives limit(196, 0, 198) = 196.
						if( time >= PlayController.getAudioDuration() - 2 || time >= App.lastPlayedItem.durattion - 2 ){
							time = Utility.limit(time - 3 , 0, PlayController.getAudioDuration() - 2 );
						}

						bk_seek_time = 0;
		            	if( !isPause() ){
		            		PlayController.seek(time);
		            	} else {
		            		bk_seek_time = time;
		            	}
		            	setPlayTime(time,App.lastPlayedItem);
					}catch(Exception e){;}

					isSeekLock = false;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		}
	}

	/**
	 * Fills in title, album, artist, lyrics and artwork. App.current_image must already hold the
	 * new track's artwork, which play() ensures by calling setThumnail first.
	 */
	private static void setMusicLayout(PMediaItem itm){
		setSeekBar(itm);

		TextView tv_music = (TextView)base_list_activity.findViewById(R.id.play_name_music);
		tv_music.setText(itm.title);

		TextView tv_album = (TextView)base_list_activity.findViewById(R.id.play_name_album);
		tv_album.setText(itm.name_album);

		TextView tv_artist = (TextView)base_list_activity.findViewById(R.id.play_name_artist);
		tv_artist.setText(itm.name_artist);

		setLyricsVisible(itm);

		ImageView iv = (ImageView)base_list_activity.findViewById(R.id.img_music);
		iv.setImageBitmap(App.current_image);
	}

	/**
	 * Shows the lyrics button only when LyricsManager returns non-empty text. Otherwise the button
	 * is hidden and the text view keeps its previous contents.
	 */
	public static void setLyricsVisible(PMediaItem itm){
		TextView tv = (TextView)base_list_activity.findViewById(R.id.nowplaying_lyrics_textview);
		ImageButton lyrics_button = (ImageButton)base_list_activity.findViewById(R.id.btn_lyrics);
		if( null != lyrics_button ){
			String lyrics_str = LyricsManager.getLyrics(itm.audio_filepath);
			if(null != lyrics_str && 0 < lyrics_str.length()){
				lyrics_button.setVisibility(View.VISIBLE);
				tv.setText(lyrics_str);
			} else {
				lyrics_button.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * リピートボタンの処理　 (App.repeat_stがリピート状態を表す)
	 * @param v
	 * @param activity
	 */
	public static void onRepeat(View v, BaseListActivity activity){
		// Cycles 0 → 1 → 2 → 0 and resets App.repeat_count on every press.
		App.repeat_st = (App.repeat_st + 1) % btn_repeat.length;
		ImageButton ib = (ImageButton)v;
		ib.setImageBitmap(bmp_btn_repeat[App.repeat_st]);
		App.repeat_count = 0;
	}

	public static void onShuffle(View v, BaseListActivity activity){
		// Toggles between 0 and 1, then reorders the play list to match.
		App.shuffle_st = (App.shuffle_st + 1) % btn_shuffle.length;
		ImageButton ib = (ImageButton)v;
		ib.setImageBitmap(App.bmp_shuffle[App.shuffle_st]);

		shuffle();
	}

	public static void onLyrics(View v, BaseListActivity activity){
		ScrollView sv = (ScrollView)activity.findViewById(R.id.nowplaying_lyrics_scrollview);
		LinearLayout ll = (LinearLayout)activity.findViewById(R.id.lyrics_wrap_layout);
		ImageButton ib = (ImageButton)activity.findViewById(R.id.btn_lyrics);
		// The toggle is driven by the scroll view's visibility. The icon, scroll view and wrapper
		// always change together.
		if(sv.getVisibility() == View.INVISIBLE) {
			ib.setImageResource(R.drawable.play_lyric_on);
			sv.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
		} else {
			ib.setImageResource(R.drawable.play_lyric_off);
			sv.setVisibility(View.INVISIBLE);
			ll.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads the DATA column of the first row for contentUri. The cursor is closed in finally, even
	 * when the lookup throws.
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
	    String[] proj = { MediaStore.Audio.Media.DATA };
	    ContentResolver cr = activity.getContentResolver();
	    Cursor cursor = cr.query(contentUri, proj, null, null, null);
	    try {
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
	    	cursor.moveToFirst();
	    	return cursor.getString(column_index);
	    } finally {
	    	cursor.close();
	    }
	}

	/**
	 * Both branches first call copyPlayItems4Shuffle(). Turning shuffle off only relocates the
	 * current item. Turning it on shuffles the list and moves the current item to the front.
	 * Returns true only when it shuffled.
	 */
	public static boolean shuffle(){
		boolean ret = false;
		if(App.shuffle_st == 0){
			App.currentMediaList.copyPlayItems4Shuffle();
			setIndex();
		} else {
			App.currentMediaList.copyPlayItems4Shuffle();
			Collections.shuffle(App.currentMediaList.play_items);
			adjustShuffleList();
			ret = true;
			App.shuffle_st_bk = App.shuffle_st;
		}

		return ret;
	}

	/**
	 * Finds the current item by identity and moves it to the head, so the track that is playing
	 * stays current at index 0.
	 */
	public static void adjustShuffleList(){
		if(null != App.lastPlayedItem){
			for(int i = 0; i < App.currentMediaList.play_items.size() ; i++){
				if(App.lastPlayedItem == App.currentMediaList.play_items.get(i)){
					App.currentMediaList.play_items.remove(i);
					App.currentMediaList.play_items.addFirst(App.lastPlayedItem);
					App.current_index = 0;
					break;
				}
			}
		}
	}

	/**
	 * Finds the current item by identity. If it is not in the list, the index falls back to 0.
	 */
	public static void setIndex(){
		for(int i = 0; i < App.currentMediaList.play_items.size() ; i++){
			if(App.lastPlayedItem == App.currentMediaList.play_items.get(i)){
				App.current_index = i;
				return ;
			}
		}
		App.current_index = 0;
	}

	/**
	 * 一時停止しているか否かを調べる
	 */
	public static boolean isPause() {
		return PlayController.isPaused();
	}

	/**
	 * Requires the player to be playing and not paused.
	 */
	public static boolean isPlay() {
		return PlayController.isPlaying() && !PlayController.isPaused();
	}

	/**
	 * Toggles play and pause. When the check of App.free_play_time against
	 * R.string.limited_play_time succeeds, it shows the upgrade dialog (unless one is already
	 * open) and pauses instead.
	 */
	public static void onPlay(View v){
		if( App.free_play_time > R.string.limited_play_time){
			if( !App.isViewDialog ){
				Utility.viewUpgradeDialog(MainActivity.currentActivity,
										  MainActivity.currentActivity.getString(R.string.error_msg02_upgrade),
										  MainActivity.currentActivity.getString(R.string.label_upgrade),
										  MainActivity.currentActivity.getString(R.string.label_cancel));
			}
			NowPlaying.onPause(MainActivity.currentActivity);
		} else {
			App.isPlaying = !App.isPlaying;
			if(v != null){
				ImageButton ib = (ImageButton)v;
				// The icon is chosen from the state before the toggle: a paused player gets the
				// pause icon because it is about to resume.
				if( isPause() || isPause ){
					if( !App.MODE_NOWPLAYING_FOOTER_CHANGE){
						Layout.setImageButton(ib, R.id.btn_palypause, App.img_play_c_pause_off, App.img_play_c_pause_on);
					} else {
						setPlayPauseButtonImage(false, ib);
					}
				} else {
					if( !App.MODE_NOWPLAYING_FOOTER_CHANGE) {
						Layout.setImageButton(ib, R.id.btn_palypause, App.img_play_c_off, App.img_play_c_on);
					} else {
						setPlayPauseButtonImage(true, ib);
					}
				}
			}
			// After a hold, the bar may be ahead of the player, so the player is seeked to it
			// first.
			if( isPause && sb_play_time.getProgress() != PlayController.getCurrentTime() ) {
				PlayController.seek(Utility.limit(sb_play_time.getProgress(), 0, App.lastPlayedItem.durattion));
			}
			if(! PlayController.isPlaybackFinished() ) {
				Log.d("LK", "pauseResumeMusic isPause=" + isPause() + " " + ( PlayController.getCurrentTime() == bk_seek_time ? false:true ));
				// Resuming with a pending paused seek: the EQ is reapplied, the player seeks to
				// bk_seek_time and playback resumes.
				if( isPause() && PlayController.getCurrentTime() != bk_seek_time ) {
					setGraphicsEQ();
					PlayController.seek(Utility.limit(bk_seek_time, 0, App.lastPlayedItem.durattion));
					PlayController.resume();
				} else {
					if( isPause() ) {
						setGraphicsEQ();
					}
					// Otherwise toggles playback, records the position as the new bk_seek_time and
					// asks MusicPlayerService to prepare.
					PlayController.pauseResumeMusic();
					bk_seek_time = PlayController.getCurrentTime();
					MainActivity.currentActivity.startService(new Intent(MusicPlayerService.ACTION_PREPARE));
				}
			} else {
				Log.d("LK", "play");
				// Playback has finished, so the item at the current index is loaded again.
				play();
			}
		}
	}

	/**
	 * Handles a back tap. The position comes from the player when playing, or from bk_seek_time
	 * when paused. At 2 s or more, or with repeat-one on the first track, it restarts the track.
	 * On the first track without repeat-all it does nothing. Otherwise it moves to the previous
	 * track, and a pause is restored afterwards.
	 */
	public static void onBack(){
		NowPlaying.isPause = NowPlaying.isPause();
		NowPlaying.btn_back_touch_start = 0;
		NowPlaying.btn_back_touch_count = 0;
		if( NowPlaying.isDoubleSpeed ) {
			NowPlaying.isDoubleSpeed = false;
			onPlay(null);
		} else {

		int now = 0;
		if( !isPause() ){
			now = PlayController.getCurrentTime();
		} else {
			now = NowPlaying.bk_seek_time;
		}
		if( now >= LOSS_TIME || ( App.repeat_st == 2 && App.current_index == 0 ) ){
			setPlayTime(0,App.lastPlayedItem);
			NowPlaying.bk_seek_time = 0;
        	PlayController.seek(0);
		} else if( App.current_index == 0 && App.repeat_st != 1){
			// 先頭の曲なので何もしない
		} else {
			// Wraps to the end. For example, index 0 in a list of 5 gives (0 − 1 + 5) % 5 = 4.
			App.current_index = (App.current_index - 1 + App.currentMediaList.play_items.size()) % App.currentMediaList.play_items.size();
			App.current_index = Math.max(App.current_index, 0);
			play(NowPlaying.isPause);
			NowPlaying.base_list_activity.startService(new Intent(MusicPlayerService.ACTION_PREPARE));
		}
		if (NowPlaying.isPause) {
			NowPlaying.onPause(null);
				}
		NowPlaying.isPause = false;
		}
	}

	/**
	 *
	 * @param activity サービス発行用
	 */
	public static void onPause(Activity activity){
		// A null activity only pauses the player, without updating the button or sending the pause
		// intent. An activity without the now-playing footer (another tab) only sends the intent.
		App.isPlaying = false;
		if(activity != null){
			ImageButton ib = (ImageButton)activity.findViewById(R.id.btn_palypause);
			if(App.MODE_NOWPLAYING_FOOTER_CHANGE && ib != null){
				setPlayPauseButtonImage(true, ib);
			} else if( ib != null ) {
				Layout.setImageButton(ib, R.id.btn_palypause, App.img_play_c_off, App.img_play_c_on);
			}
			activity.startService(new Intent(MusicPlayerService.ACTION_PAUSE));
		}

		PlayController.pause();
	}

	/**
	 * Mirrors onPause, but sends no service intent. In footer-change mode the button is used
	 * without a null check.
	 */
	public static void onResume(Activity activity) {
		App.isPlaying = true;
		if( activity != null ){
			ImageButton ib = (ImageButton)activity.findViewById(R.id.btn_palypause);
			if(App.MODE_NOWPLAYING_FOOTER_CHANGE){
				setPlayPauseButtonImage(false, ib);
			} else if( ib != null ) {
				Layout.setImageButton(ib, R.id.btn_palypause, App.img_play_c_pause_off, App.img_play_c_pause_on);
			}
		}
		PlayController.resume();
	}

	/**
	 * Handles a forward tap. A release after a hold resumes through onPlay(null). On the last
	 * track without repeat-all it does nothing. Otherwise it advances, restores a pause, clears
	 * bk_seek_time and asks MusicPlayerService to prepare.
	 */
	public static void onForward(){
		NowPlaying.isPause = NowPlaying.isPause();
		NowPlaying.btn_forward_touch_start = 0;
		NowPlaying.btn_forward_touch_count = 0;
		if( NowPlaying.isDoubleSpeed ) {
			NowPlaying.isDoubleSpeed = false;
			onPlay(null);
			if (NowPlaying.isPause) {
				NowPlaying.onPause(null);
			}
		} else if ( App.repeat_st != 1 && isLastMusic()){
			NowPlaying.isPause = false;
		} else {
			if( !isLastMusic() ){
				setNextPlay(true, NowPlaying.isPause);
			}
			try {
				// Waits 20 ms after the track change before re-pausing.
				Thread.sleep(20);
			}catch(Exception e){;}
			if (NowPlaying.isPause) {
				NowPlaying.onPause(null);
			}
			NowPlaying.bk_seek_time = 0;
			NowPlaying.isPause = false;
	        NowPlaying.base_list_activity.startService(new Intent(MusicPlayerService.ACTION_PREPARE));
		}
	}

	public static void setNextPlay(boolean isButton){
		setNextPlay(isButton, false);
	}
	/**
	 * isButton marks a user press. An automatic advance at the end of the list with repeat off
	 * stops. With repeat-one, an automatic advance keeps the index and replays the same track.
	 * Wrapping example: index 4 of 5 with repeat-all gives (4 + 1) % 5 = 0.
	 */
	public static void setNextPlay(boolean isButton, boolean isPaused) {
		NowPlaying.isNext = true;
		if( isButton || !isLastMusic() || App.repeat_st != 0 ){
			if( isButton || (App.repeat_st != 2) ){
				App.current_index = (App.current_index + 1) % App.currentMediaList.play_items.size();
			}
			play();
		}
	}

	public static void play() {
		play(false);
	}

	/**
	 * Loads the item at App.current_index through its MediaStore content URI. Only on success does
	 * it reset play_end_st, re-pause if App.isPlaying is false, set lastPlayedItem before
	 * setThumnail reads it, and rebuild the layout. On failure the moved index is kept.
	 */
	public static void play(boolean isPaused) {

		PMediaItem itm = App.currentMediaList.play_items.get(App.current_index);
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, itm.media_id);

		if( PlayController.play(base_list_activity, uri, isPaused, itm.mtype) ) {
			DolbyPlayerService.play_end_st = 0;
			if (!App.isPlaying) {
				onPause(null);
			}
			App.lastPlayedItem = itm;
			NowPlaying.setThumnail();
			if( base_list_activity instanceof BaseListActivity){
				NowPlaying.setLayout((BaseListActivity)base_list_activity, App.lastPlayedItem);
			}
		}
	}

	/**
	 * Toggles App.isDolbyEffect while an output is plugged. It applies the preset only when the
	 * effect ends up on; turning it off here does not disable the module.
	 */
	public static void setGraphicsEQ(boolean isCustom) {
		if (App.isPlugged) {
			App.isDolbyEffect = !App.isDolbyEffect;
			if(App.isDolbyEffect){
				PlayController.setDolbyModuleEnabled(App.isDolbyEffect);
				PlayController.setGraphicsEQPreset(App.dolby_st);
				if(App.dolby_st == App.DS_CUSTOM){
					PlayController.setGraphicsEQPreset(App.dolby_st);
					// The custom preset sends seven bands, taken from entries 1..7 of the
					// GE_CUSTOM row. Entry 0 is not sent.
					for(int i = 0; i < 7; i++){
						PlayController.setGraphicsEQ(i, App.ge_setting[App.GE_CUSTOM][i + 1]);
					}
				}
			}
		}
	}
	/**
	 * Reapplies the current preset without toggling. It does nothing when unplugged or when the
	 * effect is off.
	 */
	public static void setGraphicsEQ() {
		if (App.isPlugged) {
			if(App.isDolbyEffect){
				PlayController.setDolbyModuleEnabled(App.isDolbyEffect);
				PlayController.setGraphicsEQPreset(App.dolby_st);
				if(App.dolby_st == App.DS_CUSTOM){
					PlayController.setGraphicsEQPreset(App.dolby_st);
					for(int i = 0; i < 7; i++){
						PlayController.setGraphicsEQ(i, App.ge_setting[App.GE_CUSTOM][i + 1]);
					}
				}
			}
		}
	}


	/**
	 * Unless the info view is shown, fades the header and footer in or out together and flips
	 * App.isViewPanel to match.
	 */
	public static void onIcon(View v, BaseListActivity activity) {
		RelativeLayout rh = (RelativeLayout)activity.findViewById(R.id.NowPlayingLayoutTop);
        RelativeLayout rf = (RelativeLayout)activity.findViewById(R.id.NowPlayingLayoutFooter);
        if(!App.isViewInfo){
			if(App.isViewPanel){
				rh.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.fade_out));
				rf.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.fade_out));
				rh.setVisibility(View.INVISIBLE);
	        	rf.setVisibility(View.INVISIBLE);
	        }
	        else{
	        	rh.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.fade_in));
	        	rf.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.fade_in));
	        	rh.setVisibility(View.VISIBLE);
	        	rf.setVisibility(View.VISIBLE);
	        }
	        rh.startLayoutAnimation();
	        rf.startLayoutAnimation();
	        App.isViewPanel = !App.isViewPanel?true:false;
        }
	}

	/**
	 * Dolby ボタンの表示実装
	 * @param v
	 */
	public static void onDolby(View v){
		if( !App.isPlugged ){
			hd.post(new Runnable() {
				@Override
				public void run() {
					try{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(base_list_activity);
						alertDialogBuilder.setMessage(NowPlaying.base_list_activity.getString(R.string.error_msg01_earphone));
						alertDialogBuilder.setPositiveButton(NowPlaying.base_list_activity.getString(R.string.label_yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {;}
						});
						alertDialogBuilder.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}catch(Exception e){e.printStackTrace();}
				}
			});
			App.isDolbyEffect = false;

		} else {
			try{
				App.isDolbyEffect = App.isDolbyEffect ? false : true;
		        SaveData.save();
	            NowPlaying.setDolby(v);
			}catch(Exception e){;}
		}
	}

	/**
	 * Dolby効果のセット
	 * @param v
	 */
	public static void setDolby(View v){
		ImageButton ib = (ImageButton)v;
		DolbySettingActivity.setAllDolbySettings(App.dolby_st, App.dolby_st);
		setDolbyImage(ib);
	}

	/**
	 * In footer-change mode the selector row is chosen by App.dolby_st, and the selected state
	 * shows on or off. Otherwise the bitmap column is 1 for on and 0 for off.
	 */
	public static void setDolbyImage(ImageButton ib) {
		if( null != ib ){
			if(App.isDolbyEffect){
		        if(App.MODE_NOWPLAYING_FOOTER_CHANGE){
		        	ib.setImageResource(dolby_button_selectors[App.dolby_st]);
		        	ib.setSelected(true);
		        }else{
		        	ib.setImageBitmap(img_btn_dolby[App.dolby_st][1]);
		        }
			}else{
		        if(App.MODE_NOWPLAYING_FOOTER_CHANGE){
		        	ib.setImageResource(dolby_button_selectors[App.dolby_st]);
		        	ib.setSelected(false);
		        }else{
		        	ib.setImageBitmap(img_btn_dolby[App.dolby_st][0]);
		        }
			}
			ib.invalidate();
		}
	}

	/**
	 * バナーのサイトを開く
	 * @param v
	 */
	public static void onWeb(View v){
        // Opens App.BANNER_SITE_URL with an ACTION_VIEW intent from the current activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( App.BANNER_SITE_URL ));
        base_list_activity.startActivity(intent);
	}


	/**
	 * Repeat-all (1) means there is never a last track. For example, in a list of 5 at index 4,
	 * repeat 0 gives true and repeat 1 gives false.
	 */
	public static boolean isLastMusic(){
		return App.current_index == App.currentMediaList.play_items.size() - 1 && App.repeat_st != 1;
	}

	public static void setPlayPauseButtonImage(boolean set_play, ImageButton playpause_ib){
		if(set_play){
			// The selector drawables handle the pressed state themselves, so only the play or
			// pause resource is set.
			playpause_ib.setImageResource(R.drawable.selector_play);
		}else{
			playpause_ib.setImageResource(R.drawable.selector_pause);
		}
	}

	/**
	 * Broadcastを受け取った時の処理
	 */
	static class DolbyPlayerReceiver extends BroadcastReceiver {
		private MainActivity main_activity;
		private Handler handle = new Handler();

		public void setActivity(MainActivity a){
			main_activity = a;
		}
	    @Override
	    public void onReceive(Context context, Intent intent){
	      try {
	    	boolean isHpStateChange = false;
	        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
		        int state = intent.getIntExtra("state", 0);
		        // The headset broadcast's "state" extra counts as plugged when it is above 0.
		        App.isHpPlugged = (state > 0) ? true : false;
		        Log.i("LK", "ヘッドセット状態" + App.isHpPlugged + " dolby=" + App.isDolbyEffect);
		        isHpStateChange = true;

	        } else
	    	 if (intent.getAction().equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
	        	int BtHpState = intent.getIntExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, 0);
		        // Only STATE_CONNECTED counts as plugged. The connecting and disconnecting states
		        // count as unplugged.
		        App.isBtPlugged = (BtHpState == android.bluetooth.BluetoothProfile.STATE_CONNECTED) ? true : false;
	            Log.i("LK", "A Bluetooth device state is changed: " +
	                (BtHpState == android.bluetooth.BluetoothProfile.STATE_CONNECTED ? "CONNECTED" :
	                 BtHpState == android.bluetooth.BluetoothProfile.STATE_CONNECTING ? "CONNECTING" :
	                 BtHpState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED ? "DISCONNECTED" :
	                 BtHpState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTING ? "DISCONNECTING" :
	                 "Unknown"));
		        isHpStateChange = true;

	        } else
	        if(intent.getAction().equals("Player Controler Service")) {
	            // This action only reschedules the bound service. It does not change the plugged
	            // state.
	            if(NowPlaying.service != null) {
	        		service.schedule(1000);
	        	}
	        }

	        if( isHpStateChange){

		        App.isPlugged = ( (App.isHpPlugged || App.isBtPlugged || App.ignoreHpState) ? true : false );
		        Log.i("LK", "HpPlugged:" + App.isHpPlugged + " BtPlugged:" + App.isBtPlugged);

			        if( !App.isPlugged ){
			        	if(App.isDolbyEffect){
			        		App.isDolbyEffect = false;
			        		PlayController.setDolbyModuleEnabled(App.isDolbyEffect);

							// 保存する
							SaveData.save();

							// 即時に元に戻す
							if( null != base_list_activity ) {
								ImageButton ib = (ImageButton)base_list_activity.findViewById(R.id.btn_dolby_nowplaying);
								if( null != ib ){
									NowPlaying.setDolby(ib);
								}
							}
							Utility.viewWarningDialog(main_activity,
			        								  main_activity.getString(R.string.error_msg01_earphone),
			        								  main_activity.getString(R.string.label_ok));
						}
			        	// Pauses whenever no output is left, whether or not the effect was on.
			        	NowPlaying.onPause(base_list_activity);
			        	DolbyPlayerService.setNowplayingButtonAllOff();
					}
	        	}
	        	// Set after the first broadcast of any action.
	        	if( !App.isInitHeadset ) {
		        	App.isInitHeadset = true;
		        }

	      } catch(Exception e) {
	    	  ;
	      }
	    }
	}

	/**
	 * バックグラウンドで動作するサービスのためのコネクタ
	 */
	static class DolbyServiceConnection implements ServiceConnection{
	    @Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
	        // Stores the bound service and starts its schedule with 1000. setServiceSchedule and
	        // the receiver repeat that call later.
	        service = ((DolbyPlayerService.DolbyPlayerBinder)binder).getService();
	        service.schedule(1000);
	    }
	    @Override
		public void onServiceDisconnected(ComponentName className){
	        // Cleared so that setServiceSchedule and the receiver skip scheduling until the
	        // service reconnects.
	        service = null;
	    }
	}
}
