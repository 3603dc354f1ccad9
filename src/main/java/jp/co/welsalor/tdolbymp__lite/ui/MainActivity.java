/*
 * Hosts the app's tabbed main screen, building five tabs (playlist, artist, album, music and a
 * settings screen), each backed by its own activity, and starting on the artist tab. Tab switches
 * go through onTabChanged. It either rebuilds the target list screen from scratch or, when
 * App.isPrevious is set, restores the screen that App.screen_manager recorded, then slides the
 * frame in. Much state is shared through static fields here and in App, NowPlaying and
 * ScreenManager, so other code reaches this activity through _inst and tabHost. A phone-state
 * listener pauses playback while a call rings and resumes it when the call goes idle, and
 * onDestroy releases the player, service binding, receiver and listener.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.GraphicsView;
import com.zalsalin.sound.player__lite.lib.Image;
import com.zalsalin.sound.player__lite.util.Utility;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;
import jp.co.zalrivio.IgnoreManager;
import jp.co.zalrivio.ScreenManager;
import jp.co.zalrivio.ScreenManager.Screen;

public class MainActivity extends TabActivity implements
		OnTabChangeListener {
	/**
	 * Activity of the selected tab, refreshed in onCreate and after each tab change; onResume
	 * checks it to decide whether to redraw the now-playing layout.
	 */
	public static Activity currentActivity;
	/**
	 * Set in onCreate; the static helpers and the tab touch listener reach the instance through
	 * it, so they assume onCreate has already run.
	 */
	public static MainActivity _inst;
	/**
	 * Root view inflated in onCreate; initTab overwrites it with a tab indicator view, and
	 * onTabChanged passes it to MusicListActivity.setNowPlaying.
	 */
	public static View v;
	/**
	 * Set before each explicit finish (splash redirect, exit menu, second back press) so onDestroy
	 * releases the player regardless of the list activities' state; a normal onCreate resets it to
	 * false at the end.
	 */
	public static boolean isForceClose = false;
	private IntentFilter mFilter;
	private PhoneStateListener psl;
	/**
	 * Whether playback was already paused when the call rang; if so, the idle state does not
	 * resume it.
	 */
	public static boolean isPausedBack = false;
	public static TabHost tabHost = null;
	public static boolean isInit = false;
	/**
	 * Set when a ringing call paused playback and cleared once the call goes idle; resume is
	 * requested only while it is set, so an idle event with no prior ring does nothing.
	 */
	private boolean onPauseStopFlg=false;
	/**
	 * True from the end of a completed onResume until the next onPause.
	 */
	public static boolean isCompResume = false;
	/**
	 * Created when the class loads, so it is bound to that thread's looper; setTab4TabChanged
	 * posts its redraw to it.
	 */
	private static Handler uiHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Published first so code reached from initTabs and initService can already use _inst.
			_inst = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			App.ignore_manager = new IgnoreManager();
			App.ignore_manager.load(this);
			// Without the images that the splash screen prepares, the UI can't be built, so
			// control passes to the splash screen. The return inside the try skips the reset of
			// isForceClose below, so it stays true for onDestroy.
			if (!SplashActivity.checkImage()) {
				Intent intent = new Intent(getApplication(), SplashActivity.class);
				startActivity(intent);
				isForceClose = true;
				finish();
				return;
			}
			v = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
			setContentView(v);

			// Must follow setContentView, because getTabHost needs the TabHost from the inflated
			// layout.
			initTabs();

			initService();

			currentActivity = this.getCurrentActivity();

			// Pause playback on an incoming call and resume it once the call ends
			psl = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String number) {
					switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						// Remember whether the user had already paused, so the later idle state
						// doesn't start playback they had stopped.
						isPausedBack = NowPlaying.isPause();
						NowPlaying.onPause(null);
						onPauseStopFlg=true;
						Log.d("LK", "state"+state +"isPausedBack"+isPausedBack+" onPauseStopFlg"+onPauseStopFlg);
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						Log.d("LK", "state"+state +"isPausedBack"+isPausedBack+" onPauseStopFlg"+onPauseStopFlg);
						// Example: a ring during playback sets isPausedBack false and the flag
						// true, so idle sends ACTION_RESUME and clears the flag. A ring while
						// paused makes idle clear the flag without resuming.
						if (onPauseStopFlg) {
							if (!isPausedBack) {
								startService(new Intent(MusicPlayerService.ACTION_RESUME));
							}
							onPauseStopFlg = false;
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						break;
					default:
						break;
					}
				}
			};
			TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tmgr.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);
			mFilter=new IntentFilter();
			mFilter.addAction(MusicPlayerService.ACTION_STATE_CHANGED);
			
			// Reached only if every step above succeeded; exceptions are swallowed, leaving isInit
			// false.
			isInit=true;
		} catch (Exception e) {
		}
		isForceClose = false;

		// Runs even when setup threw, since the catch falls through; only the splash-redirect
		// return skips it.
		Animation in_right = AnimationUtils.loadAnimation(this,
				R.anim.right_in);
		Animation out_left = AnimationUtils.loadAnimation(this,
				R.anim.left_out);
		Animation in_left = AnimationUtils.loadAnimation(this,
				R.anim.left_in);
		Animation out_right = AnimationUtils.loadAnimation(this,
				R.anim.right_out);
		App.screen_manager.in_right = in_right;
		App.screen_manager.out_left = out_left;
		App.screen_manager.in_left = in_left;
		App.screen_manager.out_right = out_right;

	}

	@Override
	public void onPause() {
		super.onPause();
		isCompResume=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("LK", getClass().getName()+" st#onResume");
		// The image check is repeated on every resume. On failure the method stops here, leaving
		// isCompResume false.
		if (!SplashActivity.checkImage()) {
			Intent intent = new Intent(getApplication(), SplashActivity.class);
			startActivity(intent);
			isForceClose = true;
			finish();
			return;
		}else{
			try {
				PlayController.initOSEffect();
				App.isReadyToFinish = false;
				startService(new Intent(MusicPlayerService.ACTION_REQUEST_STATE));
				// Redraws the now-playing layout unless the settings tab is active. The cast
				// assumes the tab's activity is a BaseListActivity, and a failure is swallowed so
				// the repaint still runs.
				if(App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING && !(this.currentActivity instanceof DolbySettingActivity)){
					try{
						NowPlaying.setLayout((BaseListActivity)this.currentActivity,App.lastPlayedItem);
					}catch (Exception e) {
					}
					
				}
				
				if (!(this.currentActivity instanceof DolbySettingActivity)) {
					repaintTab();
				}
				SaveData.isPlayable();
			} catch (Exception e) {
			}
		}
		this.isCompResume=true;
	}

	/**
	 * Restarts playback directly through NowPlaying if a call paused it, clearing the flag as the
	 * idle branch of the phone listener does.
	 */
	private void _resume() {
		if (onPauseStopFlg) {
			NowPlaying.onPlay(null);
			onPauseStopFlg = false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 and 3 are the ones onOptionsItemSelected matches; the first item is shown in the
		// action bar.
		MenuItem mi1 = menu.add(Menu.NONE, 2, Menu.NONE, "\u5173\u4e8e").setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 3, Menu.NONE, "\u9000\u51fa").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// Id 2 shows the version dialog. Id 3 sets isForceClose so onDestroy releases the player,
		// then finishes.
		case 2:
			Utility.viewDialog(MainActivity.this, App.APP_TITLE
					, getString(R.string.ver_msg)
					, getString(R.string.label_ok));
			ret = true;
			break;
		case 3:
			isForceClose = true;
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}	
	
	/**
	 * The order of additions fixes the tab indices: 0 playlist, 1 artist, 2 album, 3 music, 4
	 * settings. Each tab is named after its Screen value, which onTabChanged maps back with
	 * ScreenManager.toScreenID.
	 */
	protected void initTabs() {
		tabHost = getTabHost();
		initTabWithDrawable(PlayListActivity.class, R.drawable.selector_tab_playlist
				, Screen.PLAYLIST);
		initTabWithDrawable(ArtistListActivity.class, R.drawable.selector_tab_artist
				, Screen.ARTIST);
		initTabWithDrawable(AlbumListActivity.class, R.drawable.selector_tab_album
				, Screen.ALBUM);
		initTabWithDrawable(MusicListActivity.class, R.drawable.selector_tab_music
				, Screen.MUSIC);
		initTabWithDrawable(DolbySettingActivity.class,R.drawable.selector_tab_dolby, Screen.DOLBY);
		// The listener is registered before setCurrentTab(1), so moving off tab 0 (selected by the
		// first addTab) already runs onTabChanged for the artist screen.
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(1);
		// Records the artist screen as the starting screen and pushes its name, matching the tab
		// selected above.
		App.screen_manager.setScreen(Screen.ARTIST);
		App.stack_act.push(ScreenManager.getScreenString(Screen.ARTIST));
		tabHost.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		BaseListActivity currentActivity = (BaseListActivity)getCurrentActivity();
		tabHost.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		
		final TabWidget tabWidget = tabHost.getTabWidget();
		// tab_bmp has four entries, so only tab views 0 to 3 get this listener.
		for(int i = 0; i < tab_bmp.length; i++){
			View tab = tabWidget.getChildAt(i);
			if(tab != null){
				// Touching the already selected tab reloads its root screen
				tab.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
                        boolean consumedFlg = false;
						if(MotionEvent.ACTION_UP == event.getAction()){
							View currTabView = tabHost.getCurrentTabView();
							// Only a release on the tab that is already selected is consumed;
							// touches on other tabs return false, so the TabWidget switches tabs
							// as usual.
							if(v.equals(currTabView)){
                                consumedFlg = true;
								// Re-runs onTabChanged for the root screen of the current tab,
								// which only the four list screens do; a settings root is left as
								// is.
								Screen tab_id = App.screen_manager.getRootTabID();
								if (tab_id == Screen.ARTIST
										|| tab_id == Screen.ALBUM
										|| tab_id == Screen.MUSIC
										|| tab_id == Screen.PLAYLIST) {
									MainActivity._inst.onTabChanged(ScreenManager
											.getScreenString(tab_id));
								}
							}
						}
                        return consumedFlg;
					}
				});
			}
		}
		
	}

	/**
	 * Builds a tab indicator from two bitmaps. The pressed bitmap covers the pressed, selected,
	 * checked and focused states, and the normal one covers enabled and empty. The icon is sized
	 * to the pressed bitmap, and the inflated view also replaces the static v.
	 */
	private void initTab(Class<?> activityClass, Bitmap noneBitmap,
			Bitmap pressBitmap, String tabname) {
		getResources();
		tabHost = getTabHost();

		BitmapDrawable press = new BitmapDrawable(pressBitmap);
		BitmapDrawable none = new BitmapDrawable(noneBitmap);

		press.setAntiAlias(true);
		none.setAntiAlias(true);
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				press);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled },
				none);
		stateDrawable.addState(new int[] { android.R.attr.state_selected },
				press);
		stateDrawable.addState(new int[] { android.R.attr.state_empty }, none);
		stateDrawable.addState(new int[] { android.R.attr.state_checked },
				press);
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				press);

		v = LayoutInflater.from(this).inflate(R.layout.tab_item,
				null);
		ImageView iv = (ImageView) v.findViewById(R.id.tab_icon);
		iv.setImageDrawable(stateDrawable);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				pressBitmap.getWidth(), pressBitmap.getHeight());
		iv.setLayoutParams(layoutParams);

		Intent intent = new Intent().setClass(this, activityClass);
		TabSpec spec = tabHost.newTabSpec(tabname)
				.setIndicator(v).setContent(intent);
		tabHost.addTab(spec);
	}
	
	
	/**
	 * Names the tab with the enum's string form, the name that onTabChanged later receives.
	 */
	private void initTabWithDrawable(Class<?> c,int res_id,Screen screen_id) {
		initTabWithDrawable(c, res_id,String.valueOf(screen_id));
	}
	/**
	 * The icon comes from a selector drawable resource, but every tab icon is sized to
	 * App.img_footer_al_off, so that bitmap must be loaded before initTabs runs.
	 */
	private void initTabWithDrawable(Class<?> c,int res_id,String tabname) {
		tabHost = getTabHost();
		LinearLayout tab_layout =(LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		ImageView iv =(ImageView)tab_layout.findViewById(R.id.tab_icon);
		iv.setImageResource(res_id);
		BitmapFactory.decodeResource(this.getResources(), res_id);
		int w = App.img_footer_al_off.getWidth();
		int h = App.img_footer_al_off.getHeight();
		iv.setLayoutParams(new LinearLayout.LayoutParams(w,h));
		Intent intent = new Intent().setClass(this, c);
		TabSpec spec = tabHost.newTabSpec(tabname);
		spec.setIndicator(tab_layout);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	/**
	 * Every tab name is pushed on App.stack_act. App.isPrevious marks backward navigation and is
	 * reset at the end, and in the catch when an exception is logged.
	 */
	@Override
	public void onTabChanged(String tabname) {
		try {
			tabHost = getTabHost();
			App.isReadyToFinish = false;

			App.stack_act.push(tabname);
			// Every switch resets the header height and clears the now-playing click flag and the
			// menu state.
			App.header_height = App.HEADER_HEIGHT_TOP;
			NowPlaying.isCllckNowPlaying = false;
			GraphicsView.isMenu = false;
			GraphicsView.bst_menu = 0;

			// Example: the artist tab's name is String.valueOf(Screen.ARTIST) and maps back to
			// Screen.ARTIST here. The casts below assume each tab's activity class matches its
			// screen.
			Screen new_screen = ScreenManager.toScreenID(tabname);
			if (new_screen == Screen.ARTIST) {
				ArtistListActivity artistActivity = (ArtistListActivity) MainActivity.this
						.getCurrentActivity();
				// Going back: redraw now-playing if it was on top; otherwise rebuild the artist
				// list from the filtered artists and flip to the layout index the screen manager
				// saved.
				if (App.isPrevious) {
					if (App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING) {
						NowPlaying
								.setLayout(
);
					} else {
						artistActivity.initLayout(artistActivity,
								App.currentMediaList.getFilterArtists(), null);
						artistActivity.viewFlipper
								.setDisplayedChild(App.screen_manager
										.getCurrentScreenLayoutID());
						artistActivity.updateUIState();
					}
				} else {
					// Fresh entry: clear the artist and album selection, show the loading
					// indicator, refill the filtered artists, and rebuild the layout and flipper
					// animations before marking ARTIST as current.
					App.cur_artist = null;
					App.cur_album = null;
					NowPlaying.isSetVolumeListener = false;
					Utility.startIndicatro(artistActivity, "加载中");
					App.currentMediaList.copyFillterArtists();
					artistActivity.setContentView(R.layout.artistlist_item);
					artistActivity.initLayout();
					artistActivity.viewFlipper.clearAnimation();
					artistActivity.viewFlipper.clearDisappearingChildren();
					artistActivity.viewFlipper.clearFocus();
					artistActivity.initAnimation(R.id.artist_flipper);

					
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					App.screen_manager.setScreen(Screen.ARTIST);
				}
			} else if (new_screen == Screen.ALBUM) {
				AlbumListActivity albumlist_activity = (AlbumListActivity) MainActivity.this
						.getCurrentActivity();
				// Same split as the artist tab; the back path refills the filtered albums before
				// restoring the saved flipper child.
				if (App.isPrevious) {
					if (App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING) {
						NowPlaying
								.setLayout(
);
					}else{
						App.currentMediaList.copyFillterAlbums();
						AlbumListActivity.setLayout(albumlist_activity, null,
								App.adapter_album, false, false, false);
						albumlist_activity.viewFlipper
								.setDisplayedChild(App.screen_manager
										.getCurrentScreenLayoutID());
						albumlist_activity.updateUIState();
					}
				} else {
					App.cur_artist = null;
					App.cur_album = null;
					NowPlaying.isSetVolumeListener = false;
					Utility.startIndicatro(albumlist_activity,"加载中");
					App.currentMediaList.copyFillterAlbums();
					albumlist_activity.setContentView(R.layout.albumlist_item);
					albumlist_activity.initLayout();
					albumlist_activity.viewFlipper.clearAnimation();
					albumlist_activity.viewFlipper.clearDisappearingChildren();
					albumlist_activity.viewFlipper.clearFocus();
					albumlist_activity.initAnimation(R.id.album_flipper);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					App.screen_manager.setScreen(Screen.ALBUM);
				}
				repaintTab();
			} else if (new_screen == Screen.MUSIC) {
				MusicListActivity musicActivity = (MusicListActivity) MainActivity.this
						.getCurrentActivity();
				// A pending request from the settings screen to show now-playing takes priority
				// over back navigation and is consumed here.
				if (App.dolby_nowplaying_request) {
					App.dolby_nowplaying_request = false;
					musicActivity.setNowPlaying(MainActivity.v);
				} else if (App.isPrevious) {
					if (App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING) {
						NowPlaying
								.setLayout();
					} else {
						App.currentMediaList.copyFillterAlbums();
						MusicListActivity.setLayout(musicActivity, null,
								App.adapter_music, false);
						musicActivity.viewFlipper
								.setDisplayedChild(App.screen_manager
										.getCurrentScreenLayoutID());
					}
				} else {
					App.cur_artist = null;
					App.cur_album = null;
					// Set only on this fresh-entry path, alongside the same selection reset and
					// rebuild as the other list tabs.
					MusicListActivity.isTabChanged = true;
					NowPlaying.isSetVolumeListener = false;
					Utility.startIndicatro(musicActivity, "加载中");
					App.currentMediaList.copyFillterItems();
					musicActivity.setContentView(R.layout.musiclist_item);
					musicActivity.initLayout();
					musicActivity.viewFlipper.clearAnimation();
					musicActivity.viewFlipper.clearDisappearingChildren();
					musicActivity.viewFlipper.clearFocus();
					musicActivity.initAnimation(R.id.music_flipper);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					App.screen_manager.setScreen(Screen.MUSIC);
				}
				repaintTab();
			} else if (new_screen == Screen.DOLBY) {
				GraphicsView.isHelp = false;
				// The settings screen is pushed onto the screen manager only on forward
				// navigation; going back leaves the manager's stack unchanged.
				if (!App.isPrevious) {
					App.screen_manager.pushScreen(Screen.DOLBY, null);
				}
			} else if (new_screen == Screen.PLAYLIST) {
				PlayListActivity playListActivity = (PlayListActivity) MainActivity.this
						.getCurrentActivity();
				if (App.isPrevious) {
					if (App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING) {
						NowPlaying
								.setLayout();
					}else{
						App.currentMediaList.copyFillterAlbums();
						playListActivity.viewFlipper
								.setDisplayedChild(App.screen_manager
										.getCurrentScreenLayoutID());
						playListActivity.updateUIState();
					}
				} else {
					// A fresh playlist entry keeps App.cur_artist and App.cur_album and shows no
					// loading indicator, unlike the other list tabs.
					App.screen_manager.setScreen(Screen.PLAYLIST);
					playListActivity.initLayout();
				}
				
			}

			
			// Runs for every screen: the frame slides in from the left when going back and from
			// the right otherwise. A layout without FrameLayoutTop makes startAnimation throw, and
			// the catch logs it.
			currentActivity = this.getCurrentActivity();
			View frameView = getCurrentActivity().findViewById(
					R.id.FrameLayoutTop);
			if (App.isPrevious) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.left_in);
				frameView.startAnimation(anim);
			} else {
				frameView.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.right_in));
				tabname.equals("dolby");
			}
			// Cleared here and in the catch, so one back navigation affects only one tab change.
			App.isPrevious = false;
		} catch (Exception ex) {
			Log.d("LK", ""+ex.getLocalizedMessage());
			App.isPrevious = false;
		}
	}


	/**
	 * Filled at class load with whatever the App bitmaps hold then, possibly null;
	 * setTab4TabChanged refreshes every entry.
	 */
	public static Bitmap tab_bmp[] = { App.img_footer_ar_off,
			App.img_footer_al_off, App.img_footer_song_off,
			App.img_footer_db_off };

	/**
	 * Each footer bitmap is scaled to screen width only when missing, so repeated calls reuse the
	 * ones already made. Needs _inst and tabHost, both set during onCreate.
	 */
	public static void setTab4TabChanged() {
		
		if (App.img_footer_ar_off == null)
			App.img_footer_ar_off = Image.createScaledImage(
					_inst.getResources(), R.drawable.footer_ar_off,
					App.swidth);
		if (App.img_footer_al_off == null)
			App.img_footer_al_off = Image.createScaledImage(
					_inst.getResources(), R.drawable.footer_al_off,
					App.swidth);

		if (App.img_footer_song_off == null)
			App.img_footer_song_off = Image.createScaledImage(
					_inst.getResources(), R.drawable.footer_song_off,
					App.swidth);
		if (App.img_footer_db_off == null)
			App.img_footer_db_off = Image.createScaledImage(
					_inst.getResources(), R.drawable.footer_db_off,
					App.swidth);

		// The array is copied after the null checks above, so bitmaps created here are used at once.
		tab_bmp[0] = App.img_footer_ar_off;
		tab_bmp[1] = App.img_footer_al_off;
		tab_bmp[2] = App.img_footer_song_off;
		tab_bmp[3] = App.img_footer_db_off;

		// Tab 0 (playlist) has no entry in tab_bmp; tab i (artist, album, song, Dolby) takes tab_bmp[i - 1].
		for (int i = 1; i < tabHost.getTabWidget().getChildCount(); i++) {
			ImageView liv = (ImageView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_icon);
			ImageView livc = (ImageView) tabHost.getCurrentTabView()
					.findViewById(R.id.tab_icon);
			// The selected tab's icon is left alone, so only unselected tabs get the off bitmap.
			// With five tabs the loop visits indices 1 to 4 and reads tab_bmp[0] to tab_bmp[3].
			if (liv != null && liv != livc) {
				liv.setImageBitmap(tab_bmp[i - 1]);
			}
		}
		System.gc();
		try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		// The redraw is posted, so it runs on uiHandler's thread after this method returns.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
				tabHost.getTabWidget().postInvalidate();
				tabHost.invalidate();
			}
		});
	}

	public static void clearTab() {
	}
	
	public static void clearTabForResume() {
	}

	public static void repaintTab() {
	}

	/**
	 * Marks only the current tab's view; tabHost must already be set.
	 */
	public static void setSelectCurrentTab(boolean select) {
		int tab_no = tabHost.getCurrentTab();
		View tab_view = tabHost.getTabWidget().getChildAt(tab_no);
		tab_view.setSelected(select);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// super.onKeyDown is never called for back, so the system never finishes the activity on
		// its own. onResume and onTabChanged clear isReadyToFinish again, so a resume or tab
		// change between the two presses disarms the exit.
		case KeyEvent.KEYCODE_BACK:
			// The first back press on a root screen only arms the exit
			if (App.screen_manager.isScreenRoot()) {

				if (!App.isReadyToFinish) {
					App.isReadyToFinish = true;

				} else {
					isForceClose = true;
					finish();
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player engine is torn down only on an explicit close, when no list activity holds a
		// ba value, or when none has isCreate set.
		stopService(new Intent(MusicPlayerService.ACTION_RELEASE));

		if (isForceClose
				|| (MusicListActivity.ba == null
						&& AlbumListActivity.ba == null && ArtistListActivity.ba == null)
				|| (!MusicListActivity.isCreate && !AlbumListActivity.isCreate && !ArtistListActivity.isCreate)) {
			try {
				PlayController.deinit();
			} catch (Throwable e1) {
			}
			try{
				PlayController.releaseOSEffect();
			} catch(Throwable e) {
			}
		}
		// Releases drawables under allview, drops the media list and recycles the splash
		// resources; a failure is logged and doesn't stop the steps below.
		try {
			cleanupView(this.findViewById(R.id.allview));
			App.currentMediaList = null;
			SplashActivity.recyle();
		} catch (Exception e) {
			Log.e("LK", ""+Log.getStackTraceString(e));
		}
		
		// Each release step has its own try, so one failure, such as unregistering a receiver that
		// was never registered, doesn't skip the later steps.
		try{
			this.unbindService(NowPlaying.serviceConnection);
		}catch(Throwable e){
		}
		try{
			this.unregisterReceiver(NowPlaying.receiver);
		}catch(Throwable e){
		}
		// Stops call-state callbacks to psl.
		try{
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(psl, PhoneStateListener.LISTEN_NONE);
		}catch(Throwable e){
		}
		try{
			NowPlaying.service.stopSelf();
		}catch(Throwable e){
		}
		android.util.Log.i("LK", "MainActivity#onDestroy ed");
	}

	/**
	 * Registers NowPlaying.receiver for the custom action and for headset plug and A2DP connection
	 * changes. It then starts DolbyPlayerService, so the service keeps running without a binding,
	 * and binds with BIND_AUTO_CREATE. The bind, unbind, bind sequence leaves one binding in
	 * place, and any exception is swallowed.
	 */
	public void initService() {
		try {
			Intent intent = new Intent(this, DolbyPlayerService.class);
			IntentFilter filter = new IntentFilter(
					"Player Controler Service");
			filter.addAction("android.intent.action.HEADSET_PLUG");
			filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");

			NowPlaying.receiver.setActivity(this);
			this.registerReceiver(NowPlaying.receiver, filter);
			this.startService(intent);
			bindService(intent, NowPlaying.serviceConnection,
					Context.BIND_AUTO_CREATE);
			this.unbindService(NowPlaying.serviceConnection);
			bindService(intent, NowPlaying.serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	
	
    /**
     * Walks the view tree depth-first, clearing image, background, progress and thumb drawables so
     * views stop referencing their bitmaps; a null view is logged and skipped. ImageButton is
     * tested before ImageView because it is a subclass of it.
     */
    public static final void cleanupView(View view){
    	if(view == null){
    		Log.d("LK", "veiw is null");
    	}else{
    		if(view instanceof ImageButton){
    			ImageButton ib = (ImageButton)view;
    			if(ib != null){
    				ib.setBackgroundDrawable(null);
    				ib.setImageDrawable(null);
    			}
    		}else if(view instanceof ImageView){
    			ImageView iv = (ImageView)view;
    			if(iv != null){
    				iv.setBackgroundDrawable(null);
    				iv.setImageDrawable(null);
    			}
    		}else if(view instanceof SeekBar){
    			SeekBar sb = (SeekBar)view;
    			if(sb != null){
    				try{
    					sb.setProgressDrawable(null);
    				}catch(Exception e){}
    				try{
    					sb.setThumb(null);
    				}catch(Exception e){}
    			}
    		}
			// Every view loses its background, including groups, before their children are
			// visited.
			view.setBackgroundDrawable(null);
    		if(view instanceof ViewGroup){
    			ViewGroup vg = (ViewGroup)view;
    			final int size = vg.getChildCount();
    			for(int i = 0; i < size; i++){
    				cleanupView(vg.getChildAt(i));
    			}
    		}
    	}
    }
    
}
