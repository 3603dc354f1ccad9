/*
 * Renders and drives a Dolby and equalizer settings screen on a SurfaceView. A background thread
 * repaints the whole screen from shared state, taking at least 30 ms per frame, while onTouch
 * edits that state. The state lives mostly in App (the ge_setting rows picked by App.dolby_st, and
 * the effect flag) and in this class's static flags and button states, so drawing and touch
 * handling meet only through those fields. ACTION_DOWN hit-tests the buttons, the seven band
 * sliders and the two four-position switches, and remembers which control was grabbed. ACTION_MOVE
 * drags that control within its range. ACTION_UP either commits snapped levels into the GE_SAVE
 * row and applies them through DolbySettingActivity.setAllDolbySettings, or acts on the header,
 * menu and help overlays, with presets, the save dialog and the Dolby toggle persisted through
 * SaveData.save.
 */
package com.zalsalin.sound.player__lite.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.util.Utility;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.DolbySettingActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;

/**
 * Serves as its own surface callback and draw-loop Runnable. The public constructor registers it
 * on its own holder and on the holder of the SurfaceView passed in, so either surface's lifecycle
 * reaches surfaceCreated and surfaceDestroyed.
 */
public class GraphicsView extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnTouchListener {
	/**
	 * Counts drawn frames; doDraw masks it so it wraps to 0 instead of going negative.
	 */
	public int frameCounter;
	/**
	 * Bound to the looper of the thread that constructs the view; used to start the draw thread
	 * and to show dialogs from touch and draw code.
	 */
	private Handler handler = new Handler();

	private SurfaceHolder holder;
	/**
	 * The holder the draw loop paints into; set from the holder given to the most recent
	 * surfaceCreated, and the loop idles while it is null.
	 */
	private SurfaceHolder drawHolder;
	private Thread drawThread;
	private Activity activity;
	/**
	 * onTouch does nothing and returns false unless this equals WAIT; since the field defaults to
	 * 0, touches are handled until something changes it.
	 */
	public int mode;
	/**
	 * Volatile so that the draw thread sees the stop request written by surfaceDestroyed and
	 * leaves its loop.
	 */
	public volatile boolean loop_flg;
	public final String screen_name="dolby";
	
	public static final int MOVE_SLIDE = 1;
	public static final int MOVE_RELEASE = 2;
	/**
	 * Last down or up position in view coordinates: raw screen X as is, and raw screen Y minus ey.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Height subtracted from raw touch Y; -1 means not yet measured, and doDraw measures it once
	 * after a frame. Being static, one measurement serves every instance.
	 */
	public static int ey=-1;
	
	
	/**
	 * Overlay flags are static and read by the draw thread each frame; the constructor resets both
	 * to false.
	 */
	public static boolean isHelp;
	public static boolean isMenu;
	
	public static final int WAIT = 0;
	
	
	
	
	/// ui parameter
	public static Bitmap bg;
	

	public static final int NOWPLAYING_OFFSET_Y = -10;
	public static final int MENU_OFFSET_Y = 50;
	public static final int HELP_PAGE_MAX = 2;
	
	public static int bst_menu=0; //0:off, 1:on
	public static int bst_back=0; //0:off, 1:on
	public static int bst_save=0; //0:off, 1:on
	/**
	 * While true, surfaceCreated delays the thread start by 500 ms, and each finished frame posts
	 * a footer-tab refresh; the posted code clears it.
	 */
	public static boolean isResumeRepaint=false;
	
	/**
	 * Static initializers copy the App bitmap references held when this class is first
	 * initialized; the constructor copies them again so the arrays follow App's bitmaps at
	 * construction time.
	 */
	private static Bitmap[] img_hz= {App.img_50,App.img_150,App.img_350,App.img_700,App.img_1800,App.img_3500,App.img_7000};
	public static Bitmap[] img_dolby= {App.img_db_off,App.img_db_on};
	public static Bitmap[] img_nowplaying= {App.img_now_playing_off, App.img_now_playing_on};
	public static Bitmap[] img_help= {App.img_help_off, App.img_help_on};
	public static Bitmap[] img_back= {App.img_back_off, App.img_back_on};
	public static Bitmap[] img_flat= {App.img_eq_btn_off_flat, App.img_eq_btn_on_flat};
	public static Bitmap[] img_balanced= {App.img_eq_btn_off_balanced, App.img_eq_btn_on_balanced};
	public static Bitmap[] img_wide= {App.img_eq_btn_off_wide, App.img_eq_btn_on_wide};
	public static Bitmap[] img_mild= {App.img_eq_btn_off_mild, App.img_eq_btn_on_mild};
	public static Bitmap[] img_heavy= {App.img_eq_btn_off_heavy, App.img_eq_btn_on_heavy};
	public static Bitmap[] img_clear= {App.img_eq_btn_off_clear, App.img_eq_btn_on_clear};
	public static Bitmap[] img_custom= {App.img_eq_btn_off_custom, App.img_eq_btn_on_custom};
	public static Bitmap[] img_save= {App.img_eq_btn_off_save, App.img_eq_btn_on_save};
	/**
	 * The first index is the button number (0 to 5 presets, 6 custom, 7 save) and the second is 0
	 * for off, 1 for on.
	 */
	public static Bitmap[][] img_btn= {img_flat, img_balanced, img_wide, img_mild, img_heavy, img_clear, img_custom, img_save};
	public static Bitmap[][] img_ms= {{App.img_ms0_off,App.img_ms0_on},
									  {App.img_ms1_off,App.img_ms1_on},
									  {App.img_ms2_off,App.img_ms2_on},
									  {App.img_ms3_off,App.img_ms3_on}
									};
	public static Bitmap[][] img_nb= {{App.img_nb1_off,App.img_nb1_on},
			  						  {App.img_nb2_off,App.img_nb2_on},
			  						  {App.img_nb3_off,App.img_nb3_on},
			  						  {App.img_nb4_off,App.img_nb4_on}
	};	
	/**
	 * Top-left x and y of the eight preset buttons, filled by the constructor and shared by doDraw
	 * and the ACTION_DOWN hit-test.
	 */
	public static int[][] btn_pos=new int[8][2];
	
	
	public static final int P_HEADER=10;	//画面上「・・・」からのマージン
	public static final int P_FOOTER=10;	//画面下「・・・」からのマージン
	public static final int P_SP=18;
	
