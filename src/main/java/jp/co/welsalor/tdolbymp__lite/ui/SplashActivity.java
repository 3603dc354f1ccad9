/*
 * Shows a launch screen while preparing app-wide state kept in static fields of App, then opens
 * MainActivity. onCreate runs on the main thread: it measures the display, derives scale factors,
 * reads audio stream limits, loads saved data and shows a scaled splash image. It then starts a
 * background thread running run() and posts splashHandler to run one second later. run() decodes
 * the UI bitmaps into App fields and reports through the volatile init_st whether checkImage found
 * them all. splashHandler initializes media data, waits for init_st to leave 0, then either
 * launches MainActivity and finishes or shows an initialization error dialog; recyle is a static
 * counterpart that releases the checked bitmaps.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.Image;
import com.zalsalin.sound.player__lite.util.Utility;

import jp.co.welsalor.tdolbymp__lite.R;

/**
 * Implements Runnable so the activity itself can be handed to a Thread as the body of the
 * background bitmap loader in run().
 */
public class SplashActivity extends Activity implements Runnable {

	private ProgressDialog		progressDialog;
	/**
	 * Static reference to the splash activity, read by splashHandler and passed to every error
	 * dialog; each onCreate overwrites it.
	 */
	public  static Activity 	instance;
	/**
	 * Kept after inflation so onDestroy can hand the same view to MainActivity.cleanupView.
	 */
	private View 				splashView;
	/**
	 * Loader status shared between threads: 0 while run() is working, 1 when every checked bitmap
	 * loaded, -1 when checkImage found a null. It is volatile because run() writes it on the
	 * background thread and splashHandler re-reads it in a tight loop on the main thread; without
	 * volatile that loop is not guaranteed to ever see the new value.
	 */
	private volatile int 		init_st;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the try block so the catch handler's error dialog has an activity reference
        // even if the very first step throws.
        SplashActivity.instance = this;
        init_st = 0;
    	try{
	    	//clear memory
	    	if (Runtime.getRuntime().freeMemory() < 10 * 1024 * 1024) {
	    		System.gc();
	    		try {
	    			Thread.sleep(30);
	    		} catch (Exception e) {}
	    	}
	    	ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			ActivityManager acm = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			acm.getMemoryInfo(info);
	    	App.setPackageName();	
	    	
	    	instance = this;
	    	
	    	//SaveData
			if(!SaveData.init(this))//SharedPreferences get
				SaveData.initSave(this);//new
						
			//Disp
			WindowManager windowmanager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			Display disp = windowmanager.getDefaultDisplay();
			// The shorter display side always becomes App.width and the longer App.height, so
			// scaling does not depend on orientation: a 1920x1080 landscape display gives width
			// 1080 and height 1920.
			App.width = (disp.getWidth() < disp.getHeight())? disp.getWidth():disp.getHeight();
			App.height = (disp.getWidth() < disp.getHeight())? disp.getHeight():disp.getWidth();
			Log.d("LK","Display width = " + App.width + " Height = " + App.height);
			DisplayMetrics  m = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(m);
			App.scaled_density = m.scaledDensity;
			App.width_pixels = m.widthPixels;
			App.height_pixels = m.heightPixels;
			App.density = m.density;

			// Scale factors are the display sides divided by fixed constants; a 1080x1920 display
			// gives swidth 1080/720 = 1.5 and sheight 1920/1205 ≈ 1.593.
			App.swidth = App.width / 720.0f;
			App.sheight = App.height / 1205.0f;
			// Compares width/height against 45/74 without division. For 1080x1920, 1080*74 = 79920
			// is not greater than 1920*45 = 86400, so dm_swidth = swidth = 1.5; for 1200x1920,
			// 88800 > 86400, so the wider screen uses the height-based sheight ≈ 1.593 instead.
			if (App.width * 74 > App.height * 45) {
				App.dm_swidth = App.sheight;
			}
			else {
				App.dm_swidth = App.swidth;
			}
			// A quarter of the width scale; with swidth 1.5 this gives 0.375.
			App.tabSize = App.swidth/4.0f;
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    	// Both maxima are stored as floats so the two ratios below use floating-point
	    	// division; for example a music maximum of 15 and a ring maximum of 7 give volume_rate
	    	// ≈ 0.467 and volume_rate2 ≈ 2.143.
	    	float mmax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    	float rmax = am.getStreamMaxVolume(AudioManager.STREAM_RING);
	    	App.volume_rate = rmax/mmax;
	    	App.volume_rate2 = mmax/rmax;
	    	App.isBtPlugged = am.isBluetoothA2dpOn();
	    	// isHpPlugged and ignoreHpState are not assigned here, so isPlugged combines the fresh
	    	// Bluetooth A2DP state with whatever values App already holds for the other two.
	    	App.isPlugged   = App.isHpPlugged || App.isBtPlugged || App.ignoreHpState;
	    	
			// The platform's large notification icon size is read here, before the loader thread
			// starts, because run() uses these two values to scale img_notif_base.
			App.noitfWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
			App.noitfHeight = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
			
			final LayoutInflater _inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			splashView = _inflater.inflate(R.layout.splash, null);
			
			ImageView iv = (ImageView)splashView.findViewById(R.id.splash_bg_id);
			// The splash bitmap is scaled by swidth, and the layout params are set to the bitmap's
			// own pixel size so the ImageView shows it at exactly that size.
			Bitmap iwb = Image.createScaledImage(getResources(), R.drawable.splash_lite, App.swidth);
			RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(iwb.getWidth(), iwb.getHeight());
			iv.setLayoutParams(rll);
			iv.setImageBitmap(iwb);
	 	    setContentView(splashView);
	 	   try {
	 		  // Pauses the main thread 500 ms; an interruption is ignored and the start of the
	 		  // loader and the handler is simply delayed by that time.
	 		  Thread.sleep(500);
	 	   }catch(Exception e) {
	 		   
	 	   }

	    	// The Handler is created on the main thread, so splashHandler later runs on the main
	    	// thread, where it may start activities and show dialogs.
	    	Handler hdl = new Handler();
	    	// The loader starts only after every App size and scale field above is set, because
	    	// run() reads width, height, swidth, dm_swidth and the notification icon size when
	    	// scaling bitmaps.
	    	Thread  th  = new Thread(this);
	    	th.start();
	    	// splashHandler runs no earlier than 1000 ms after this call, giving the loader thread
	    	// a head start before the wait on init_st begins.
	    	hdl.postDelayed(new splashHandler(), 1000);
    	} catch(Throwable e) {
    		Log.e("LK", Log.getStackTraceString(e));
    		if(progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		Utility.viewInitErrorDialog(instance, getString(R.string.error_msg04_init), getString(R.string.label_ok));
    	
    	}
    }   

