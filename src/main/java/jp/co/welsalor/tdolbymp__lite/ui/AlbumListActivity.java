/*
 * Shows the album list screen: onCreate sets the content view, builds the layout, then sets
 * screen_name, view_num and the flipper animation. initLayout makes a fresh album adapter and sets
 * App.currentFilterArtistID to -1. It then hands off to setLayout, which builds the header, fills
 * the list and sets the Dolby button, in that order. refleshList copies the filtered albums that
 * are not ignored into the adapter, optionally adds an "all music" row and section rows, sorts,
 * and binds the adapter to the ListView. The static adapter and ba fields are shared state that
 * setLayout and refleshList overwrite on each build, keeping adapter equal to App.adapter_album.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.PMediaAlbumList;
import com.zalsalin.sound.player__lite.util.AlbumAbcAsc;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.Vector;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.zalrivio.Popup;
import jp.co.zalrivio.SwipeListener;

/**
 * アルバムリストを表示するActivity
 */
public class AlbumListActivity extends BaseListActivity implements SwipeListener{
	/**
	 * ハンドラー　UIスレッドで処理するためのもの
	 */
	public Handler hd = new Handler();

	/**
	 * Reassigned by initLayout and refleshList, and kept as the same object as App.adapter_album.
	 */
	public static ArrayAdapter<PMediaAlbum> adapter;
	/**
	 * True from the end of onCreate until onDestroy.
	 */
	public static boolean isCreate = false;
	/**
	 * Holds the activity passed to the most recent setLayout call, which may be a different
	 * BaseListActivity than this one.
	 */
	public static BaseListActivity ba = null;
	Popup ignore_popup = null;
	
/**
 * onCreate
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*setContentView メソッドを呼び出す。*/
		setContentView(R.layout.albumlist_item);

		/*レイアウト*/
		initLayout();
		// These are set after initLayout has already run, so the layout build happens before they
		// hold the album values.
		screen_name = "album";
		view_num = 3;
		initAnimation(jp.co.welsalor.tdolbymp__lite.R.id.album_flipper);

