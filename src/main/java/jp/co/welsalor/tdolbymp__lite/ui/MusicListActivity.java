/*
 * Builds and refreshes the song list screen and its header for four list modes: all songs, songs
 * by artist, songs of an album, and a playlist's songs. The static setLayout is the entry point,
 * and other activities call it too: it records the mode and adapter in shared static fields, draws
 * the header through setLayoutHeader, fills the rows through refleshList, and then re-sorts album
 * lists by track. refleshList reads the filtered items held in App.currentMediaList, so that
 * filter must be set before it runs. The static adapter, ba and current_mode always hold the state
 * left by the most recent call, whichever activity made it.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.App.MUSICLIST_MODE;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaItemList;
import com.zalsalin.sound.player__lite.util.ItemAbcAsc;
import com.zalsalin.sound.player__lite.util.ItemTrackAsc;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.Vector;

import jp.co.welsalor.tdolbymp__lite.R;

public class MusicListActivity extends BaseListActivity {
	/**
	 * Both setLayout and refleshList overwrite this with the adapter they fill, so it refers to
	 * the list built most recently, not always to this activity's own list.
	 */
	public static ArrayAdapter<PMediaItem> adapter;
	/**
	 * Set by setLayout to the activity it was given, which may be a different activity than this
	 * one.
	 */
	public static BaseListActivity ba = null;
	public Handler hd = new Handler();
	/**
	 * Written first thing in setLayout and read again at the end of the same call to decide
	 * whether album rows get the track sort.
	 */
	public static App.MUSICLIST_MODE current_mode;
	/**
	 * Read only by setLayout; while true, the track sort for album lists is skipped and the
	 * alphabetical order is kept.
	 */
	public static boolean isTabChanged;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isCreate = false;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout();
        initAnimation(R.id.music_flipper);
        screen_name = "music";
        view_num = 2;
        isCreate  = true;
    }

    @Override
    public void initLayout() {
    	// Passing a null ListView makes refleshList look up R.id.music_list in this activity.
    	initLayout(this, null);
    }

    public void initLayout(BaseListActivity a, ListView lv){
    	setContentView(R.layout.musiclist_item);
		setLayout(this, lv, null, false);
		// These run after setLayout, which sets the same two flags to 0 and 1, so this activity
		// ends with abc = 1 and kana = 0; swapping the order would reverse them.
		cur_btn_abc = 1;
		cur_btn_kana = 0;
    }

    /**
     * Defaults to ALLMUSIC, the top-level all-songs header.
     */
    public static void setLayoutHeader(BaseListActivity base_activity, ListView lv, ArrayAdapter<PMediaItem> adapter, boolean isView) {
    	setLayoutHeader(base_activity, lv, adapter, isView, MUSICLIST_MODE.ALLMUSIC);
    }
    
	public static void setLayoutHeader(BaseListActivity base_activity, ListView lv, ArrayAdapter<PMediaItem> adapter, boolean isView, MUSICLIST_MODE mode) {
		RelativeLayout rl = (RelativeLayout) base_activity.findViewById(R.id.MusicHeaderTop);
		// The container is emptied first so that repeated calls replace the header instead of
		// stacking a new one.
		rl.removeAllViews();
		LayoutInflater _inflater = (LayoutInflater) base_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v = null;
		boolean display_artist_name = false;
		// A playlist draws its header into the album header container instead, so MusicHeaderTop
		// stays empty in this mode.
		if (mode == MUSICLIST_MODE.PLAYLIST) {
			rl = (RelativeLayout) base_activity.findViewById(R.id.AlbumHeaderTop);
			rl.removeAllViews();
			// Height is the screen height times the header factor, truncated to an int; for
			// example, 1280 × 0.08 gives 102 px.
			LayoutParams rll = new LayoutParams(App.width, (int)(App.sheight * App.HEADER_HEIGHT));
			v = _inflater.inflate(R.layout.albumlist_header_detail, null);
			v.setLayoutParams(rll);
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) {
			  vg.removeView(v);
			}
			rl.addView(v);
		} else if (isView && mode == MUSICLIST_MODE.ALBUM) {
			LayoutParams rll = new LayoutParams(App.width, (int)(App.sheight * App.HEADER_HEIGHT));
			v = _inflater.inflate(R.layout.musiclist_header_detail, null);
			v.setLayoutParams(rll);
			ImageView btn = (ImageView) v.findViewById(R.id.img_music_title);
			btn.setImageBitmap(App.img_music_title);    
			ImageButton ibn = (ImageButton) v.findViewById(R.id.btn_nowplaying_music);
			// The now-playing button shows its off image while playback is paused and its on image
			// otherwise.
			if(NowPlaying.isPause()){
				ibn.setImageBitmap(App.img_now_playing_off);
			}else{
				ibn.setImageBitmap(App.img_now_playing_on);
			}
			Layout.setImageButton(R.id.btn_back_music, App.img_back_off, App.img_back_on, (ViewGroup)v);

			if (mode == MUSICLIST_MODE.ALBUM) {
				ImageView iv = (ImageView)v.findViewById(R.id.img_thumbnail);
				if (iv != null) {
					iv.setImageBitmap(App.cur_album.img_thumb);
				}
				TextView an = (TextView)v.findViewById(R.id.album_name);
				if (an != null) {
					an.setText(App.cur_album.name);
				}
			} else if (mode == MUSICLIST_MODE.ARTISTALL) {

			}
			// The count comes from the current filter, for example 12 filtered items followed by
			// the music label string.
			TextView ac = (TextView)v.findViewById(R.id.album_count);
			if (ac != null) {
				ac.setText(App.currentMediaList.filter_items.size() + base_activity.getString(R.string.music_label));
			}

			if (mode != MUSICLIST_MODE.PLAYLIST) {
				TextView atn = (TextView)v.findViewById(R.id.artist_name);
				if (atn != null) {
					// Song All Artistの時 ---> Filter Artist か Album Artistをセット
					if (App.cur_artist != null) {
						atn.setText(App.cur_artist.name);		
					} else {
						if (App.cur_album.artist_count > 1) {
							atn.setText("");	// Song Allの時、複数Artistが含まれている場合はセットしない.
						} else if(App.cur_artist == null){
							atn.setText(App.cur_album.main_artist);	// 単一Artistの場合、Albumから取得(Filter Artist以外をSong All Artist Headerに設定する)
						}
						else {
							atn.setText(App.cur_artist.name);
						}
					}
				}
			}
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) {
			  vg.removeView(v);
			}
			rl.addView(v);
		} else if (mode == MUSICLIST_MODE.ALLMUSIC){
	    	LayoutParams rll = new LayoutParams(App.width, (int)(App.sheight * App.HEADER_HEIGHT_TOP));
	    	v = _inflater.inflate(R.layout.musiclist_header, null);
	    	v.setLayoutParams(rll);
		    ImageView btn = (ImageView) v.findViewById(R.id.img_music_title);
		    btn.setImageBitmap(App.img_music_title);    
		    ImageButton ibn = (ImageButton) v.findViewById(R.id.btn_nowplaying_music);
			if(NowPlaying.isPause()){
				ibn.setImageBitmap(App.img_now_playing_off);
			}else{
				ibn.setImageBitmap(App.img_now_playing_on);
			}
			TextView tv = (TextView)v.findViewById(R.id.txt_music_num);
			if (tv != null) {
				int music_num = 0;
				if (mode == MUSICLIST_MODE.ARTISTALL) {
					music_num = App.currentMediaList.getFilterItemsCount();
				} else if(mode == MUSICLIST_MODE.ALLMUSIC){
					// This counts getAllItems, not the rows refleshList adds, so albums skipped by
					// the ignore list and the section rows do not change it.
					music_num = App.currentMediaList.getAllItems().size();
				} else if (mode == MUSICLIST_MODE.PLAYLIST) {
				}
				tv.setText(music_num + base_activity.getString(R.string.music_label));
			}

			if (mode == MUSICLIST_MODE.ARTISTALL) {
				Layout.setImageButton(R.id.btn_back_music, App.img_back_off, App.img_back_on, (ViewGroup)v);
				display_artist_name = true;
			} else if(mode == MUSICLIST_MODE.ALLMUSIC){
				ImageButton back_button = (ImageButton)v.findViewById(R.id.btn_back_music);
				if (back_button != null) {
					back_button.setVisibility(View.INVISIBLE);
				}
			} else if (mode == MUSICLIST_MODE.PLAYLIST) {
			}
			if (display_artist_name) {
				TextView artist_name_tv = (TextView)v.findViewById(R.id.artist_name);
				if (artist_name_tv != null) {
					// Song All Artistの時 ---> Filter Artist か Album Artistをセット
					if (App.cur_artist != null) {
						artist_name_tv.setText(App.cur_artist.name);
					} else {
						if (App.cur_album.artist_count > 1) {
							artist_name_tv.setText("");		// Song Allの時、複数Artistが含まれている場合はセットしない.
						} else if(App.cur_artist == null){
							artist_name_tv.setText(App.cur_album.main_artist);	// 単一Artistの場合、Albumから取得(Filter Artist以外をSong All Artist Headerに設定する)
						}
						else {
							artist_name_tv.setText(App.cur_artist.name);
						}
					}
				}
			} else {
				TextView artist_name_tv = (TextView)v.findViewById(R.id.artist_name);
				artist_name_tv.setVisibility(View.INVISIBLE);
			}
			rl.addView(v);

		} else if (mode == MUSICLIST_MODE.ARTISTALL){
	    	LayoutParams rll = new LayoutParams(App.width, (int)(App.sheight * App.HEADER_HEIGHT_TOP));
	    	v = _inflater.inflate(R.layout.musiclist_header, null);
	    	v.setLayoutParams(rll);
		    ImageView btn = (ImageView) v.findViewById(R.id.img_music_title);
		    btn.setImageBitmap(App.img_music_title);    
		    ImageButton ibn = (ImageButton) v.findViewById(R.id.btn_nowplaying_music);
			if(NowPlaying.isPause()){
				ibn.setImageBitmap(App.img_now_playing_off);
			}else{
				ibn.setImageBitmap(App.img_now_playing_on);
			}
			TextView tv = (TextView)v.findViewById(R.id.txt_music_num);
			if (tv != null) {
				int music_num = 0;
				if (mode == MUSICLIST_MODE.ARTISTALL) {
					music_num = App.currentMediaList.getFilterItemsCount();
				} else if(mode == MUSICLIST_MODE.ALLMUSIC){
					music_num = App.currentMediaList.getAllItems().size();
				} else if (mode == MUSICLIST_MODE.PLAYLIST) {
				}
				tv.setText(music_num + base_activity.getString(R.string.music_label));
			}

			if (mode == MUSICLIST_MODE.ARTISTALL) {
				Layout.setImageButton(R.id.btn_back_music, App.img_back_off, App.img_back_on, (ViewGroup)v);
				display_artist_name = true;
			} else if(mode == MUSICLIST_MODE.ALLMUSIC){
				ImageButton back_button = (ImageButton)v.findViewById(R.id.btn_back_music);
				if (back_button != null) {
					back_button.setVisibility(View.INVISIBLE);
				}
			} else if (mode == MUSICLIST_MODE.PLAYLIST) {
			}
			if (display_artist_name) {
				TextView artist_name_tv = (TextView)v.findViewById(R.id.artist_name);
				if (artist_name_tv != null) {
					// Song All Artistの時 ---> Filter Artist か Album Artistをセット
					if (App.cur_artist != null) {
						artist_name_tv.setText(App.cur_artist.name);
					} else {
						if (App.cur_album.artist_count > 1) {
							artist_name_tv.setText("");		// Song Allの時、複数Artistが含まれている場合はセットしない.
						} else if(App.cur_artist == null){
							artist_name_tv.setText(App.cur_album.main_artist);	// 単一Artistの場合、Albumから取得(Filter Artist以外をSong All Artist Headerに設定する)
						}
						else {
							artist_name_tv.setText(App.cur_artist.name);
						}
					}
				}
			} else {
				TextView artist_name_tv = (TextView)v.findViewById(R.id.artist_name);
				artist_name_tv.setVisibility(View.INVISIBLE);
			}
			rl.addView(v);
		}
		// This runs for every mode, including when no header was added.
		base_activity.updateUIState();		
	}

	/**
	 * Defaults to ALLMUSIC.
	 */
	public static void setLayout(BaseListActivity a, ListView lv, ArrayAdapter<PMediaItem> array_adapter, boolean isView) {
		setLayout(a, lv, array_adapter, isView, MUSICLIST_MODE.ALLMUSIC);
	}
	
	/**
	 * The order is: record the mode and adapter, draw the header, reset the button flags, fill and
	 * sort the rows, apply the album re-sort, then update the Dolby button and hide the progress
	 * indicator.
	 */
	public static void setLayout(BaseListActivity base_activity, ListView lv, ArrayAdapter<PMediaItem> array_adapter, boolean isView, MUSICLIST_MODE mode) {
		current_mode = mode;
		ArrayAdapter<PMediaItem> adapter = array_adapter;
		if (adapter == null) {
			adapter = new PMediaItemList(base_activity, R.layout.list_item_music);
		}
		MusicListActivity.adapter = adapter;
		ba = base_activity;
		setLayoutHeader(base_activity, lv, adapter, isView, mode);	// This is MusicListActivity::setLayoutHeader	
		// Callers that run afterwards, such as initLayout, may overwrite these flags.
		base_activity.cur_btn_abc = 0;
		base_activity.cur_btn_kana = 1;

		refleshList(base_activity, lv, adapter, mode);
		// Forces a GC and pauses for 30 ms on the calling thread; any exception, including an
		// interrupt, is ignored.
		try{
			System.gc();
			// 0.03秒のsleep
			Thread.sleep(30);
		}
		catch(Exception ex){

		}
		try{
			// After a non-tab refresh, ALBUM is re-sorted by track, replacing the ABC order
			// refleshList applied. ALLMUSIC, ARTISTALL and PLAYLIST keep that order.
			if(!isTabChanged) {
				if (current_mode == MUSICLIST_MODE.ARTISTALL || mode == MUSICLIST_MODE.PLAYLIST || mode == MUSICLIST_MODE.ALLMUSIC) {
				} else {		// Track昇順ソートでsortする
					MusicListActivity.adapter.sort(new ItemTrackAsc());
				}
			}	
			// This is inside a catch-all, so a failure while sorting or notifying is dropped and
			// the list keeps the order refleshList gave it.
			MusicListActivity.adapter.notifyDataSetChanged();
		}
		catch(Throwable e){

		}
		setDolbyButton(base_activity);

		// The indicator is finished here and also inside refleshList.
		Utility.finishIndicator();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCreate = false;
	}

	/**
	 * The rows are rebuilt from App.currentMediaList's filtered items, then the list view is bound
	 * to the adapter and the activity is registered for clicks.
	 */
	public static void refleshList(BaseListActivity activity, ListView lv, ArrayAdapter<PMediaItem> array_adapter, App.MUSICLIST_MODE mode) {
		// The cast means any adapter passed in must be a PMediaItemList; null is replaced with a
		// new one.
		PMediaItemList adapter = (PMediaItemList) array_adapter;
		if (adapter == null) {
			adapter = new PMediaItemList(activity, R.layout.list_item_music);
		}
		MusicListActivity.adapter = adapter;
		// If items exist but no filter has been built yet, the filtered items are fetched first.
		if (App.currentMediaList.filter_items == null && App.currentMediaList.isExistItem()) {
			App.currentMediaList.getFilterItems();
		}
		if (lv == null) {
			lv = (ListView) activity.findViewById(R.id.music_list);
		}
		// Clearing first means a rerun replaces the rows instead of appending duplicates.
		adapter.clear();
		if (App.currentMediaList.filter_items != null) {
			Vector<PMediaItem> items = App.currentMediaList.getFilterItems();	
			int size = items.size();
			for (int i = 0; i < size; i++) {
				PMediaItem item = items.get(i);
				// Playlist rows are kept as they are; every other mode drops items whose artist
				// and album pair the ignore manager reports as ignored.
				if (mode == MUSICLIST_MODE.PLAYLIST) {
					adapter.add(item);
				} else {
					if (!App.ignore_manager.checkIgnoreAlbum(item.name_artist, item.name_album)) {
						adapter.add(item);
					}
				}
			}
		}
		// Each entry in BASE_SECTION_ARRAY adds an empty item that carries only a section label;
		// for example, 10 kept songs and 3 labels give 13 rows, and the alphabetical sort then
		// places the labels among the songs.
		if (mode == MUSICLIST_MODE.ALLMUSIC) {
			for (int i = 0; i < App.BASE_SECTION_ARRAY.length; i++) {
				PMediaItem item= new PMediaItem();
				item.setSection(App.BASE_SECTION_ARRAY[i]);	
				adapter.add(item);			
			}
		}
		
		// PlaylistはSortしない.
		if (mode != MUSICLIST_MODE.PLAYLIST) {
			MusicListActivity.adapter.sort(new ItemAbcAsc());	
		}

		// Sections are computed after the sort so they match the final row positions.
		if (mode == MUSICLIST_MODE.ALLMUSIC) {
			adapter.setAdapterSections();	
		}

		lv.setFastScrollEnabled(true);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv.invalidateViews();
		// The given activity receives both tap and long-press events for these rows.
		lv.setOnItemClickListener(activity);
		lv.setOnItemLongClickListener(activity);
		// Published globally so other code can reach the music adapter.
		App.adapter_music = adapter;
		Utility.finishIndicator();

	}


}