    /**
     * Main-thread continuation of startup posted from onCreate. Its order matters: media data must
     * be initialized and checked before waiting on the loader, and MainActivity is started only
     * after both have succeeded.
     */
    class splashHandler implements Runnable {
    	public void run() {
    		try {
	    		// Runs on the main thread, alongside the background bitmap loader.
	    		PMediaAlbum.initThumbnail(getResources());
		       	App.Initialize(instance, instance.getContentResolver());
		   
		    	// A null media list after App.Initialize is treated as failed initialization; the
		    	// error dialog is shown and the early return skips finish(), so the splash
		    	// activity remains behind the dialog.
		    	if(App.currentMediaList == null){
					Utility.viewInitErrorDialog(
							instance,
							instance.getString(R.string.error_msg04_init),
							instance.getString(R.string.label_ok));
					return;
		    	} else {
		    	   // wait until the image loading thread has finished
		    	   while(init_st != -1 && init_st != 1);
		    	   // -1 means checkImage found at least one missing bitmap; this path also returns
		    	   // before finish().
		    	   if(init_st == -1) {
		    		   Utility.viewInitErrorDialog(
		   					instance,
		   					instance.getString(R.string.error_msg04_init),
		   					instance.getString(R.string.label_ok));
		    		   return;
		    	   }
		    	   else {
		    		   if(progressDialog != null){
				    		progressDialog.dismiss();
				    		progressDialog = null;
			    		}
		    		   
		    		// Opens MainActivity only after both media initialization and bitmap loading
		    		// succeeded.
		    		Intent intent = new Intent(getApplication(), MainActivity.class);
		    		startActivity(intent);
		    	   }
		    	}
	    	} catch (Throwable e) {
	    		Log.i("LK",Log.getStackTraceString(e));
	    	}
	    	
	    	// Reached after a successful launch of MainActivity or after a caught Throwable, but
	    	// not after the two error-dialog returns.
	    	finish();
	    	System.gc();
    	}
    }
	