	/**
	 * These widths and heights are design units; most uses multiply them by App.dm_swidth, while
	 * header placement uses App.swidth.
	 */
	public static int W_HEADER=13;
	public static int W_PRESET_SP = 10;		//プリセットボタンを挟む
	public static int W_LEFT_SP = 50;		//画面左から1個目のイコライザサンプルグラフ
	public static int W_SLIDER = 65;			//イコライザーサンプルグラフの目盛りの幅
	public static int W_SLIDER_SP = 22;			//イコライザーサンプルグラフの目盛りの幅 スペース
	public static int W_SLIDER_RIGHT_SP = 13;			//イコライザ画像から目盛りの右側
	public static int W_NUMBER = 22;		//目盛りの横幅
	public static int W_RIGHT_SP = 50;		//画面から数値セルの距離
	/**
	 * Extra x shift of the slider columns on screens wider than 53:80, set once by the
	 * constructor.
	 */
	public int addSliderSpace=0;
	
	public static final int H_PARAM=267;			//イコライザサンプルグラフのMAX高さ

	public static int H_HEADER=32;			//プリセットボタンEQまでの間
	public static int H_MENU_HEADER=8;			//メニューの空間
	public static int H_DOLBY_FOOTER=32;		//プリセットボタンMSの間
	public static int H_PRESET_SP=16;		//プリセットボタン上下の間
	
	public static int H_EQ_HEADER=36;		//EQラベル
	public static int H_EQ_FOOTER=27;		//EQラベルEQ画像まで 
	
	public static int H_MB_HEADER=45;		
	public static int H_MB_FOOTER=23;				
	public static int H_MB_BAR_FOOTER=10;			//MSバーとスイッチの間 
	public static int H_SLIDER=19;
	public static int W_MS_LEFT=20;
	public static int W_MS_SP=72;
	public static int W_NB_LEFT=10;
	public static int W_NB_SP=72;
	
	public static int H_HELP_PRESET=18;
	public static int H_HELP_EQ=18;
	public static int H_HELP_MS=18;
	/**
	 * Help overlay page, 0 or 1; nextHelp closes the overlay when it reaches HELP_PAGE_MAX.
	 */
	public static int help_page=0;
	private static Rect bounds;

    // タッチ操作
	private int cur_hz;
	/**
	 * Which switch is being dragged: 0 for MS, 1 for NB, -1 for none. It is never set together
	 * with cur_hz, which holds the dragged slider index or -1.
	 */
	private int cur_mb;
	/**
	 * Previous pointer position, so each ACTION_MOVE applies only the delta since the last event.
	 */
	private int lastX, lastY;
	
	// 7段階の周波数バーY軸位置
	public float[] hz_vy = new float[7];
	

	/**
	 * Pixel x of the MS knob in [0] and the NB knob in [1]; during a drag they hold free
	 * positions, and they are snapped on release.
	 */
	public float[] mb_vx = new float[2];
	private Bitmap ibtn[] = new Bitmap[4];

	/**
	 * Only used by the public constructor, which needs the surface callback registration done
	 * here.
	 */
	private GraphicsView(Context context) {
		super(context);
		setFocusable(true);
		getHolder().addCallback(this);
	}
	
