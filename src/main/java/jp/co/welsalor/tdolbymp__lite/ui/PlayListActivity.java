/*
 * Shows the non-empty playlists in alphabetical order, and when one is tapped, filters the shared
 * media list to that playlist's songs and flips to the song list. A tap is handled by the screen
 * currently on the ScreenManager stack: on the playlist screen it opens the playlist, and on the
 * music screen it starts playback of the tapped song. The song rows are built with
 * MusicListActivity.refleshList in PLAYLIST mode.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.App.MUSICLIST_MODE;
import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaItemList;
import com.zalsalin.sound.player__lite.PMediaPlayList;
import com.zalsalin.sound.player__lite.util.PlaylistAbcAsc;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.zalrivio.PlayListAdapter;
import jp.co.zalrivio.ScreenManager;

public class PlayListActivity extends BaseListActivity {
	public static BaseListActivity ba = null;
	public Handler hd = new Handler();
	public static boolean isCreate = false;
	private static boolean isViewDialog = false;
	/**
	 * Incremented each time initLayout runs.
	 */
	static int initcount = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_simple);
		
		this.initLayout();

	}

	@Override
	public void initLayout() {
		ImageButton ibn = (ImageButton) this.findViewById(R.id.btn_nowplaying_artist);
		if (ibn == null) {
			Log.d("LK", "ImageButton is null! in PlayListActivity");
		} else {
			Log.d("LK", "ImageButton is replaced! in PlayListActivity");
		}
		// The image is set to the on state without checking whether playback is paused.
		ibn.setImageBitmap(App.img_now_playing_on);
		refleshListSimple(this, (ListView) findViewById(R.id.playlist_list));
		this.initAnimation(R.id.playlist_flipper);
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.playlist_flipper);
		vf.setDisplayedChild(0);

		PlayListActivity.initcount++;
	}

	/**
	 * The list is built only from playlists that contain songs, sorted by title, and the count of
	 * shown playlists is written to the header; for example, 5 playlists with 2 empty give "3"
	 * plus the playlist count label.
	 */
	public void refleshListSimple(BaseListActivity a, ListView lv) {
		List<PMediaPlayList> playlist_list = App.playlist_manager.getPlaylistList();		

		PlayListAdapter adapter = new PlayListAdapter(a, R.layout.list_item_playlist);
		lv.setOnItemLongClickListener(a);
		if(playlist_list != null){
			for(int i = 0; i < playlist_list.size(); i++) {
				PMediaPlayList playlist = playlist_list.get(i);
				if (playlist.mediaitem_list.size() > 0) {
					adapter.add(playlist_list.get(i));			
				}
			}
		}
		adapter.sort(new PlaylistAbcAsc());

		lv.setFastScrollEnabled(true);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv.invalidateViews();
		lv.setOnItemClickListener(a);

		int list_num = adapter.getCount();
		TextView tv = (TextView)findViewById(R.id.playlist_list_num_text);
		tv.setText(list_num + getString(R.string.playlist_count_label));

		Utility.finishIndicator();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCreate = false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Cleared on every tap.
		App.isReadyToFinish = false;
		if (App.screen_manager.getCurrentScreenID() == ScreenManager.Screen.PLAYLIST) {
			PMediaPlayList playlist = (PMediaPlayList)parent.getItemAtPosition(position);
			List<Long> media_id_list = new ArrayList<Long>();
			for (int i = 0; i < playlist.mediaitem_list.size(); i++) {
				media_id_list.add(playlist.mediaitem_list.get(i).media_id);
			}
			// The filter must be applied before the count and refleshList, since both read the
			// filtered items.
			App.currentMediaList.filterItem(media_id_list);
			
			TextView title_tv = (TextView)findViewById(R.id.playlist_header_playlist_title);
			title_tv.setText(playlist.title);
			TextView tv = (TextView)findViewById(R.id.txt_music_num);
			int music_num = App.currentMediaList.getFilterItemsCount();
			tv.setText(music_num + getString(R.string.music_label));

			PMediaItemList adapter = new PMediaItemList(this, R.layout.list_item_music);
			// PLAYLIST mode keeps every song, including those from ignored albums, in playlist
			// order, with no sort and no section rows.
			MusicListActivity.refleshList(this, (ListView)findViewById(R.id.music_list), adapter, MUSICLIST_MODE.PLAYLIST);

			this.updateUIState();			
			// The music screen is pushed onto the stack, so the next tap is handled by the MUSIC
			// branch.
			App.screen_manager.pushScreen(ScreenManager.Screen.MUSIC, viewFlipper);
		} else if(App.screen_manager.getCurrentScreenID() == ScreenManager.Screen.MUSIC) {
			PMediaItem item = (PMediaItem) parent.getItemAtPosition(position);
			// The tapped row's position and item are handed to the now-playing screen.
			openNowPlaying(position, item);

		}

	}
	
}
