/*
 * Base activity for the list screens (artist, album, music, playlist), which share one ViewFlipper
 * and keep all browsing state in App statics. A list tap filters App.currentMediaList, builds a
 * fresh adapter, lays it out through the matching list activity's setLayout and pushes the new
 * screen onto App.screen_manager with viewFlipper. A tap in a music list goes through
 * openNowPlaying and setNowPlaying: these start PlayController, set up NowPlaying and switch the
 * flipper to the root tab's now-playing child. The back key pops screens. A long tap shows a
 * popup, and on the album screen that popup leads to the ignore-album alert and refleshIgnore.
 * initAnimation must run before any navigation, because every push and pop uses viewFlipper.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.PMediaAlbumList;
import com.zalsalin.sound.player__lite.PMediaArtist;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaItemList;
import com.zalsalin.sound.player__lite.PMediaPlayList;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.lock.MusicPlayerService;
import jp.co.zalrivio.Popup;
import jp.co.zalrivio.ScreenManager.Screen;

/**
 * 
 * 各リスト共通レイアウトを扱う。
 * 
 */
public abstract class BaseListActivity extends Activity implements
		View.OnKeyListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	public String screen_name;
	/**
	 * Set by a long tap on the album screen and read by onClick when the popup's ignore button is
	 * pressed.
	 */
	PMediaAlbum selecting_album;
	/**
	 * Null until initAnimation runs; every screen_manager push and pop in this class is given this
	 * flipper.
	 */
	public ViewFlipper viewFlipper;

	public int view_num;
	public Handler hd = new Handler();
	/**
	 * Toggled between 0 and 1 by changeButton, together with cur_btn_kana.
	 */
	protected int cur_btn_abc;
	protected int cur_btn_kana;
	protected ImageButton btn_abc;
	protected ImageButton btn_kana;

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateUIState() {
		ImageButton ib = (ImageButton) findViewById(R.id.btn_shuffle);
		if (ib != null) {
			// App.shuffle_st is used directly as the index into the shuffle bitmaps, so the button
			// image always follows the current shuffle mode.
			ib.setImageBitmap(App.bmp_shuffle[App.shuffle_st]);
		}
	}

	/**
	 * ドルビーのオンオフ設定
	 * 
	 * @param activity
	 */
	public static void setDolbyButton(Activity activity) {
		// The same App.dolby_st value is passed as both arguments, so all Dolby settings follow
		// the single on/off state.
		DolbySettingActivity.setAllDolbySettings(App.dolby_st, App.dolby_st);
	}

	/**
	 * 
	 * 画面遷移用のViewFlipperの初期化
	 * 
	 * @param id
	 *            screen_main.xml内のViewFlipperのid
	 */
	public void initAnimation(int id) {
		viewFlipper = (ViewFlipper) findViewById(id);
	}

	/**
	 * 再生中ボタンを押したイベントを処理する。毎回同じなので定形化する
	 * 
	 * @param v
	 *            ボタン
	 */
	public void setNowPlaying(View v) {
		setNowPlaying();
	}

	public void setNowPlaying() {

		// Runs only when a playing activity exists and the now-playing button is not already
		// marked as clicked; toPreviousView clears the flag, so repeated taps push the screen only
		// once.
		if (!NowPlaying.isCllckNowPlaying && App.isPlayingActivity) {

			NowPlaying.isCllckNowPlaying = true;
			// Passing the current lastPlayedItem skips the start-playback branch in
			// setNowPlaying(PMediaItem), so only the screen switch happens.
			setNowPlaying(App.lastPlayedItem);

			this.setDolbyButton(this);
		}
	}

	/**
	 * 
	 * 再生中画面に切り替える。
	 * 
	 * @param itm
	 *            再生させるアイテム
	 */
	public boolean setNowPlaying(PMediaItem itm) {
		boolean ret = true;
		MainActivity.clearTab();
		// The items are compared by reference: choosing the item already playing just shows the
		// screen again, without restarting playback or resetting play_end_st.
		if (App.lastPlayedItem != itm) {

			Uri uri = ContentUris
					.withAppendedId(
							android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							itm.media_id);

			// If playback fails to start, the method returns before lastPlayedItem, NowPlaying or
			// the screens are changed.
			ret = PlayController.play(this, uri, itm.mtype);
			if (!ret) {
				return false;
			}

			// Resets the service's end-of-track stage for the new track.
			DolbyPlayerService.play_end_st = 0;
			DolbySettingActivity.setAllDolbySettings(App.dolby_st, App.dolby_st);
			// 再生ファイルをアプリ全体で共有する変数に登録
			App.lastPlayedItem = itm;
			App.shuffle_st_bk = 0;

			NowPlaying.shuffle();

			NowPlaying.start_time = System.currentTimeMillis();

			startService(new Intent(MusicPlayerService.ACTION_PREPARE));
		}

		// 再生中画面用のサムネイルを設定する
		NowPlaying.setThumnail();

		// 再生中画面用のレイアウトを設定する
		NowPlaying.setLayout(this, itm);

		// 再生中画面用の定形処理を行う
		NowPlaying.setServiceSchedule();

		// スクリーンを追加する
		Screen screen_id = App.screen_manager.getCurrentScreenID();
		// The screen is pushed first, and the flipper is then stepped forward twice from ARTIST or
		// once from ALBUM. The root-tab checks below then pick the now-playing child of that tab
		// directly.
		App.screen_manager.pushScreen(Screen.NOWPLAYING, viewFlipper);
		if (screen_id == Screen.ARTIST) {
			viewFlipper.showNext();
			viewFlipper.showNext();
		} else if (screen_id == Screen.ALBUM) {
			viewFlipper.showNext();
		}

		Screen tab_id = App.screen_manager.getRootTabID();
		if (tab_id == Screen.PLAYLIST) {
			viewFlipper.setDisplayedChild(viewFlipper
					.indexOfChild(findViewById(R.id.playlist_nowplaying)));
		}
		if (tab_id == Screen.MUSIC) {
			viewFlipper.setDisplayedChild(viewFlipper
					.indexOfChild(findViewById(R.id.music_nowplaying)));
		}
		if (tab_id == Screen.ALBUM) {
			viewFlipper.setDisplayedChild(viewFlipper
					.indexOfChild(findViewById(R.id.album_nowplaying)));
		}
		if (tab_id == Screen.ARTIST) {
			viewFlipper.setDisplayedChild(viewFlipper
					.indexOfChild(findViewById(R.id.artist_nowplaying)));
		}
		MainActivity.setSelectCurrentTab(false);

		return ret;
	}

	// 一つ前の画面に戻した場合にtrueを返す。
	public boolean toPreviousView() {
		// Clears the click flag so the now-playing button works again after any back step.
		NowPlaying.isCllckNowPlaying = false;

		// At the root screen nothing is popped. If App.isReadyToFinish is false, a toast is shown
		// instead, and false is returned in both cases.
		if (App.screen_manager.isScreenRoot()) {
			if (App.isReadyToFinish) {
				return false;

			} else {
				Toast.makeText(this, R.string.error_msg03_finish,
						Toast.LENGTH_SHORT).show();

			}

		} else {
			// TOP画面か否か
			if (App.screen_manager.isScreenRoot()) {
				// TOP画面である。APPを終了する。
				finish();
				MainActivity._inst.finish(); // MainActivityを終了する
			} else {
				// Leaving the now-playing screen selects the current tab again before the pop.
				if (App.screen_manager.getCurrentScreenID() == Screen.NOWPLAYING) {
					MainActivity.setSelectCurrentTab(true);
					App.screen_manager.popScreen(viewFlipper);
				} else {
					App.screen_manager.popScreen(viewFlipper);
				}
				updateUIState();
				return true;
			}
		}

		return false;

	}

	public abstract void initLayout();

	public void onIcon() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = toPreviousView();
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			flag = false;

			// The volume keys return false, so the system still changes the volume. The posted
			// task waits 10 ms, reads the music stream volume and copies it to volume_bar, but
			// only while playback is not paused.
			hd.post(new Runnable() {
				public void run() {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}

					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					SeekBar volumeBar = (SeekBar) findViewById(R.id.volume_bar);
					int vol = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (!NowPlaying.isPause() && volumeBar != null) {
						volumeBar.setProgress(vol);
					}
				}
			});
			break;
		default:
			// All other keys get the default Activity handling.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	// キーが押されたときに呼び出されるメソッド
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean flag = true;
		InputMethodManager inputMethodManager;
		// Enterキーが押されたかどうかのチェック
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

			// ソフトキーボードを隠す
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Enter only hides the soft keyboard, and the key is reported as consumed; every other
			// key returns false.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			flag = true;
		} else {
			flag = false;
		}

		return flag;
	}

	public void changeButton() {
		// Each call flips the values: 0 becomes 1, and 1 becomes 0.
		cur_btn_abc = (cur_btn_abc + 1) % 2;
		cur_btn_kana = (cur_btn_kana + 1) % 2;
	}

	/** リスンビューのアイテムクリックイベント */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		App.header_height = App.HEADER_HEIGHT;

		// Any item tap clears isReadyToFinish, so the back key at the root first shows the toast
		// again.
		App.isReadyToFinish = false;

		// Artist tap: albums are filtered by the artist's name, the artist is stored as
		// cur_artist, and a new album adapter is laid out before the ALBUM screen is pushed.
		if (App.screen_manager.getCurrentScreenID() == Screen.ARTIST) {
			PMediaArtist itm = App.adapter_artist.getItem(position);
			App.currentMediaList.filterAlbumFormArtist(itm.name);
			App.currentFilterArtistID = itm.ID;

			App.cur_artist = itm;
			App.adapter_album = new PMediaAlbumList(this,
					R.layout.list_item_album_from_artist);
			AlbumListActivity.setLayout(this,
					(ListView) findViewById(R.id.album_list),
					App.adapter_album, true, true, false);
			App.screen_manager.pushScreen(Screen.ALBUM, viewFlipper);

		} else if (App.screen_manager.getCurrentScreenID() == Screen.ALBUM) {

			MusicListActivity.isTabChanged = false;

			PMediaAlbum itm = App.adapter_album.getItem(position);
			// artist_name stays null when no artist was chosen, for example when browsing from the
			// album tab, and it is passed to filterItem unchanged.
			String artist_name = App.cur_artist == null ? null : App.cur_artist.name;

			// The "all music" row opens every track of cur_artist instead of filtering by album.
			if (itm.isAllMusic) {
				openMusicListAcitivityAllMusicOfArtist(App.cur_artist);
			} else {

				App.currentMediaList.filterItem(artist_name, itm.name, 0);
				App.currentFilterAlbumID = itm.ID;
				App.cur_album = itm;

				App.adapter_music = new PMediaItemList(this,
						R.layout.list_item_music_from_album);
				MusicListActivity.setLayout(this,
						(ListView) findViewById(R.id.music_list),
						App.adapter_music, true,
						App.MUSICLIST_MODE.ALBUM);
				App.screen_manager.pushScreen(Screen.MUSIC, viewFlipper);

				MainActivity.clearTab();
			}

		} else if (App.screen_manager.getCurrentScreenID() == Screen.MUSIC) {
			PMediaItem item = App.adapter_music.getItem(position);
			// Music tap: this starts playback of the tapped row's item.
			openNowPlaying(position, item);

		} else if (App.screen_manager.getCurrentScreenID() == Screen.PLAYLIST) {
			openPlaylist(parent, position);
		}
	}

	/**
	 * 選択された音楽を再生する
	 * 
	 * @param position
	 * @param item
	 */
	public void openNowPlaying(int position, PMediaItem item) {
		// When SaveData.isPlayable() is false, only the upgrade dialog is shown and nothing is
		// played.
		if (!SaveData.isPlayable()) {
			Utility.viewUpgradeDialog(MainActivity.currentActivity,
					MainActivity.currentActivity
							.getString(R.string.error_msg02_upgrade),
					MainActivity.currentActivity
							.getString(R.string.label_upgrade),
					MainActivity.currentActivity
							.getString(R.string.label_cancel));

		} else {
			// The filtered list is copied into the play queue before setNowPlaying, so
			// next/previous and shuffle work on what the user was browsing.
			App.currentMediaList.copyPlayItems();

			App.isPlayingActivity = true;

			NowPlaying.shuffle();

			// setIndex and the playing flags are updated only when playback actually started.
			if (setNowPlaying(item)) {
				NowPlaying.setIndex();
				App.isPlaying = true;
				App.isViewPanel = true;
				MainActivity.clearTab();
			}
		}
	}

	/**
	 * プレイリストでの音楽再生を行う
	 * 
	 * @param parent
	 * @param position
	 */
	public void openPlaylist(AdapterView<?> parent, int position) {
		// The playlist's items are reduced to media ids, and the current list is filtered by those
		// ids, then shown as a music list in PLAYLIST mode.
		PMediaPlayList playlist = (PMediaPlayList) parent
				.getItemAtPosition(position);
		List<Long> media_id_list = new ArrayList<Long>();
		for (int i = 0; i < playlist.mediaitem_list.size(); i++) {
			media_id_list.add(playlist.mediaitem_list.get(i).media_id);
		}
		App.currentMediaList.filterItem(media_id_list);

		App.adapter_music = new PMediaItemList(this,
				R.layout.list_item_music);
		MusicListActivity.setLayout(this,
				(ListView) findViewById(R.id.music_list), App.adapter_music,
				true, App.MUSICLIST_MODE.PLAYLIST);
		App.screen_manager.pushScreen(Screen.MUSIC, viewFlipper);

		MainActivity.clearTab();
	}

	/**
	 * 
	 * アーティスト内の全曲リストをロードする
	 * 
	 * @param artist_itm
	 */
	public void openMusicListAcitivityAllMusicOfArtist(PMediaArtist artist_itm) {

		MusicListActivity.isTabChanged = false;

		// The artist name is given with a null album, so all of the artist's tracks are kept.
		App.currentMediaList.filterItem(artist_itm.name, null, 0);

		App.currentFilterArtistID = artist_itm.ID;
		App.cur_artist = artist_itm;

		ListView lv = (ListView) findViewById(R.id.music_list);
		App.adapter_music = new PMediaItemList(this,
				R.layout.list_item_music);
		MusicListActivity.setLayout(this, lv, App.adapter_music, true,
				App.MUSICLIST_MODE.ARTISTALL);
		App.screen_manager.pushScreen(Screen.MUSIC, viewFlipper);

		MainActivity.clearTab();

	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, and the DATA column of the
		// first row is returned.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/** リストビューをロングクリックした場合に呼ばれる */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Both strings start empty; a popup appears only if some branch sets a title.
		String display_title = "";
		String display_holder_str = "";

		Screen screen_id = App.screen_manager.getCurrentScreenID();
		Screen root_tab = App.screen_manager.getRootTabID();

		if (screen_id == Screen.ARTIST) {
			PMediaArtist artist = App.adapter_artist.getItem(position);
			display_title = artist.name;
		}
		if (screen_id == Screen.ALBUM) {
			PMediaAlbum album = App.adapter_album.getItem(position);
			// The "all music" row leaves the title empty, so no popup is shown for it.
			if (!album.isAllMusic) {
				display_title = album.name;
				display_holder_str = album.main_artist;
			}
			// Under the artist tab the artist is already known, so the second line is dropped.
			if (root_tab == Screen.ARTIST) {
				display_holder_str = "";
			}
		}
		if (screen_id == Screen.MUSIC) {
			PMediaItem music = App.adapter_music.getItem(position);
			display_title = music.title;
			// Under the music or playlist tab, the second line reads "album - artist"; elsewhere
			// it shows only the album name.
			if (root_tab == Screen.MUSIC || root_tab == Screen.PLAYLIST) {
				display_holder_str = music.name_album + " - "
						+ music.name_artist;
			} else {
				display_holder_str = music.name_album;
			}

		}

		if (screen_id == Screen.PLAYLIST) {
			PMediaPlayList playlist = (PMediaPlayList) parent
					.getItemAtPosition(position);
			display_title = playlist.title;
		}

		if (display_title.length() > 0) {

			final Popup popup = new Popup(this, R.layout.popup);

			TextView title_tv = (TextView) popup.getContentView().findViewById(
					R.id.popup_title_textview);

			TextView holder_tv = (TextView) popup.getContentView()
					.findViewById(R.id.popup_holder_textview);

			title_tv.setText(display_title);
			// When there is no second line, its TextView is hidden so the popup holds only the
			// title.
			if (display_holder_str.length() > 0) {
				holder_tv.setText(display_holder_str);
			} else {
				holder_tv.setVisibility(View.GONE);
			}

			// The ignore button is shown only on the album screen; the album is kept in
			// selecting_album for onClick.
			if (App.screen_manager.getCurrentScreenID() == Screen.ALBUM) {
				Button ignore_button = (Button) popup.getContentView()
						.findViewById(R.id.popup_ignore_button);
				ignore_button.setVisibility(View.VISIBLE);
				selecting_album = App.adapter_album
						.getItem(position);
				ignore_button.setOnClickListener(this);
			}

			popup.showAnchorCenterTop(view, 0, 0);
		}

		// The long press is reported as consumed, so the release is not taken as a tap too.
		return true;
	}

	/**
	 * 除外リスト追加に関するアラートを表示する。
	 */
	public void displayIgnoreAlert(PMediaAlbum album) {
		// The application context is captured for the listener, which runs after the dialog is
		// dismissed.
		final Context context = getApplicationContext();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title

		alertDialogBuilder.setTitle(R.string.alert_ignore_album_title);

		// set dialog message
		String body_str = getResources().getString(
				R.string.alert_ignore_album_body1)
				+ album.name
				+ getResources().getString(R.string.alert_ignore_album_body2);

		alertDialogBuilder.setMessage(body_str);

		final PMediaAlbum alb = album;
		// The positive button adds the album to the ignore manager and refreshes the list; the
		// negative button only closes the dialog.
		alertDialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						App.ignore_manager.addIgnoreAlbum(context, alb);
						refleshIgnore();

					}
				});
		alertDialogBuilder.setNegativeButton("放弃",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialogBuilder.setCancelable(true);

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * アルバム除外リストに該当するアルバムを除外する処理を実行する。
	 */
	public void refleshIgnore() {

		// Under the album root tab this activity is cast to AlbumListActivity, so this method
		// relies on being called from that subclass in that case.
		if (App.screen_manager.getRootTabID() == Screen.ALBUM) {
			AlbumListActivity activity = (AlbumListActivity) this;
			activity.refleshList(
					this,
					(ListView) findViewById(R.id.album_list),
					null, false, true);
		}
		// Under the artist tab, the album list is laid out again with the existing
		// App.adapter_album.
		if (App.screen_manager.getRootTabID() == Screen.ARTIST) {
			AlbumListActivity.setLayout(this,
					(ListView) findViewById(R.id.album_list),
					App.adapter_album, true, true, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the popup's ignore button is handled here.
		if (v.getId() == R.id.popup_ignore_button) {
			displayIgnoreAlert(selecting_album);
		}
	}

	/**
	 * 
	 * リピートボタンを処理する。
	 * 
	 * @param v
	 */
	public void onRepeat(View v) {
		// The player buttons here and below only forward to NowPlaying's static handlers.
		NowPlaying.onRepeat(v, this);
	}

	/**
	 * 
	 * シャッフルボタンを処理する。
	 * 
	 * @param v
	 */
	public void onShuffle(View v) {

		NowPlaying.onShuffle(v, this);
	}

	/**
	 * 
	 * 歌詞パネル表示ボタンを処理する。
	 * 
	 * @param v
	 */
	public void onLyrics(View v) {
		NowPlaying.onLyrics(v, this);
	}

	/**
	 * 
	 * 「前へ」ボタンを処理する。
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		NowPlaying.onBack();
	}

	/**
	 * 
	 * 再生ボタンを処理する。
	 * 
	 * @param v
	 */
	public void onPlay(View v) {
		NowPlaying.onPlay(v);
	}

	/**
	 * 
	 * 「次へ」ボタンを処理する。
	 * 
	 * @param v
	 */
	public void onForward(View v) {

		NowPlaying.onForward();
	}

	/**
	 * 
	 * アイコンボタンを処理する。
	 * 
	 * @param v
	 */
	public void onIcon(View v) {

		NowPlaying.onIcon(v, this);
	}

	/**
	 * 
	 * 「戻る」ボタンを処理する。
	 * 
	 * @param v
	 */
	public void toBack(View v) {

		// The back button ignores whether a screen was actually popped.
		toPreviousView();
	}

	public void onDolby(View v) {
		NowPlaying.onDolby(v);
	}

	public void onWeb(View v) {
		NowPlaying.onWeb(v);
	}

}