    public void onResume() {
    	super.onResume();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// splashView is still null if onCreate threw before inflation, so in that case cleanupView
    	// receives null.
    	MainActivity.cleanupView(splashView);
    }
    
	/**
	 * Background body started from onCreate. It decodes every UI bitmap into static App fields,
	 * then validates them with checkImage and publishes the outcome in init_st, which
	 * splashHandler is waiting on. Each call to Image.createScaledImage either scales by a factor
	 * or fits explicit width and height; a null result is what checkImage detects.
	 */
	public void run() {
		// The large thumbnail is a square App.width by App.width, for example 1080x1080 on a
		// 1080x1920 display.
		App.current_image = Image.createScaledImage(getResources(), R.drawable.al_thmb_big,App.width,App.width);
		// Sized to the platform large notification icon dimensions read in onCreate; this bitmap
		// is not part of checkImage or recyle.
		App.img_notif_base = Image.createScaledImage(getResources(), R.drawable.icon, App.noitfWidth, App.noitfHeight);
		Log.d("LK","App.img_eq_bg st" + App.swidth);
		// Stretched to the full display size in portrait terms, shorter side by longer side.
		App.img_eq_bg = Image.createScaledImage(getResources(), R.drawable.eq_bg,App.width,App.height);
		if (App.img_eq_bg != null) {
			Log.d("LK","App.img_eq_bg=" + App.img_eq_bg.getWidth() + " h=" + App.img_eq_bg.getHeight());
		}
		
		// Footer, list title, navigation and player control images scale by swidth, which follows
		// screen width only.
		App.img_footer_al_off = Image.createScaledImage(getResources(), R.drawable.footer_al_off,App.swidth);
		App.img_footer_al_on = Image.createScaledImage(getResources(), R.drawable.footer_al_on,App.swidth);
		App.img_footer_ar_off = Image.createScaledImage(getResources(), R.drawable.footer_ar_off,App.swidth);
		App.img_footer_ar_on = Image.createScaledImage(getResources(), R.drawable.footer_ar_on,App.swidth);
		App.img_footer_song_off = Image.createScaledImage(getResources(), R.drawable.footer_song_off,App.swidth);
		App.img_footer_song_on = Image.createScaledImage(getResources(), R.drawable.footer_song_on,App.swidth);
		App.img_footer_db_off = Image.createScaledImage(getResources(), R.drawable.footer_db_off,App.swidth);
		App.img_footer_db_on = Image.createScaledImage(getResources(), R.drawable.footer_db_on,App.swidth);
			
		App.img_artist_title = Image.createScaledImage(getResources(), R.drawable.title_artistlist,App.swidth);
		App.img_album_title = Image.createScaledImage(getResources(), R.drawable.title_albumlist,App.swidth);
		App.img_music_title = Image.createScaledImage(getResources(), R.drawable.title_songlist,App.swidth);
		
		App.img_now_playing_on = Image.createScaledImage(getResources(), R.drawable.nowplaying_on,App.swidth);
		App.img_now_playing_off = Image.createScaledImage(getResources(), R.drawable.nowplaying_off,App.swidth);
		App.img_back_on = Image.createScaledImage(getResources(), R.drawable.back_on,App.swidth);
		App.img_back_off = Image.createScaledImage(getResources(), R.drawable.back_off,App.swidth);
		
		// Index 0 holds the bitmap decoded from the off drawable and index 1 the one from the on
		// drawable.
		App.bmp_shuffle[0] = Image.createScaledImage(getResources(), R.drawable.play_shffule_off,App.swidth);
		App.bmp_shuffle[1] = Image.createScaledImage(getResources(), R.drawable.play_shffule_on,App.swidth);
		App.img_repeat_off = Image.createScaledImage(getResources(), R.drawable.play_btn_repeatoff,App.swidth);
		App.img_repeat_all = Image.createScaledImage(getResources(), R.drawable.play_btn_repeatall,App.swidth);
		App.img_repeat_one = Image.createScaledImage(getResources(), R.drawable.play_btn_repeatone,App.swidth);
		
		// These images and the equalizer set below scale by dm_swidth, so on screens wider than
		// the 45:74 ratio they follow the height-based factor instead.
		App.img_db_off = Image.createScaledImage(getResources(), R.drawable.db_off,App.dm_swidth);
		App.img_db_on = Image.createScaledImage(getResources(), R.drawable.db_on,App.dm_swidth);
		
		App.img_help_off = Image.createScaledImage(getResources(), R.drawable.help_off,App.swidth);
		App.img_help_on = Image.createScaledImage(getResources(), R.drawable.help_on,App.swidth);
		
		App.img_eq_btn_off_balanced = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_balanced,App.dm_swidth);
		App.img_eq_btn_off_clear = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_clear,App.dm_swidth);
		App.img_eq_btn_off_custom = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_custom,App.dm_swidth);
		App.img_eq_btn_off_flat = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_flat,App.dm_swidth);
		App.img_eq_btn_off_heavy = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_heavy,App.dm_swidth);
		App.img_eq_btn_off_mild = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_mild,App.dm_swidth);
		App.img_eq_btn_off_save = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_save,App.dm_swidth);
		App.img_eq_btn_off_wide = Image.createScaledImage(getResources(), R.drawable.eq_btn_off_wide,App.dm_swidth);
		
		App.img_eq_btn_on_balanced = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_balanced,App.dm_swidth);
		App.img_eq_btn_on_clear = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_clear,App.dm_swidth);
		App.img_eq_btn_on_custom = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_custom,App.dm_swidth);
		App.img_eq_btn_on_flat = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_flat,App.dm_swidth);
		App.img_eq_btn_on_heavy = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_heavy,App.dm_swidth);
		App.img_eq_btn_on_mild = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_mild,App.dm_swidth);
		App.img_eq_btn_on_save = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_save,App.dm_swidth);
		App.img_eq_btn_on_wide = Image.createScaledImage(getResources(), R.drawable.eq_btn_on_wide,App.dm_swidth);
		
		App.img_label_eq = Image.createScaledImage(getResources(), R.drawable.eq_title_geq,App.dm_swidth);
		App.img_label_ms = Image.createScaledImage(getResources(), R.drawable.eq_title_ms,App.dm_swidth);
		App.img_label_nb = Image.createScaledImage(getResources(), R.drawable.eq_title_nb,App.dm_swidth);
		App.img_eq_swich_lane_ms = Image.createScaledImage(getResources(), R.drawable.eq_swich_lane_ms,App.dm_swidth);
		App.img_eq_swich_lane = Image.createScaledImage(getResources(), R.drawable.eq_swich_lane,App.dm_swidth);
		App.img_50 = Image.createScaledImage(getResources(), R.drawable.lbl_hz50,App.dm_swidth);
		App.img_150 = Image.createScaledImage(getResources(), R.drawable.lbl_hz150,App.dm_swidth);
		App.img_350 = Image.createScaledImage(getResources(), R.drawable.lbl_hz350,App.dm_swidth);
		App.img_700 = Image.createScaledImage(getResources(), R.drawable.lbl_hz700,App.dm_swidth);
		App.img_1800 = Image.createScaledImage(getResources(), R.drawable.lbl_hz1800,App.dm_swidth);
		App.img_3500 = Image.createScaledImage(getResources(), R.drawable.lbl_hz3500,App.dm_swidth);
		App.img_7000 = Image.createScaledImage(getResources(), R.drawable.lbl_hz7000,App.dm_swidth);
		App.img_lbl_effect_param = Image.createScaledImage(getResources(), R.drawable.lbl_effect_param,App.dm_swidth);
		
		App.img_eq_lane = Image.createScaledImage(getResources(), R.drawable.eq_lane,App.dm_swidth);
		// Decodes the same drawable as img_eq_swich_lane into a separate field; both fields are
		// checked and recycled independently.
		App.img_eq_switch_lane = Image.createScaledImage(getResources(), R.drawable.eq_swich_lane,App.dm_swidth);
		App.img_eq_switch = Image.createScaledImage(getResources(), R.drawable.eq_switch,App.dm_swidth);
		App.img_eq_switch_ms = Image.createScaledImage(getResources(), R.drawable.eq_switch_ms,App.dm_swidth);
		App.img_eq_slider_off = Image.createScaledImage(getResources(), R.drawable.eq_slider_off,App.dm_swidth);
		App.img_eq_slider_on = Image.createScaledImage(getResources(), R.drawable.eq_slider_on,App.dm_swidth);
		
		App.img_ms0_off = Image.createScaledImage(getResources(), R.drawable.eq_ms0_off,App.dm_swidth);
		App.img_ms1_off = Image.createScaledImage(getResources(), R.drawable.eq_ms1_off,App.dm_swidth);
		App.img_ms2_off = Image.createScaledImage(getResources(), R.drawable.eq_ms2_off,App.dm_swidth);
		App.img_ms3_off = Image.createScaledImage(getResources(), R.drawable.eq_ms3_off,App.dm_swidth);
		App.img_ms0_on = Image.createScaledImage(getResources(), R.drawable.eq_ms0_on,App.dm_swidth);
		App.img_ms1_on = Image.createScaledImage(getResources(), R.drawable.eq_ms1_on,App.dm_swidth);
		App.img_ms2_on = Image.createScaledImage(getResources(), R.drawable.eq_ms2_on,App.dm_swidth);
		App.img_ms3_on = Image.createScaledImage(getResources(), R.drawable.eq_ms3_on,App.dm_swidth);
		
		App.img_nb_off = Image.createScaledImage(getResources(), R.drawable.eq_nb_off,App.dm_swidth);
		App.img_nb1_off = Image.createScaledImage(getResources(), R.drawable.eq_nb1_off,App.dm_swidth);
		App.img_nb2_off = Image.createScaledImage(getResources(), R.drawable.eq_nb2_off,App.dm_swidth);
		App.img_nb3_off = Image.createScaledImage(getResources(), R.drawable.eq_nb3_off,App.dm_swidth);
		App.img_nb4_off = Image.createScaledImage(getResources(), R.drawable.eq_nb4_off,App.dm_swidth);
		App.img_nb1_on = Image.createScaledImage(getResources(), R.drawable.eq_nb1_on,App.dm_swidth);
		App.img_nb2_on = Image.createScaledImage(getResources(), R.drawable.eq_nb2_on,App.dm_swidth);
		App.img_nb3_on = Image.createScaledImage(getResources(), R.drawable.eq_nb3_on,App.dm_swidth);
		App.img_nb4_on = Image.createScaledImage(getResources(), R.drawable.eq_nb4_on,App.dm_swidth);
		
		App.img_eq_help_dolby = Image.createScaledImage(getResources(), R.drawable.eq_help_dolby,App.dm_swidth);
		App.img_eq_help_preset = Image.createScaledImage(getResources(), R.drawable.eq_help_preset,App.dm_swidth);
		App.img_eq_help_eq = Image.createScaledImage(getResources(), R.drawable.eq_help_eq,App.dm_swidth);
		App.img_eq_help_ms = Image.createScaledImage(getResources(), R.drawable.eq_help_ms,App.dm_swidth);
		App.img_eq_help2 = Image.createScaledImage(getResources(), R.drawable.eq_help2,App.dm_swidth);
		
		// Menu images load with dm_swidth but are neither checked by checkImage nor released by
		// recyle.
		App.img_menu_version = Image.createScaledImage(getResources(), R.drawable.menu_ver,App.dm_swidth);
		App.img_menu_help = Image.createScaledImage(getResources(), R.drawable.menu_help,App.dm_swidth);
		App.img_menu_end = Image.createScaledImage(getResources(), R.drawable.menu_end,App.dm_swidth);
		App.img_menu_line = Image.createScaledImage(getResources(), R.drawable.menu_line,App.dm_swidth);

		App.img_play_c_fow_off = Image.createScaledImage(getResources(), R.drawable.play_c_fow_off,App.swidth);
		App.img_play_c_fow_on =Image.createScaledImage(getResources(), R.drawable.play_c_fow_on,App.swidth);
		App.img_play_c_off = Image.createScaledImage(getResources(), R.drawable.play_c_off,App.swidth);
		App.img_play_c_on = Image.createScaledImage(getResources(), R.drawable.play_c_on,App.swidth);
		App.img_play_c_pause_off = Image.createScaledImage(getResources(), R.drawable.play_c_pause_off,App.swidth);
		App.img_play_c_pause_on = Image.createScaledImage(getResources(), R.drawable.play_c_pause_on,App.swidth);
		App.img_play_c_rew_off = Image.createScaledImage(getResources(), R.drawable.play_c_rew_off,App.swidth);
		App.img_play_c_rew_on = Image.createScaledImage(getResources(), R.drawable.play_c_rew_on,App.swidth);
		App.img_play_db_balanced_off = Image.createScaledImage(getResources(), R.drawable.play_db_balanced_off,App.swidth);
		App.img_play_db_balanced_on = Image.createScaledImage(getResources(), R.drawable.play_db_balanced_on,App.swidth);
		App.img_play_db_clear_off = Image.createScaledImage(getResources(), R.drawable.play_db_clear_off,App.swidth);
		App.img_play_db_clear_on = Image.createScaledImage(getResources(), R.drawable.play_db_clear_on,App.swidth);
		App.img_play_db_custom_off = Image.createScaledImage(getResources(), R.drawable.play_db_custom_off,App.swidth);
		App.img_play_db_custom_on = Image.createScaledImage(getResources(), R.drawable.play_db_custom_on,App.swidth);
		App.img_play_db_flat_off = Image.createScaledImage(getResources(), R.drawable.play_db_flat_off,App.swidth);
		App.img_play_db_flat_on = Image.createScaledImage(getResources(), R.drawable.play_db_flat_on,App.swidth);
		App.img_play_db_heavy_off = Image.createScaledImage(getResources(), R.drawable.play_db_heavy_off,App.swidth);
		App.img_play_db_heavy_on = Image.createScaledImage(getResources(), R.drawable.play_db_heavy_on,App.swidth);
		App.img_play_db_mild_off = Image.createScaledImage(getResources(), R.drawable.play_db_mild_off,App.swidth);
		App.img_play_db_mild_on = Image.createScaledImage(getResources(), R.drawable.play_db_mild_on,App.swidth);
		App.img_play_db_off_off = Image.createScaledImage(getResources(), R.drawable.play_db_off_off,App.swidth);
		App.img_play_db_off_on = Image.createScaledImage(getResources(), R.drawable.play_db_off_on,App.swidth);
		App.img_play_db_wide_off = Image.createScaledImage(getResources(), R.drawable.play_db_wide_off,App.swidth);
		App.img_play_db_wide_on = Image.createScaledImage(getResources(), R.drawable.play_db_wide_on,App.swidth);

		// Publishing init_st is the last step, so by the time splashHandler sees 1 every bitmap
		// assigned above is already stored.
		if (checkImage() == false) {
			init_st = -1;
		} else {
			// The banner is loaded only after the check passes and is not itself checked, so a
			// null banner still leads to init_st = 1.
			App.img_lite_banner = Image.createScaledImage(getResources(), R.drawable.lite_banner,App.swidth);
			init_st = 1;
		}
	}

	/**
	 * Releases, through Image.recycle, the same bitmaps that checkImage requires, leaving
	 * img_notif_base, the menu images and the banner untouched. It is static and works only on App
	 * fields, so it can be called without a splash instance; the App fields keep their references
	 * after this call.
	 */
	public static void recyle() {
		Image.recycle(App.current_image);
		Image.recycle(App.img_footer_al_off);
		Image.recycle(App.img_footer_al_on);
		Image.recycle(App.img_footer_ar_off);
		Image.recycle(App.img_footer_ar_on);
		Image.recycle(App.img_footer_song_off);
		Image.recycle(App.img_footer_song_on);
		Image.recycle(App.img_footer_db_off);
		Image.recycle(App.img_footer_db_on);
		Image.recycle(App.img_artist_title);
		Image.recycle(App.img_album_title);
		Image.recycle(App.img_music_title);
		Image.recycle(App.img_now_playing_on);
		Image.recycle(App.img_now_playing_off);
		Image.recycle(App.img_back_on);
		Image.recycle(App.img_back_off);
		Image.recycle(App.bmp_shuffle[0]);
		Image.recycle(App.bmp_shuffle[1]);
		Image.recycle(App.img_repeat_off);
		Image.recycle(App.img_repeat_all);
		Image.recycle(App.img_repeat_one);
		Image.recycle(App.img_db_off);
		Image.recycle(App.img_db_on);
		Image.recycle(App.img_help_off);
		Image.recycle(App.img_help_on);
		Image.recycle(App.img_eq_bg);
		Image.recycle(App.img_eq_btn_off_balanced);
		Image.recycle(App.img_eq_btn_off_clear);
		Image.recycle(App.img_eq_btn_off_custom);
		Image.recycle(App.img_eq_btn_off_flat);
		Image.recycle(App.img_eq_btn_off_heavy);
		Image.recycle(App.img_eq_btn_off_mild);
		Image.recycle(App.img_eq_btn_off_save);
		Image.recycle(App.img_eq_btn_off_wide);
		Image.recycle(App.img_eq_btn_on_balanced);
		Image.recycle(App.img_eq_btn_on_clear);
		Image.recycle(App.img_eq_btn_on_custom);
		Image.recycle(App.img_eq_btn_on_flat);
		Image.recycle(App.img_eq_btn_on_heavy);
		Image.recycle(App.img_eq_btn_on_mild);
		Image.recycle(App.img_eq_btn_on_save);
		Image.recycle(App.img_eq_btn_on_wide);
		Image.recycle(App.img_label_eq);
        Image.recycle(App.img_label_ms);
        Image.recycle(App.img_label_nb);
        Image.recycle(App.img_eq_swich_lane_ms);
        Image.recycle(App.img_eq_swich_lane);
        Image.recycle(App.img_50);
        Image.recycle(App.img_150);
        Image.recycle(App.img_350);
        Image.recycle(App.img_700);
        Image.recycle(App.img_1800);
        Image.recycle(App.img_3500);
        Image.recycle(App.img_7000);
		Image.recycle(App.img_lbl_effect_param);
		Image.recycle(App.img_eq_lane);
		Image.recycle(App.img_eq_switch_lane);
		Image.recycle(App.img_eq_switch);
		Image.recycle(App.img_eq_switch_ms);
		Image.recycle(App.img_eq_slider_off);
		Image.recycle(App.img_eq_slider_on);
		Image.recycle(App.img_ms0_off);
		Image.recycle(App.img_ms1_off);
		Image.recycle(App.img_ms2_off);
		Image.recycle(App.img_ms3_off);
		Image.recycle(App.img_ms0_on);
		Image.recycle(App.img_ms1_on);
		Image.recycle(App.img_ms2_on);
		Image.recycle(App.img_ms3_on);
		Image.recycle(App.img_nb_off);
		Image.recycle(App.img_nb1_off);
		Image.recycle(App.img_nb2_off);
		Image.recycle(App.img_nb3_off);
		Image.recycle(App.img_nb4_off);
		Image.recycle(App.img_nb1_on);
		Image.recycle(App.img_nb2_on);
		Image.recycle(App.img_nb3_on);
		Image.recycle(App.img_nb4_on);
		Image.recycle(App.img_eq_help_dolby);
		Image.recycle(App.img_eq_help_preset);
		Image.recycle(App.img_eq_help_eq);
		Image.recycle(App.img_eq_help_ms);
		Image.recycle(App.img_eq_help2);
		Image.recycle(App.img_play_c_fow_off);
		Image.recycle(App.img_play_c_fow_on);
		Image.recycle(App.img_play_c_off);
		Image.recycle(App.img_play_c_on);
		Image.recycle(App.img_play_c_pause_off);
		Image.recycle(App.img_play_c_pause_on);
		Image.recycle(App.img_play_c_rew_off);
		Image.recycle(App.img_play_c_rew_on);
		Image.recycle(App.img_play_db_balanced_off);
		Image.recycle(App.img_play_db_balanced_on);
		Image.recycle(App.img_play_db_clear_off);
		Image.recycle(App.img_play_db_clear_on);
		Image.recycle(App.img_play_db_custom_off);
		Image.recycle(App.img_play_db_custom_on);
		Image.recycle(App.img_play_db_flat_off);
		Image.recycle(App.img_play_db_flat_on);
		Image.recycle(App.img_play_db_heavy_off);
		Image.recycle(App.img_play_db_heavy_on);
		Image.recycle(App.img_play_db_mild_off);
		Image.recycle(App.img_play_db_mild_on);
		Image.recycle(App.img_play_db_off_off);
		Image.recycle(App.img_play_db_off_on);
		Image.recycle(App.img_play_db_wide_off);
		Image.recycle(App.img_play_db_wide_on);
		// Requests a collection once all the bitmaps above have been handed to Image.recycle.
		System.gc();
	}

	/**
	 * Returns true only if every required App bitmap is non-null; the || chain stops at the first
	 * null, so a single failed decode makes the result false. run() uses this to choose between
	 * init_st values 1 and -1, and the list matches the bitmaps recyle releases.
	 */
	public static boolean checkImage() {

		return !(App.current_image == null || App.img_footer_al_off == null
				|| App.img_footer_al_on == null || App.img_footer_ar_off == null
				|| App.img_footer_ar_on == null
				|| App.img_footer_song_off == null
				|| App.img_footer_song_on == null
				|| App.img_footer_db_off == null
				|| App.img_footer_db_on == null
				|| App.img_artist_title == null
				|| App.img_album_title == null
				|| App.img_music_title == null
				|| App.img_now_playing_on == null
				|| App.img_now_playing_off == null || App.img_back_on == null
				|| App.img_back_off == null || App.bmp_shuffle[0] == null
				|| App.bmp_shuffle[1] == null
				|| App.img_repeat_off == null
				|| App.img_repeat_all == null
				|| App.img_repeat_one == null
				|| App.img_db_off == null
				|| App.img_db_on == null
				|| App.img_help_off == null
				|| App.img_help_on == null
				|| App.img_eq_bg == null
				|| App.img_eq_btn_off_balanced == null
				|| App.img_eq_btn_off_clear == null
				|| App.img_eq_btn_off_custom == null
				|| App.img_eq_btn_off_flat == null
				|| App.img_eq_btn_off_heavy == null
				|| App.img_eq_btn_off_mild == null
				|| App.img_eq_btn_off_save == null
				|| App.img_eq_btn_off_wide == null
				|| App.img_eq_btn_on_balanced == null
				|| App.img_eq_btn_on_clear == null
				|| App.img_eq_btn_on_custom == null
				|| App.img_eq_btn_on_flat == null
				|| App.img_eq_btn_on_heavy == null
				|| App.img_eq_btn_on_mild == null
				|| App.img_eq_btn_on_save == null
				|| App.img_eq_btn_on_wide == null
				|| App.img_label_eq == null
				|| App.img_label_ms == null
				|| App.img_label_nb == null
				|| App.img_eq_swich_lane_ms == null
				|| App.img_eq_swich_lane == null
				|| App.img_50 == null
				|| App.img_150 == null
				|| App.img_350 == null
				|| App.img_700 == null
				|| App.img_1800 == null
				|| App.img_3500 == null
				|| App.img_7000 == null
				|| App.img_lbl_effect_param == null
				|| App.img_eq_lane == null
				|| App.img_eq_switch_lane == null
				|| App.img_eq_switch == null
				|| App.img_eq_switch_ms == null
				|| App.img_eq_slider_off == null
				|| App.img_eq_slider_on == null
				|| App.img_ms0_off == null
				|| App.img_ms1_off == null
				|| App.img_ms2_off == null
				|| App.img_ms3_off == null
				|| App.img_ms0_on == null
				|| App.img_ms1_on == null
				|| App.img_ms2_on == null
				|| App.img_ms3_on == null
				|| App.img_nb_off == null
				|| App.img_nb1_off == null
				|| App.img_nb2_off == null
				|| App.img_nb3_off == null
				|| App.img_nb4_off == null
				|| App.img_nb1_on == null
				|| App.img_nb2_on == null
				|| App.img_nb3_on == null
				|| App.img_nb4_on == null
				|| App.img_eq_help_dolby == null
				|| App.img_eq_help_preset == null
				|| App.img_eq_help_eq == null
				|| App.img_eq_help_ms == null
				|| App.img_eq_help2 == null
				|| App.img_play_c_fow_off == null
				|| App.img_play_c_fow_on == null
				|| App.img_play_c_off == null
				|| App.img_play_c_on == null
				|| App.img_play_c_pause_off == null
				|| App.img_play_c_pause_on == null
				|| App.img_play_c_rew_off == null
				|| App.img_play_c_rew_on == null
				|| App.img_play_db_balanced_off == null
				|| App.img_play_db_balanced_on == null
				|| App.img_play_db_clear_off == null
				|| App.img_play_db_clear_on == null
				|| App.img_play_db_custom_off == null
				|| App.img_play_db_custom_on == null
				|| App.img_play_db_flat_off == null
				|| App.img_play_db_flat_on == null
				|| App.img_play_db_heavy_off == null
				|| App.img_play_db_heavy_on == null
				|| App.img_play_db_mild_off == null
				|| App.img_play_db_mild_on == null
				|| App.img_play_db_off_off == null
				|| App.img_play_db_off_on == null
				|| App.img_play_db_wide_off == null
				|| App.img_play_db_wide_on == null);
	}
}