	/**
	 * Lays out the buttons, loads slider and knob positions from the row App.dolby_st, and clears
	 * the overlays; App's bitmaps and sizes must be loaded before this runs.
	 */
	public GraphicsView(Activity a_context, SurfaceView surfaceView, float centerX, float centerY, int window_width, int window_height) {
		this(a_context);
		this.activity=a_context;
		this.loop_flg = true;
		this.holder = surfaceView.getHolder();
		this.holder.addCallback(this);
		
		cur_hz = -1;
		cur_mb = -1;
		
	
		// Four buttons per row, centred, with a gap of W_PRESET_SP + dm_swidth. Example with width
		// 720, button 100 px and gap 11: the row is 433 px, so x starts at 360-216.5=143.5, giving
		// 143, then 254, 365, 476. Indices 4 to 7 form a second row one button height plus
		// H_PRESET_SP*dm_swidth lower.
		for(int i=0;i<btn_pos.length;i++){
			btn_pos[i][0]=(int)(App.width/2-App.img_eq_btn_off_flat.getWidth()*2-(W_PRESET_SP+App.dm_swidth)*1.5f+(W_PRESET_SP+App.dm_swidth+App.img_eq_btn_off_flat.getWidth())*(i%4));
			btn_pos[i][1]=(int)(img_dolby[0].getHeight()+  		H_DOLBY_FOOTER *App.dm_swidth+(App.img_eq_btn_off_flat.getHeight()+ H_PRESET_SP*App.dm_swidth)*( i/4));
		}


		
		// A slider's offset above the bottom of its lane is its level times H_SLIDER*dm_swidth.
		// Example: level 5 with dm_swidth 1.5 gives 5*19*1.5=142.5 px. Band i is read from column
		// i+1.
		for(int i=0;i<img_hz.length;i++)
			hz_vy[i] = App.ge_setting[App.dolby_st][i+1]*H_SLIDER*App.dm_swidth;
		mb_vx[0] = getMSX(App.ge_setting[App.dolby_st][App.GE_COL_MS]);
		mb_vx[1] = getNBX(App.ge_setting[App.dolby_st][App.GE_COL_NB]);
		
		// Each new view starts with the menu and help overlays closed, even though the flags are
		// static.
		isHelp=false;
		isMenu=false;

		
		bounds=new Rect();
		bounds.left=0;
		bounds.top=0;
		bounds.bottom=App.height-App.img_footer_ar_on.getHeight();
		bounds.right=App.width;
		
		// Re-reads App's bitmaps into the static arrays, because their initializers captured the
		// values held at class initialization.
		img_hz[0]=App.img_50;
		img_hz[1]=App.img_150;
		img_hz[2]=App.img_350;
		img_hz[3]=App.img_700;
		img_hz[4]=App.img_1800;
		img_hz[5]=App.img_3500;
		img_hz[6]=App.img_7000;
		
		
		img_dolby[0]= App.img_db_off;
		img_dolby[1]= App.img_db_on;
		img_nowplaying[0]= App.img_now_playing_off;
		img_nowplaying[1]= App.img_now_playing_on;
		img_help[0]= App.img_help_off;
		img_help[1]= App.img_help_on;
		img_back[0]= App.img_back_off;
		img_back[1]= App.img_back_on;
		

		img_flat[0]= App.img_eq_btn_off_flat;
		img_flat[1]= App.img_eq_btn_on_flat;
		img_balanced[0]= App.img_eq_btn_off_balanced;
		img_balanced[1]= App.img_eq_btn_on_balanced;
		img_wide[0]= App.img_eq_btn_off_wide;
		img_wide[1]= App.img_eq_btn_on_wide;		
		img_mild[0]= App.img_eq_btn_off_mild;
		img_mild[1]= App.img_eq_btn_on_mild;		
		img_heavy[0]= App.img_eq_btn_off_heavy;
		img_heavy[1]= App.img_eq_btn_on_heavy;		
		img_clear[0]= App.img_eq_btn_off_clear;
		img_clear[1]= App.img_eq_btn_on_clear;		
		img_custom[0]= App.img_eq_btn_off_custom;
		img_custom[1]= App.img_eq_btn_on_custom;		
		img_save[0]= App.img_eq_btn_off_save;
		img_save[1]= App.img_eq_btn_on_save;		
		img_btn[0]= img_flat;
		img_btn[1]= img_balanced;
		img_btn[2]= img_wide;
		img_btn[3]= img_mild;
		img_btn[4]= img_heavy;
		img_btn[5]= img_clear;
		img_btn[6]= img_custom;
		img_btn[7]= img_save;
		
		img_ms[0][0]=App.img_ms0_off;
		img_ms[0][1]=App.img_ms0_on;
		img_ms[1][0]=App.img_ms1_off;
		img_ms[1][1]=App.img_ms1_on;
		img_ms[2][0]=App.img_ms2_off;
		img_ms[2][1]=App.img_ms2_on;
		img_ms[3][0]=App.img_ms3_off;
		img_ms[3][1]=App.img_ms3_on;
				
		img_nb[0][0]=App.img_nb1_off;
		img_nb[0][1]=App.img_nb1_on;
		img_nb[1][0]=App.img_nb2_off;
		img_nb[1][1]=App.img_nb2_on;
		img_nb[2][0]=App.img_nb3_off;
		img_nb[2][1]=App.img_nb3_on;
		img_nb[3][0]=App.img_nb4_off;
		img_nb[3][1]=App.img_nb4_on;

		
		// Compares width/height against 53/80 without division. Example: 800x1100 gives 64000 >
		// 58300, so the sliders shift by width*(swidth-dm_swidth-0.01)/2.
		if(App.width*80>App.height*53)		
			addSliderSpace=(int)(App.width*(App.swidth-App.dm_swidth-0.01)/2);
		else
			addSliderSpace=0;
		
		Log.i("LK",App.width+" height:"+App.height+" space:"+addSliderSpace);

	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Paints one frame on the calling thread into the changed surface, independent of the draw
		// loop.
		doDraw(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		loop_flg = true;
		// Keeps a single draw thread: a new one is made only when none exists or the previous one
		// has ended.
		if (drawThread == null || drawThread.isAlive() == false) {
			drawThread = null;
			System.gc();
			drawThread = new Thread(this);
			if(holder!=null)
				this.drawHolder=holder;
			// The thread is started from the handler's queue; when resuming, that queued task
			// first sleeps 500 ms on the handler's thread.
			handler.post(new Runnable() {					
					@Override
					public void run() {
						if(isResumeRepaint){
							try{Thread.sleep(500);}catch(Exception e){}
						}
						drawThread.start();
					}
				});
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the loop flag, then spins until the draw thread ends, so no frame is drawn into a
		// surface that is going away.
		loop_flg = false;
		while(drawThread.isAlive()){};
		drawThread = null;
	}

	@Override
	public void run() {
		// Each pass takes doDraw's 20 ms sleep plus 10 ms here plus drawing time; while drawHolder
		// is null the loop keeps polling without sleeping.
		while (loop_flg) {
			if(drawHolder!=null){
				doDraw(drawHolder);
				try {Thread.sleep(10);} catch (Exception e) {}
			}
		}
	}

	/**
	 * Left x of the MS knob for position ms, counted from the left edge of a lane centred at a
	 * quarter of the width. Example: width 720, lane 300 px, dm_swidth 1 gives 30 + 72*ms, so 30,
	 * 102, 174 or 246.
	 */
	public static float getMSX(int ms) {
		return App.width / 4 - App.img_eq_swich_lane_ms.getWidth() / 2 + W_MS_SP * ms * App.dm_swidth;
	}
	
	/**
	 * Same as getMSX for the NB lane, centred at three quarters of the width.
	 */
	public static float getNBX(int nb) {
		return App.width * 3 / 4 - App.img_eq_swich_lane.getWidth() / 2 + W_NB_SP * nb * App.dm_swidth;
	}
	
	/**
	 * Paints back to front: background, Dolby image, header buttons, presets, sliders, switches,
	 * then the menu and help overlays. The lock and post happen in the same call.
	 */
	public void doDraw(SurfaceHolder holder) {
		Canvas canvas = null;
		Paint mPaint = new Paint();

		
		try {
			// On a null canvas it returns early, but the finally block still runs its unlock
			// attempt, footer refresh and ey measurement.
			canvas = holder.lockCanvas();
			if(canvas==null)
				return;

			// 背景
			canvas.drawBitmap(App.img_eq_bg, 0, 0, null);

            // Dolbyカーペット画像描画
			canvas.drawBitmap(img_dolby[App.isDolbyEffect?1:0],
					(canvas.getWidth() - img_dolby[0].getWidth()) / 2,
					0,
					null);


			// メニューボタン画像描画
			canvas.drawBitmap(img_nowplaying[bst_menu], // 曲名選択画面へ
					canvas.getWidth() - img_nowplaying[0].getWidth() - (int)(W_HEADER*App.swidth),
					(H_HEADER + NOWPLAYING_OFFSET_Y)*App.swidth,
					null);
			// Both the help button here and the now-playing image above show the pressed state
			// from bst_menu.
			canvas.drawBitmap(img_help[bst_menu], // メニュー
					canvas.getWidth() - img_help[0].getWidth() - (int)(W_HEADER*App.swidth),
					(H_HEADER + MENU_OFFSET_Y)*App.swidth,
					null);
			canvas.drawBitmap(img_back[bst_back], // 戻る
					(int)(W_HEADER*App.swidth),
					H_HEADER*App.swidth,
					null);		

			// プリセット
			int btn_w = App.img_eq_btn_off_flat.getWidth();
			int btn_h = App.img_eq_btn_off_flat.getHeight();
			// Running y cursor; each section below adds its own height before the next one is
			// drawn.
			int cur_h = (int)(0 + img_dolby[0].getHeight() + H_DOLBY_FOOTER *App.dm_swidth);

			// Buttons 0 to 6 light up only when App.dolby_st equals their index, so after a slider
			// edit sets it to 7 none of them is lit. The save button shows bst_save instead.
			for (int i = 0; i < btn_pos.length-1; i++) {
				canvas.drawBitmap(img_btn[i][(App.dolby_st == i) ? 1
						: 0], btn_pos[i][0],btn_pos[i][1], null);
			}
			canvas.drawBitmap(img_btn[7][bst_save], btn_pos[7][0],btn_pos[7][1], null);


			// Skips both button rows and the gaps above the EQ label.
			cur_h +=btn_h*2+(int)((H_PRESET_SP+ H_EQ_HEADER)*App.dm_swidth);
			// イコライザー
			canvas.drawBitmap(App.img_label_eq, (canvas.getWidth() - App.img_label_eq.getWidth()) / 2, cur_h, null);
			cur_h +=App.img_label_eq.getHeight();
			
			// Column i sits at (W_LEFT_SP + 87*i)*dm_swidth + addSliderSpace. Example: dm_swidth 1
			// and no extra space puts column 3 at x=311, with the frequency label drawn just below
			// its lane.
			for (int i = 0; i < 7; i++) {
				
				
				canvas.drawBitmap(App.img_eq_lane, W_LEFT_SP*App.dm_swidth + 
						(W_SLIDER + W_SLIDER_SP) * i*App.dm_swidth+addSliderSpace,
						cur_h, null);
				canvas.drawBitmap(img_hz[i],W_LEFT_SP*App.dm_swidth + (W_SLIDER + W_SLIDER_SP)
						* i*App.dm_swidth+addSliderSpace, App.img_eq_lane.getHeight()+cur_h, null);
			}
			// Slider y is cur_h + H_PARAM*dm_swidth - hz_vy[i], so offset 0 puts it at the bottom
			// of the range and larger offsets raise it. The grabbed slider uses the "on" image.
			for (int i = 0; i < 7; i++) {
				if (cur_hz == i) {
					canvas.drawBitmap(App.img_eq_slider_on, W_LEFT_SP*App.dm_swidth + (W_SLIDER + W_SLIDER_SP)
							* i*App.dm_swidth + addSliderSpace,
							cur_h + H_PARAM*App.dm_swidth - hz_vy[i],
							null);
				} else {
					canvas.drawBitmap(App.img_eq_slider_off, W_LEFT_SP*App.dm_swidth + (W_SLIDER + W_SLIDER_SP)
							* i*App.dm_swidth + addSliderSpace,
							cur_h + H_PARAM*App.dm_swidth - hz_vy[i],
							null);
				}
			}

			// Right-aligned label, pulled in from the right edge by the same addSliderSpace that
			// shifts the sliders from the left.
			canvas.drawBitmap(
					App.img_lbl_effect_param,
					canvas.getWidth() - (W_RIGHT_SP + W_NUMBER)*App.dm_swidth -addSliderSpace,
					cur_h,null);

			cur_h += App.img_eq_lane.getHeight() + App.img_50.getHeight();
			
					
			//MB
			cur_h += + H_MB_HEADER *App.dm_swidth;
			// MS is centred at a quarter of the width and NB at three quarters, matching getMSX
			// and getNBX.
			canvas.drawBitmap(App.img_label_ms, (canvas.getWidth()/4- App.img_label_ms.getWidth()/2), cur_h, null);			
			canvas.drawBitmap(App.img_label_nb, (canvas.getWidth()*3/4- App.img_label_nb.getWidth()/2), cur_h, null);
			cur_h += App.img_label_ms.getHeight() + H_MB_FOOTER*App.dm_swidth;
			
			canvas.drawBitmap(App.img_eq_swich_lane_ms, (canvas.getWidth()/4- App.img_eq_swich_lane_ms.getWidth()/2), cur_h, null);			
			canvas.drawBitmap(App.img_eq_swich_lane, (canvas.getWidth()*3/4- App.img_eq_swich_lane.getWidth()/2), cur_h, null);
			// Knobs are drawn at the live mb_vx values, so they follow the finger during a drag.
			canvas.drawBitmap(App.img_eq_switch, mb_vx[0], cur_h, null);
			canvas.drawBitmap(App.img_eq_switch, mb_vx[1], cur_h, null);			
			
			cur_h += App.img_eq_swich_lane.getHeight() + H_MB_BAR_FOOTER*App.dm_swidth;
			// Four indicator images centred on each lane. The lit one reflects the stored MS or NB
			// value of the current row, not the knob being dragged.
			float setX=(canvas.getWidth()/4-App.img_ms1_off.getWidth()*2);
			for(int i=0;i<4;i++)
				canvas.drawBitmap(img_ms[i][(App.ge_setting[App.dolby_st][App.GE_COL_MS]==i)?1
				     						: 0], setX+App.img_ms1_off.getWidth()*i, cur_h, null);
			setX=(canvas.getWidth()*3/4-App.img_nb1_off.getWidth()*2);
			for(int i=0;i<4;i++)
				canvas.drawBitmap(img_nb[i][(App.ge_setting[App.dolby_st][App.GE_COL_NB]==i)?1
				                 						: 0], setX+App.img_nb1_off.getWidth()*i, cur_h, null);
			
			// The menu overlay is stacked below the Dolby image and right-aligned: first row,
			// divider, second row, divider, third row; ACTION_UP hit-tests the rows in the same
			// order.
			if(isMenu){
				cur_h=(int)(H_MENU_HEADER*App.dm_swidth+img_dolby[0].getHeight());
				canvas.drawBitmap(App.img_menu_version, canvas.getWidth()-App.img_menu_version.getWidth()-W_HEADER*App.dm_swidth, cur_h, null);
				cur_h+=App.img_menu_version.getHeight();
				canvas.drawBitmap(App.img_menu_line, canvas.getWidth()-App.img_menu_line.getWidth()-W_HEADER*App.dm_swidth, cur_h, null);
				cur_h+=App.img_menu_line.getHeight();
				canvas.drawBitmap(App.img_menu_help, canvas.getWidth()-App.img_menu_help.getWidth()-W_HEADER*App.dm_swidth, cur_h, null);
				cur_h+=App.img_menu_help.getHeight();
				canvas.drawBitmap(App.img_menu_line, canvas.getWidth()-App.img_menu_line.getWidth()-W_HEADER*App.dm_swidth, cur_h, null);
				cur_h+=App.img_menu_line.getHeight();
				canvas.drawBitmap(App.img_menu_end, canvas.getWidth()-App.img_menu_end.getWidth()-W_HEADER*App.dm_swidth, cur_h, null);
			}
			// Page 0 overlays four help images spaced by the H_HELP_* gaps; page 1 shows one full
			// image.
			if(isHelp){
				if(help_page==0){
					//help shadow
					canvas.drawBitmap(App.img_eq_help_dolby, (canvas.getWidth()-App.img_eq_help_dolby.getWidth())/2, 0, null);
					
					cur_h=(int)(H_HELP_PRESET*App.dm_swidth+App.img_eq_help_dolby.getHeight());
					canvas.drawBitmap(App.img_eq_help_preset, (canvas.getWidth()-App.img_eq_help_preset.getWidth())/2, cur_h, null);
		
					cur_h+=(int)(H_HELP_EQ*App.dm_swidth+App.img_eq_help_preset.getHeight());
					canvas.drawBitmap(App.img_eq_help_eq, (canvas.getWidth()-App.img_eq_help_eq.getWidth())/2, cur_h, null);
					
					cur_h+=(int)(H_HELP_MS*App.dm_swidth+App.img_eq_help_eq.getHeight());
					canvas.drawBitmap(App.img_eq_help_ms, (canvas.getWidth()-App.img_eq_help_ms.getWidth())/2, cur_h, null);
				} else if (help_page==1) {
					canvas.drawBitmap(App.img_eq_help2, (canvas.getWidth()-App.img_eq_help2.getWidth())/2, 0, null);
				}
				
			}
			
			// Masking the sign bit wraps Integer.MAX_VALUE + 1 to 0 instead of a negative value.
			frameCounter = (frameCounter + 1) & 0x7FFFFFFF;
			
			// The sleep comes before unlockCanvasAndPost in finally, so each frame is held at
			// least 20 ms before it is shown.
			try {
				Thread.sleep(20);
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
			
		} finally {
			
			// Posts whatever was drawn; when canvas is null the unlock throws and the exception is
			// ignored.
			if(holder!=null){
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
				}
			}
			// Every frame finished while the flag is set posts a refresh that clears the tabs and,
			// when DolbySettingActivity is current, sets its tab icon to the Dolby-on image. The
			// flag is cleared only inside that posted task.
			if(isResumeRepaint){
				handler.post(new Runnable() {					
						@Override
						public void run() {
							MainActivity.clearTab();
							try{Thread.sleep(10);}catch(Exception e){}
							if(MainActivity.currentActivity instanceof DolbySettingActivity){
								
					            View currentView = MainActivity.tabHost.getCurrentTabView();
					            ImageView iv = (ImageView) currentView.findViewById(R.id.tab_icon);
					            iv.setImageBitmap(App.img_footer_db_on);
							}
							try{Thread.sleep(10);}catch(Exception e){}
							isResumeRepaint=false;
						}
				});
			}
			// Runs once, on the first frame, because ey stays non-negative afterwards.
			if(ey<0){
			    int statusBarHeight = 0;
			    int titleBarHeight = 0;
			    View mDecorView = activity.getWindow().getDecorView();
			    View mViewContent = activity.getWindow().findViewById(android.R.id.content);
			    TextView mTextViewTitleBar = (TextView) findViewById(android.R.id.title);
			    int contentTop = mViewContent.getTop();

			    Rect frame = new Rect();
			    mDecorView.getWindowVisibleDisplayFrame(frame);
			    int frameTop = frame.top;

			    if (mTextViewTitleBar != null) {
			        titleBarHeight = mTextViewTitleBar.getHeight();
			    }
			     
			    // With a visible title bar, frame.top is taken as the status bar height only if
			    // content starts below it; without one, frame.top is used directly. Example: no
			    // title and frame.top 48 gives ey 48.
			    if (titleBarHeight > 0) {
			        if (contentTop > frameTop) {
			            statusBarHeight = frameTop;
			            titleBarHeight = contentTop - frameTop;
			        }    
			    } else {
			        statusBarHeight = frameTop;
			    }

			    ey = statusBarHeight;
				
			}

		}

		
	}

	/**
	 * Returns true when this view handled the event. Any exception inside is swallowed and the
	 * event is reported as not handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		if (mode != WAIT) {
			return false;
		}

		try {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// While the menu or help overlay is open, touch-down starts nothing; those
				// overlays act on release.
				if(isMenu||isHelp)
					return true;
				touchX = (int) event.getRawX();
				touchY = (int) event.getRawY()-ey;
				
				// Seeds the drag origin so the first ACTION_MOVE measures from the touch-down
				// point.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY()-ey;
				
				int x=(int)(W_HEADER*App.swidth);
				int y=(int)(H_HEADER*App.swidth);
				int w=img_back[bst_back].getWidth();
				int h=img_back[bst_back].getHeight();
				
				// Touch-down on the back button only shows it pressed; the action happens on
				// release.
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
					bst_back=1;
					return true;
				}
				x= App.width-img_help[0].getWidth() - (int)(W_HEADER*App.swidth);
				y=(int)((H_HEADER + MENU_OFFSET_Y)*App.swidth);
				w=img_help[bst_menu].getWidth();
				h=img_help[bst_menu].getHeight();
				// The help button is drawn at MENU_OFFSET_Y below the header and is checked with
				// the same coordinates used for drawing.
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h && !isHelp){
					bst_menu=1;
					return true;
				}				

				int i;
				int btn_w=App.img_eq_btn_off_flat.getWidth();
				int btn_h=App.img_eq_btn_off_flat.getHeight();
				// Button index decides the action: 0 to 5 select a preset, 6 selects custom, and
				// any higher index opens the save confirmation.
				for ( i = 0; i < App.ge_setting.length; i++) {
					// ボタンを押した場合
					if (btn_pos[i][0] <= touchX
							&& touchX <= (btn_pos[i][0] + btn_w)
							&& btn_pos[i][1] <= touchY 
							&& touchY <= (btn_pos[i][1] + btn_h)
							) {
						
						int j;
						// The selection is stored and saved even while paused; the player is
						// reconfigured only when playback is not paused.
						if(i<6){
							App.dolby_st=i;
							SaveData.save();
							if(!NowPlaying.isPause()){
								PlayController.setDolbyModuleEnabled(App.isDolbyEffect);
								PlayController.setGraphicsEQPreset(i);
							}

							// 各周波数から配置を取得
							for ( j = 0; j < img_hz.length; j++) {
								// Loads the slider offsets from the newly chosen row i, so the
								// sliders jump to that preset's levels.
								hz_vy[j] = App.ge_setting[i][j+1]*H_SLIDER*App.dm_swidth;
							}
							mb_vx[0] = getMSX(App.ge_setting[App.dolby_st][App.GE_COL_MS]);
							mb_vx[1] = getNBX(App.ge_setting[App.dolby_st][App.GE_COL_NB]);
						}else if(i==6){//custom
							App.dolby_st=6;
							SaveData.save();
							if(!NowPlaying.isPause()){
								PlayController.setDolbyModuleEnabled(App.isDolbyEffect);
								PlayController.setGraphicsEQPreset(App.dolby_st);
								
							}

							// 各周波数から配置を取得
							for ( j = 0; j < img_hz.length; j++) {
								hz_vy[j] = App.ge_setting[i][j+1]*H_SLIDER*App.dm_swidth;
							}
							// 各周波数から配置を取得
							for ( j = 0; j < 7; j++) {
								PlayController.setGraphicsEQ(j,App.ge_setting[App.GE_CUSTOM][j+1]);
							}
							
					

							mb_vx[0] = getMSX(App.ge_setting[App.dolby_st][App.GE_COL_MS]);
							mb_vx[1] = getNBX(App.ge_setting[App.dolby_st][App.GE_COL_NB]);
						}else {
							// SAVEボタン
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The confirmation cannot be cancelled by tapping outside; the
                                    // negative button does nothing.
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    // set title
                                    alertDialogBuilder.setTitle(activity.getString(R.string.dolby_setting_title));
                                    // set dialog message
                                    alertDialogBuilder.setMessage(activity.getString(R.string.dolby_setting_confirm));

                                    alertDialogBuilder.setNegativeButton(activity.getString(R.string.label_no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    alertDialogBuilder.setPositiveButton(activity.getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                for(int i = 0; i < img_hz.length; i++){
                                                    // Converts offsets back to whole levels by
                                                    // truncation. Example: 142.5 / (19*1.5) = 5.0 gives
                                                    // 5. The same level is written to the GE_CUSTOM row.
                                                    App.ge_setting[App.GE_SAVE][i+1] = (int)(hz_vy[i]/(H_SLIDER*App.dm_swidth));
                                                    App.ge_setting[App.GE_CUSTOM][i+1] = App.ge_setting[App.GE_SAVE][i+1];
                                                }


                                                App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
                                                App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
                                                App.ge_setting[App.GE_CUSTOM][App.GE_COL_MS] = App.ge_setting[App.GE_SAVE][App.GE_COL_MS];
                                                App.ge_setting[App.GE_CUSTOM][App.GE_COL_NB] = App.ge_setting[App.GE_SAVE][App.GE_COL_NB];

                                                // After saving, the custom button becomes the
                                                // selection.
                                                App.dolby_st=6;

                                                SaveData.save();

                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                    alertDialogBuilder.setCancelable(false);
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // show alert
                                    alertDialog.show();
                                }
                            });
						}
						return true;
					}
				}




				// 7属性の周波数をクリック
				int w1;
				int h1;
				int x1;
				int y1;
				// Each slider's hit box follows its current offset: the top of the box is a fixed
				// sum of layout heights minus hz_vy[i].
				for (i = 0; i < 7; i++) {
					w1 = App.img_eq_slider_off.getWidth();
					h1 = App.img_eq_slider_off.getHeight();
					x1=(int)(W_LEFT_SP*App.dm_swidth + (W_SLIDER + W_SLIDER_SP)* i*App.dm_swidth + addSliderSpace);
					y1=(int)(
							H_DOLBY_FOOTER *App.dm_swidth
							+ img_dolby[0].getHeight()

							+H_DOLBY_FOOTER *App.dm_swidth
							
							+App.img_eq_btn_off_flat.getHeight()*2
							+H_PRESET_SP*App.dm_swidth
							
							+H_EQ_HEADER *App.dm_swidth 
							+ App.img_label_eq.getHeight()

							+(H_PARAM + 10)*App.dm_swidth- hz_vy[i]);
					if (x1 <= touchX && touchX <= x1 + w1 && y1 <= touchY
							&& touchY <= y1 + h1) {
						// Grabbing a slider releases any switch, so only one control is dragged at
						// a time.
						cur_hz = i;
						cur_mb = -1;
						return true;
					}
				}
				
				//MS Switch
				
				w=App.img_eq_switch.getWidth();
				h=App.img_eq_switch.getHeight();
				// The MS knob is hit-tested at the position stored in the current row, not at
				// mb_vx; its y is the same sum doDraw uses for the switch lanes.
				x=(int)getMSX(App.ge_setting[App.dolby_st][App.GE_COL_MS]);
				y=(int)(	img_dolby[0].getHeight()
						+H_DOLBY_FOOTER *App.dm_swidth
						+ btn_h*2 + (int)((H_PRESET_SP+ H_EQ_HEADER)*App.dm_swidth)
						+App.img_label_eq.getHeight() 
						+App.img_eq_lane.getHeight() 
						+App.img_50.getHeight()
						+ H_MB_HEADER *App.dm_swidth
						+ App.img_label_ms.getHeight() 
						+ H_MB_FOOTER *App.dm_swidth
						);
				if (x <= touchX && touchX <= x + w && y <= touchY&& touchY <= y + h) {
					cur_hz = -1;
					cur_mb = 0;
					return true;
				}
				
				//NB Switch
				w1=App.img_eq_switch.getWidth();
				h1=App.img_eq_switch.getHeight();
				x1=(int)getNBX(App.ge_setting[App.dolby_st][App.GE_COL_NB]);
				y1=(int)(	img_dolby[0].getHeight()
						+H_DOLBY_FOOTER *App.dm_swidth
						+ btn_h*2 + (int)((H_PRESET_SP+ H_EQ_HEADER)*App.dm_swidth)
						+App.img_label_eq.getHeight() 
						+App.img_eq_lane.getHeight() 
						+App.img_50.getHeight()
						+ H_MB_HEADER *App.dm_swidth
						+ App.img_label_ms.getHeight() 
						+ H_MB_FOOTER *App.dm_swidth
						);
				if (x1 <= touchX && touchX <= x1 + w1 && y1 <= touchY && touchY <= y1 + h1) {
					cur_hz = -1;
					cur_mb = 1;
					return true;
				}
				
				
				// その他をクリック
				return true;
				
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				int x = (int) event.getRawX();
				int y = (int) event.getRawY()-ey;

				if (cur_hz >= 0) {
					// イコライザーの移動処理
					int dy = y - lastY;
					// Moving the finger up makes dy negative and raises the offset. Example: dy =
					// -10 on offset 100 gives 110, clamped to 0..H_PARAM*dm_swidth.
					hz_vy[cur_hz] = Utility.limit((int)(hz_vy[cur_hz] - dy), 0, (int)(H_PARAM*App.dm_swidth));
				} else if (cur_mb == 0) {
					// MSの移動処理
					int dx = x - lastX;
					// The knob x is clamped between the positions for 0 and 3 of its lane.
					mb_vx[cur_mb] = Utility.limit((int)(mb_vx[cur_mb] + dx), (int)getMSX(0), (int)getMSX(3));
				} else if (cur_mb == 1) {
					// NBの移動処理
					int dx = x - lastX;
					mb_vx[cur_mb] = Utility.limit((int)(mb_vx[cur_mb] + dx), (int)getNBX(0), (int)getNBX(3));
				}

				// Stored after every move so the next delta is incremental.
				lastX = x;
				lastY = y;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Clears the pressed back-button image before any release handling.
				bst_back=0;
				
				touchX = (int) event.getRawX();
				touchY = (int) event.getRawY()-ey;
				
				int x=(int)(W_HEADER*App.swidth);
				int y=(int)(H_HEADER*App.swidth);
				int w=img_back[bst_back].getWidth();
				int h=img_back[bst_back].getHeight();
				
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
					toBack();
					return true;
				}
				// Once past the back-button check, any release while help is open advances the
				// help page.
				if (isHelp) {
					bst_menu=0;
					nextHelp();
					return true;
				}
				x=App.width-img_nowplaying[0].getWidth() - (int)(W_HEADER*App.swidth);
				y=(int)((H_HEADER + NOWPLAYING_OFFSET_Y)*App.swidth);
				w=img_nowplaying[0].getWidth();
				h=img_nowplaying[0].getHeight();
				// Switches to tab 3 only when App.isPlayingActivity is true; there is no return,
				// so the checks below still run for the same release.
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h && App.isPlayingActivity){
					App.dolby_nowplaying_request=true;
					MainActivity.tabHost.setCurrentTab(3);
				}
				x=App.width-img_help[0].getWidth() - (int)(W_HEADER*App.swidth);
				y=(int)((H_HEADER + MENU_OFFSET_Y)*App.swidth);
				w=img_help[bst_menu].getWidth();
				h=img_help[bst_menu].getHeight();
				// Closes help if it is open; otherwise toggles the menu together with the help
				// button's pressed image.
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
					if(isHelp)
						isHelp=false;
					else{
						if (isMenu) {
							bst_menu=0;
							isMenu=false;
						} else{
							bst_menu=1;
							isMenu=true;
						}
					}
					return true;
				}
				// Any release while the menu is open closes it. Every row is tested with the first
				// row's width and height, stepping y by row plus divider.
				if(isMenu){
					x=App.width - App.img_menu_version.getWidth() - (int)(W_HEADER*App.dm_swidth);
					w=App.img_menu_version.getWidth();
					h=App.img_menu_version.getHeight();
					isMenu=false;
					bst_menu=0;
					
					
					y=(int)(H_MENU_HEADER*App.dm_swidth+img_dolby[0].getHeight());
					// First row opens the help overlay, second row opens the ignore-list reset
					// dialog, and third row shows the version dialog.
					if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
						toHelp();
						return true;
					}
					y+=App.img_menu_version.getHeight();
					y+=App.img_menu_line.getHeight();
					if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
						openIgnoreAlert();
						return true;
					}
					y+=App.img_menu_help.getHeight();
					y+=App.img_menu_line.getHeight();
					if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
						Utility.viewDialog(this.activity, App.APP_TITLE, this.activity.getString(R.string.ver_msg), this.activity.getString(R.string.label_ok));
						return true;
					}
					return true;//ignore up event in menu
				}
				
				x=(App.width-img_dolby[0].getWidth())/2;
				y=0;
				w=img_dolby[0].getWidth();
				h=img_dolby[0].getHeight();
				// A release on the Dolby image toggles the effect.
				if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
					onDolby();
					return true;
				}
				
				if (cur_hz >= 0) {
					// On release the slider snaps to a whole level. Row 7 receives every band as
					// shown plus the current switch positions, is applied through
					// setAllDolbySettings(6,7) and becomes the selection.
					for(int i=0;i<7;i++)
						App.ge_setting[App.GE_SAVE][i+1] = (int)(hz_vy[i] / (H_SLIDER*App.dm_swidth));
					App.ge_setting[App.GE_SAVE][cur_hz+1] = (int)(hz_vy[cur_hz]/(H_SLIDER*App.dm_swidth));
					// Snaps the released slider to its whole level. Example: offset 150 with unit
					// 28.5 gives level 5 and offset 142.5.
					hz_vy[cur_hz] = App.ge_setting[App.GE_SAVE][cur_hz+1] * H_SLIDER*App.dm_swidth;
					// Both switch values are read from the knob positions, so the GE_SAVE row is
					// complete before it is applied.
					App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
					App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
					mb_vx[0] = getMSX(App.ge_setting[App.GE_SAVE][App.GE_COL_MS]);
					mb_vx[1] = getNBX(App.ge_setting[App.GE_SAVE][App.GE_COL_NB]);
					DolbySettingActivity.setAllDolbySettings(6,7);
					App.dolby_st=7;
					cur_hz = -1;
					cur_mb = -1;
				} else if (cur_mb == 0) {
					for(int i=0;i<7;i++)
						App.ge_setting[App.GE_SAVE][i+1] = (int)(hz_vy[i] / (H_SLIDER*App.dm_swidth));
					App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
					App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
					// Snaps the released MS knob to the position of its stored value.
					mb_vx[cur_mb] = getMSX(App.ge_setting[App.GE_SAVE][App.GE_COL_MS]);
					DolbySettingActivity.setAllDolbySettings(6,7);
					App.dolby_st=7;
					cur_hz = -1;
					cur_mb = -1;
					return true;
				} else if (cur_mb == 1) {
					for(int i=0;i<7;i++)
						App.ge_setting[App.GE_SAVE][i+1] = (int)(hz_vy[i] / (H_SLIDER*App.dm_swidth));
					
					App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
					App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
					mb_vx[cur_mb] = getNBX(App.ge_setting[App.GE_SAVE][App.GE_COL_NB]);
					DolbySettingActivity.setAllDolbySettings(6,7);
					App.dolby_st=7;
					cur_hz = -1;
					cur_mb = -1;
					return true;
				} else {
					// MS
					x=App.width/4-App.img_eq_swich_lane_ms.getWidth()/2;
					y=(int)(img_dolby[0].getHeight()
							+H_DOLBY_FOOTER *App.dm_swidth
							
							
							+App.img_eq_btn_off_flat.getHeight()*2
							+ (int)((H_PRESET_SP+ H_EQ_HEADER)*App.dm_swidth)
							
							+App.img_label_eq.getHeight()+App.img_eq_lane.getHeight()
							+App.img_50.getHeight()
							+ H_MB_HEADER *App.dm_swidth
							+ App.img_label_ms.getHeight()
							+ H_MB_FOOTER *App.dm_swidth
							);
					w=App.img_eq_swich_lane_ms.getWidth();
					h=App.img_eq_swich_lane_ms.getHeight();
					if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
						int max_num=4;
						// The lane is split into four equal parts. Example: lane 288 px and a tap
						// 200 px from its left gives 200/72 = 2, clamped to 0..3.
						int pos=(touchX - x) / (w/max_num);
						App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = Utility.limit(pos, 0, max_num-1);
						mb_vx[0]=getMSX(App.ge_setting[App.GE_SAVE][App.GE_COL_MS]);
						// Re-reads the value from the snapped knob, so the stored value and the
						// knob position agree.
						App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
						App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
						mb_vx[0] = getMSX(App.ge_setting[App.GE_SAVE][App.GE_COL_MS]);
						DolbySettingActivity.setAllDolbySettings(6,7);
						App.dolby_st=7;
						return true;
					}
					//NB
					x=App.width*3/4-App.img_eq_swich_lane.getWidth()/2;
					y=(int)(img_dolby[0].getHeight()
							+H_DOLBY_FOOTER *App.dm_swidth
							
							+App.img_eq_btn_off_flat.getHeight()*2
							+ (int)((H_PRESET_SP+ H_EQ_HEADER)*App.dm_swidth)
							+App.img_label_eq.getHeight()+App.img_eq_lane.getHeight()
							+App.img_50.getHeight()
							+ H_MB_HEADER *App.dm_swidth
							+ App.img_label_ms.getHeight()
							+ H_MB_FOOTER *App.dm_swidth
							);
					w=App.img_eq_swich_lane.getWidth();
					h=App.img_eq_swich_lane.getHeight();
					if(x<=touchX && touchX<=x+w && y<=touchY&&touchY<=y+h){
						int max_num=4;
						int pos=(touchX - x) / (w/max_num);						
						App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = Utility.limit(pos, 0, max_num-1);
						mb_vx[1]=getNBX(App.ge_setting[App.GE_SAVE][App.GE_COL_NB]);
						App.ge_setting[App.GE_SAVE][App.GE_COL_MS] = getMS();
						App.ge_setting[App.GE_SAVE][App.GE_COL_NB] = getNB();
						mb_vx[1] = getNBX(App.ge_setting[App.GE_SAVE][App.GE_COL_NB]);
						DolbySettingActivity.setAllDolbySettings(6,7);
						App.dolby_st=7;
						return true;
					}
				}
				return true;
				
			}
		} catch (Exception e) {
		}

		return false;
	}
	/**
	 * Maps the knob's centre to a quarter of the lane, rounding down. Example: lane left 30, width
	 * 288, knob 40 px at x 102 gives (102-30+20)/72 = 1.
	 */
	public int getMS(){
		float x=App.width/4-App.img_eq_swich_lane_ms.getWidth()/2;
		return (int)((mb_vx[0]-x+App.img_eq_switch.getWidth()/2)/(App.img_eq_swich_lane_ms.getWidth()/4));
	}
	
	public int getNB(){
		float x=App.width*3/4-App.img_eq_swich_lane.getWidth()/2;
		return (int)((mb_vx[1]-x+App.img_eq_switch.getWidth()/2)/(App.img_eq_swich_lane.getWidth()/4));
	}
	
	/**
	 * Sends the row-6 preset to the player, then leaves App.dolby_st at 7.
	 */
	public void setMS(){
		App.dolby_st=6;
		PlayController.setDolbyModuleEnabled(App.isDolbyEffect);
		PlayController.setGraphicsEQPreset(App.dolby_st);
		App.dolby_st=7;
	}
	
	public void onDolby(){
		boolean changed=true;
		// Without a plugged output the effect is forced off and an error dialog is posted;
		// otherwise the effect flips and the current row is re-applied.
		if(!App.isPlugged){
			handler.post(new Runnable() {
				@Override
				public void run() {
					try{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setMessage(activity.getString(R.string.error_msg01_earphone));
						alertDialogBuilder.setPositiveButton(activity.getString(R.string.label_yes),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						alertDialogBuilder.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			App.isDolbyEffect=false;
		}else{
			
			App.isDolbyEffect=App.isDolbyEffect?false:true;
			DolbySettingActivity.setAllDolbySettings(App.dolby_st,App.dolby_st);
			
		}
		// Stores the result whether the effect was toggled or forced off.
		SaveData.save();
		
	}
	public void toPreviousActivity() {
		DolbySettingActivity.toPreviousActivity();
	}

	/**
	 * Back first closes the help overlay; only a second back leaves the screen.
	 */
	public void toBack(){
		if (isHelp) {
			isHelp=false;
			return;
		}
		toPreviousActivity();
	}
	
	/**
	 * Toggles the overlay and always restarts at page 0.
	 */
	public void toHelp(){
		isHelp=!isHelp;
		help_page=0;
	}
	
	/**
	 * Example: page 0 goes to 1, which shows the second image; the next advance reaches 2, so
	 * toHelp closes the overlay and resets the page.
	 */
	public void nextHelp(){
		help_page++;
		if (help_page>=HELP_PAGE_MAX)
			toHelp();
	}
	
	/**
	 * Cancelable confirmation; the positive button clears every ignore list through
	 * App.ignore_manager and then shows a success dialog.
	 */
	public void openIgnoreAlert(){
    	Context context=getContext();
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    	alertDialogBuilder.setTitle(R.string.alert_reset_all_ignore_list_title);
    	alertDialogBuilder
	        .setMessage(R.string.alert_reset_all_ignore_list_body)
	        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					App.ignore_manager.resetAllIgnoreList(context);
					openIgnoreAlertSuccess();
				}
	        })
	        .setNegativeButton("放弃",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	///do nothing
	            }
	        });
        alertDialogBuilder.setCancelable(true);

        // 創建
        AlertDialog alertDialog = alertDialogBuilder.create();
        // 表示
        alertDialog.show();
    }
	
	
	/**
	 * Confirmation with one button that only dismisses it.
	 */
	public void openIgnoreAlertSuccess(){
    	Context context=getContext();
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    	alertDialogBuilder
	        .setMessage(R.string.alert_reset_all_ignore_list_success_body)
	        .setPositiveButton("确定",null);        
        alertDialogBuilder.setCancelable(true);
        // 創建
        AlertDialog alertDialog = alertDialogBuilder.create();
        // 表示
        alertDialog.show();
    }

}