		isCreate = true;
	}

	/**
	 * レイアウト画面構築。
	 */
	@Override
	public void initLayout(){
		// A null ListView makes refleshList look up R.id.album_list. view_canceler false means no
		// "all music" row is added, and sections are turned on.
		initLayout(this , App.currentMediaList.getAllAlbums(), null, false, true);
	}

	public void initLayout(BaseListActivity ba, Vector<PMediaAlbum> album_array_list , ListView lv, boolean view_canceler, boolean sections_view){
		App.adapter_album = new PMediaAlbumList(ba, R.layout.list_item_album);
		adapter = App.adapter_album;
		App.currentFilterArtistID = -1;
		// view_artist_cover is false here, so the plain header showing the album count is built.
		setLayout(ba, lv, App.adapter_album, false, view_canceler, sections_view);
	}

	/**
	 * setABC.
	 */
	public void setABC(View v) {
	}

	/**
	 * Replaces the contents of AlbumHeaderTop with one inflated header. With view_artist_cover
	 * true it uses the detail header with a back button and the current artist's name; otherwise
	 * it uses the top header with the album count. Any exception is logged and swallowed, so the
	 * header may be left partly built.
	 */
	public static void setLayoutHeader(BaseListActivity ba, ListView lv, ArrayAdapter<PMediaAlbum> albumA, boolean view_artist_cover){
		try {
			RelativeLayout rl = (RelativeLayout)ba.findViewById(R.id.AlbumHeaderTop);
			// Cleared first so that repeated calls replace the header instead of stacking copies.
			rl.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) ba.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			if(view_artist_cover){
				// Height is scaled and truncated by the int cast; for example, HEADER_HEIGHT 100
				// and sheight 1.5 give 150.
				ViewGroup.LayoutParams matrix_h = 
					new ViewGroup.LayoutParams(
							App.width, //水平方向の大きさ
							(int)(App.HEADER_HEIGHT * App.sheight)//垂直方向の大きさ
					);
				View v = inflater.inflate(R.layout.albumlist_header_detail,null);
				v.setLayoutParams(matrix_h);
				// Header-Title
				ImageView btn = (ImageView)v.findViewById(R.id.img_album_title);
				btn.setImageBitmap(App.img_album_title);
				// Header-Now Paused
				ImageButton ibn = (ImageButton)v.findViewById(R.id.btn_nowplaying_album);
				// The "off" image is shown while playback is paused, and the "on" image otherwise.
				if(NowPlaying.isPause())
					ibn.setImageBitmap(App.img_now_playing_off);
				else
					ibn.setImageBitmap(App.img_now_playing_on);
				
				Layout.setImageButton(R.id.btn_back_album, App.img_back_off,App.img_back_on,(ViewGroup)v);
				
				TextView atv = (TextView)v.findViewById(R.id.album_header_artist_name);
				if(atv != null){
					// App.cur_artist must be non-null here; otherwise the exception is caught
					// below and the header is never added.
					atv.setText(App.cur_artist.name);	
				}
	
				// Detaches v if it already has a parent, because addView throws for a view that is
				// attached elsewhere.
				ViewGroup vg = (ViewGroup)v.getParent();
				if(vg != null)vg.removeView(v);
				rl.addView(v);
			}else{
				ViewGroup.LayoutParams matrix_h = 
					new ViewGroup.LayoutParams(
							App.width, //水平方向の大きさ
							(int)(App.HEADER_HEIGHT_TOP * App.sheight)//垂直方向の大きさ
					);
				View v = inflater.inflate(R.layout.albumlist_header,null);
				v.setLayoutParams(matrix_h);
				// Header-Title
				ImageView btn = (ImageView)v.findViewById(R.id.img_album_title);
				btn.setImageBitmap(App.img_album_title);
				// Header-Now Paused
				ImageButton ibn = (ImageButton)v.findViewById(R.id.btn_nowplaying_album);
				if(NowPlaying.isPause())
					ibn.setImageBitmap(App.img_now_playing_off);
				else
					ibn.setImageBitmap(App.img_now_playing_on);
				// Header - Num
				TextView tv = (TextView)v.findViewById(R.id.txt_album_num);
				if(tv != null) {
					// Counts every album from getAllAlbums, not the adapter rows, so ignored
					// albums are included; for example, 10 albums with 2 ignored still shows 10
					// followed by album_label.
					tv.setText(App.currentMediaList.getAllAlbums().size() + ba.getString(R.string.album_label));
				}
				rl.addView(v);
			}
			
		} catch (Exception e) {
			Log.d("LK", Log.getStackTraceString(e));
		}
	}	
	
	/**
	 * Builds the header first, then the list, then the Dolby button. The progress indicator is
	 * closed on both the success path and the failure path.
	 */
	public static boolean setLayout(BaseListActivity ba, ListView lv, ArrayAdapter<PMediaAlbum> adapter, boolean view_artist_cover, boolean view_canceler, boolean section_view){
		try {
	
			AlbumListActivity.ba = ba;		
	
			setLayoutHeader(ba, lv, adapter, view_artist_cover);
			
			// The adapter passed in is reused; refleshList clears it before refilling it.
			refleshList(ba, lv, adapter, view_canceler, section_view);
			setDolbyButton(ba);
			
			Utility.finishIndicator();
		} catch (Exception e) {
			Log.d("LK", Log.getStackTraceString(e));
			Utility.finishIndicator();
			return false;
		}
		// Returns false when an exception was caught.
		return true;
	}

	public void onDestroy(){
		super.onDestroy();
		isCreate = false;
	}
	

	/**
	 * Album Listにアルバム情報をセットする。
	 */
	public static void refleshList(BaseListActivity ba, ListView lv, ArrayAdapter<PMediaAlbum> albumA, boolean view_canceler, boolean section_view){
			// A null adapter is replaced with a new PMediaAlbumList bound to ba.
			if (albumA == null) {
				albumA = new PMediaAlbumList(ba, R.layout.list_item_album);
			}
			
			App.adapter_album = albumA;
			adapter = App.adapter_album;
			// filter_albums is built lazily, only when it is null and albums exist. If it stays
			// null, no album rows are added below.
			if(App.currentMediaList.filter_albums == null){
				if(App.currentMediaList.isExistAlbum()){
					App.currentMediaList.getFilterAlbums();
				}
			}
			
			if (lv == null) {
				lv = (ListView) ba.findViewById(R.id.album_list);
			}
			
			// ba handles both long clicks here and clicks, which are set at the end.
			lv.setOnItemLongClickListener(ba);
			
			// The list is rebuilt from scratch on each call.
			adapter.clear();
			if(App.currentMediaList.filter_albums != null){
				int size = App.currentMediaList.filter_albums.size();
				for (int i = 0; i < size; i++) {
					PMediaAlbum album = App.currentMediaList.filter_albums.get(i);
					// Albums marked as ignored by the ignore manager are left out of the list.
					if(!App.ignore_manager.checkIgnoreAlbum(album)){
						adapter.add(album);
					}
				}
			}
	
			if(view_canceler){
				// View All Music
				PMediaAlbum all_music_albumitem = new PMediaAlbum();
				// Inserted at index 0 before sorting, so where it ends up is decided by
				// AlbumAbcAsc.
				all_music_albumitem.name = "所有歌曲";
				all_music_albumitem.isAllMusic = true;
				all_music_albumitem.img_thumb = null;
				adapter.insert(all_music_albumitem, 0);
			}
			
			if(section_view){
				// View Sections
				for (int i = 0; i < App.BASE_SECTION_ARRAY.length; i++){
					PMediaAlbum item = new PMediaAlbum();
					item.setSection(App.BASE_SECTION_ARRAY[i]);
					adapter.add(item);				
				}
			}
			
			AlbumAbcAsc comp = new AlbumAbcAsc();
			adapter.sort(comp);
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			
			// Runs after the sort so the section positions match the final order. The cast
			// requires the adapter to be a PMediaAlbumList whenever section_view is true.
			if(section_view)((PMediaAlbumList)adapter).setAdapterSections();
	
			//高速スクロールをセットする。
			lv.setFastScrollEnabled(true);
			
			//リストにデータセット
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
			
			lv.setOnItemClickListener(ba);
			
			Utility.finishIndicator();
			
			// Both static references are reassigned to the adapter that is now bound to the list.
			App.adapter_album = adapter;
			AlbumListActivity.adapter = adapter;
	}

	/**
	 * Swipes are ignored on this screen.
	 */
	public void onSwipe(View view) {};
	
}
