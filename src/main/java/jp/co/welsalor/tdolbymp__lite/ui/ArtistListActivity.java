/*
 * Shows the artist list screen: onCreate sets the view and builds the layout, then sets the
 * animation, screen_name and view_num. The three-argument initLayout makes a new adapter and
 * inflates the header into ArtistHeaderTop, then requests focus on the title image and fills in
 * the header labels. refleshList then adds only the artists that have at least one album that is
 * not ignored. After that, section rows are appended, the adapter is sorted synchronously, and
 * sections are computed, in that order. The static adapter, ba and isCreate fields are shared
 * state that is overwritten on each build.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.PMediaArtist;
import com.zalsalin.sound.player__lite.PMediaArtistList;
import com.zalsalin.sound.player__lite.util.ArtistAbcAsc;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.Vector;

import jp.co.welsalor.tdolbymp__lite.R;

public class ArtistListActivity extends BaseListActivity {
	/**
	 * ハンドラー　UIスレッドで処理するためのもの
	 */
	public Handler hd = new Handler();

	/**
	 * Always the same object as App.adapter_artist after a build.
	 */
	public static ArrayAdapter<PMediaArtist> adapter;
	/**
	 * True from the end of onCreate until onDestroy.
	 */
	public static boolean isCreate = false;
	/**
	 * Holds the activity passed to the last initLayout call.
	 */
	public static BaseListActivity ba = null;
	


	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*setContentView メソッドを呼び出す。*/
		setContentView(R.layout.artistlist_item);

		/*レイアウト*/
		initLayout();
		initAnimation(jp.co.welsalor.tdolbymp__lite.R.id.artist_flipper);
		screen_name = "artist";
		view_num = 4;
		isCreate = true;
	}
	
	/**
	 * レイアウト画面構築。
	 */
	public void initLayout(){
		initLayout(this, App.currentMediaList.getAllArtists(), null);
		// Requires a focused view; the initLayout call above requests focus on the header title
		// image for this purpose.
		View v = super.getCurrentFocus();
		v.setAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
	}	

	/**
	 * Reads its views from the activity passed in. The title image is null-checked, but the
	 * now-playing button is not.
	 */
	public static void setLayoutHeader(BaseListActivity ba, Vector<PMediaArtist> artists, ListView lv){
			
			ImageView btn = (ImageView)ba.findViewById(R.id.img_artist_title);
			if(btn != null){
				btn.setImageBitmap(App.img_artist_title);		
			}
			// Header-Now Paused
			ImageButton ibn = (ImageButton)ba.findViewById(R.id.btn_nowplaying_artist);
			if(NowPlaying.isPause())
				ibn.setImageBitmap(App.img_now_playing_off);
			else
				ibn.setImageBitmap(App.img_now_playing_on);

			// Set Artist Num
			TextView tv = (TextView)ba.findViewById(R.id.txt_artist_num);
			if(tv != null) {
				// Counts all artists from getAllArtists, including those hidden because every one
				// of their albums is ignored.
				tv.setText(App.currentMediaList.getAllArtists().size() + ba.getString(R.string.artist_label));
			}
	}
	
	/**
	 * レイアウト画面構築。
	 */
	public void initLayout(BaseListActivity ba, Vector<PMediaArtist> artists, ListView lv){
		// Any exception is logged and swallowed, which can leave the list or header partly built.
		try {
			
			ArtistListActivity.ba = ba;
			App.adapter_artist = new PMediaArtistList(ba, R.layout.list_item_artist);		
			adapter = App.adapter_artist;
			
			// TopLayout
			RelativeLayout rl = (RelativeLayout)ba.findViewById(R.id.ArtistHeaderTop);
			LayoutInflater inflater = (LayoutInflater) ba.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup.LayoutParams matrix_h = 
				new ViewGroup.LayoutParams(
						App.width, //水平方向の大きさ
						(int)(App.HEADER_HEIGHT_TOP * App.sheight)//垂直方向の大きさ
				);
			View v = inflater.inflate(R.layout.artistlist_header,null);
			v.setLayoutParams(matrix_h);
			
			// The header is cleared before the new view is added, so rebuilding does not stack
			// headers.
			rl.removeAllViews();
			rl.addView(v);
			ImageView btn = (ImageView)v.findViewById(R.id.img_artist_title);
			btn.setFocusable(true);
	        btn.setFocusableInTouchMode(true);
	        // requestFocus can fail in touch mode; requestFocusFromTouch is the fallback.
	        if(! btn.requestFocus()) btn.requestFocusFromTouch();  
	
			setLayoutHeader(this, artists, lv);
			
			refleshList(ba, artists, lv, App.adapter_artist);
			// Section rows are added after refleshList has bound the adapter, so they go into the
			// live list.
			for (int i = 0; i < App.BASE_SECTION_ARRAY.length; i++){
				PMediaArtist item = new PMediaArtist();
				item.setSection(App.BASE_SECTION_ARRAY[i]);
				((PMediaArtistList)adapter).add(item);				
			}
			
			// Sorting synchronously here ensures setAdapterSections sees the sorted order.
			setABCSync(null);
			((PMediaArtistList)adapter).setAdapterSections();
			
			setDolbyButton(ba);
			
			Utility.finishIndicator();
	
		}catch(Exception e){
			e.printStackTrace();
			Log.i("LK", getClass().getName()+" "+ Log.getStackTraceString(e));
		}
	}
	
	
	/**
	 * Shows the indicator immediately but sorts later, on the thread hd was created on; the
	 * indicator is closed inside the posted task.
	 */
	public void setABC(View v) {
		Utility.startIndicatro(this,"読込中");
		
		hd.post(new Runnable(){
		public void run() {
				adapter.sort(new ArtistAbcAsc());
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();	
				Utility.finishIndicator();
			}	   

		});//End post
	
	}

	public void setABCSync(View v) {
		Utility.startIndicatro(this,"読込中");
		adapter.sort(new ArtistAbcAsc());
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();	
		Utility.finishIndicator();
	}

	public void onDestroy(){
		super.onDestroy();
		isCreate = false;
	}
	/**
	 * Static and never reset in this code, so the "no artists" dialog appears at most once while
	 * the class stays loaded.
	 */
	private static boolean isViewDialog = false;
	/**
	 * Artist Listにアーティスト情報をセットする。
	 */
	private static void refleshList(BaseListActivity ba, Vector<PMediaArtist> artists, ListView lv, ArrayAdapter<PMediaArtist> artistA){
		
			if (artistA == null) {
				artistA = new PMediaArtistList(ba, R.layout.list_item_artist);
			}
			App.adapter_artist = artistA;
			adapter = artistA;
			// When artists is null, no artist rows are added below. If no artist exists at all,
			// the e_item02 dialog is shown.
			if(artists == null){
				if(App.currentMediaList.isExistArtist()){
					App.currentMediaList.getFilterArtists();
				}else{
					if(!isViewDialog){
						Utility.viewDialog(ba,ba.getResources().getString(R.string.e_item02));
						isViewDialog = true;
					}
				}
			}
			
			if (lv == null) {
				lv = (ListView) ba.findViewById(R.id.artist_list);
			}
			
			lv.setOnItemLongClickListener(ba);
			
			adapter.clear();
			if(artists != null){
				int size = artists.size();
				for (int i = 0; i < size; i++) {
					PMediaArtist item = artists.get(i);
					// An artist is listed only if at least one of its albums is not ignored. With
					// albums A (ignored) and B, the artist is shown; with both ignored, or with no
					// albums at all, all_ignore stays true and the artist is skipped.
					Vector<PMediaAlbum> contain_albums = App.currentMediaList.filterAlbumFormArtist(item.name);
					boolean all_ignore = true;
					for(int j = 0; j < contain_albums.size(); j++){
						PMediaAlbum album = contain_albums.get(j);
						if(!App.ignore_manager.checkIgnoreAlbum(album)){
							all_ignore = false;
							break;
						}
					}
					// アルバムが全て除外指定の場合はリストに表示しない
					if(all_ignore)continue;
					adapter.add(item);
				}			
			}
			
			//高速スクロールをセットする。
			lv.setFastScrollEnabled(true);
			
			//リストにデータセット
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv.invalidateViews();
			
			lv.setOnItemClickListener(ba);
			
			Utility.finishIndicator();
			
			// Reassigns the same adapter that was stored at the top of this method.
			App.adapter_artist = artistA;
	}
	
}
