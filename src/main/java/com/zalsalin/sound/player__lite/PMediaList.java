/*
 * Builds and holds an in-memory music library from the Android MediaStore. buildList reads the
 * album table first, then every audio row whose path matches none of the alarm, notification and
 * ringtone patterns, grouping songs into artists and albums keyed by display name, then loads
 * album thumbnails. The all* vectors hold the whole library, while the filter* vectors hold the
 * current view that the filter methods rebuild or point back at the all* vectors. copyPlayItems
 * snapshots the list adapter's song rows into play_items_bk, and copyPlayItems4Shuffle later
 * copies that snapshot into play_items, so the snapshot must be taken first.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.zalsalin.sound.player__lite.lib.Image;
import com.zalsalin.sound.player__lite.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

public class PMediaList {
	//A-Z,あ-わ順
	public static int SORT_ABC_ASCENDING = 0;
	public static int SORT_KANA_ASCENDING = 1;
	public static int SORT_SHUFFLE = 2;

	//Main Data Array
	private Vector<PMediaItem>		allItems;
	private Vector<PMediaArtist>	allArtists;
	private Vector<PMediaAlbum>		allAlbums;

	//Filter Data Array
	public Vector<PMediaAlbum>		filter_albums;
	/**
	 * After an empty search or a copyFillter* call these can be the very same Vector objects as
	 * the matching all* fields, so changing one changes the other.
	 */
	public Vector<PMediaArtist>		filter_artists;
	public Vector<PMediaItem>		filter_items;

	//Play List Data Array
	public LinkedList<PMediaItem>		play_items;
	/**
	 * Filled only by copyPlayItems; copyPlayItems4Shuffle copies it into play_items in the same
	 * order.
	 */
	public LinkedList<PMediaItem>		play_items_bk;

	public PMediaList() {
		allItems		=	new Vector<PMediaItem>();
		allArtists		=	new Vector<PMediaArtist>();
		allAlbums		=	new Vector<PMediaAlbum>();

		filter_albums	=	new Vector<PMediaAlbum>();
		filter_artists	=	new Vector<PMediaArtist>();
		filter_items	=	new Vector<PMediaItem>();

		play_items		=	new LinkedList<PMediaItem>();
		play_items_bk	=	new LinkedList<PMediaItem>();
	}

	/**
	 * Checks only that the reference is set; the constructor always assigns one and buildList
	 * never clears it, so an empty library still returns true.
	 */
	public boolean isExistArtist() {
		return allArtists != null;
	}

	public boolean isExistAlbum() {
		return allAlbums != null;
	}

	public boolean isExistItem() {
		return allItems != null;
	}

	/**
	 * A negative ID leaves that field unfiltered. When both are negative, filter_items becomes
	 * allItems itself rather than a copy. Example: artistID 3 and albumID -1 keep every song whose
	 * artistID is 3.
	 */
	public void filterItem(long artistID,long albumID,int sortType) {
		if (artistID<0 && albumID<0) {
			filter_items=getAllItems();
			return;
		}

		filter_items=new Vector<PMediaItem>();

		for (int i=0; i<allItems.size();i++) {
			if (artistID>=0 && allItems.get(i).artistID!=artistID) continue;
			if (albumID>=0 && allItems.get(i).albumID!=albumID) continue;
			filter_items.add(allItems.get(i));
		}
	}

	/**
	 * A null name leaves that field unfiltered. Matching uses exact equals, so callers must pass
	 * the display names buildList stored, including the placeholder used for unknown artists or
	 * albums. Unlike the ID variant, passing both as null still builds a new vector holding every
	 * song.
	 */
	public void filterItem(String artistName,String albumName,int sortType) {
		filter_items=new Vector<PMediaItem>();

		for (int i=0; i<allItems.size();i++) {
			if (artistName!=null && !allItems.get(i).name_artist.equals(artistName)) continue;
			if (albumName!=null && !allItems.get(i).name_album.equals(albumName)) continue;
			filter_items.add(allItems.get(i));
		}
	}

	/**
	 * Case-sensitive substring match on the title. A null or blank query makes filter_items alias
	 * allItems, but a non-blank query is matched untrimmed, so " a" matches only titles containing
	 * a space followed by a.
	 */
	public Vector<PMediaItem> filterItem(String name_search) {
		if (name_search==null || name_search.trim().equals("")) {
			filter_items=allItems;
			return filter_items;
		}

		filter_items = new Vector<PMediaItem>();
		for (int i=0; i<this.allItems.size(); i++) {
			if (allItems.get(i).title.contains(name_search)) filter_items.add(this.allItems.get(i));
		}
		return filter_items;
	}


	/**
	 * The result follows the order of media_id_list, not allItems: an ID listed twice yields its
	 * song twice, and IDs with no song are skipped.
	 */
	public void filterItem(List<Long> media_id_list) {
		filter_items = new Vector<PMediaItem>();
		for (int i=0; i<media_id_list.size(); i++) {
			long media_id=media_id_list.get(i).longValue();
			for (int j=0; j<allItems.size(); j++) {
				PMediaItem itm=allItems.get(j);
				if (itm.media_id==media_id) filter_items.add(itm);
			}
		}
	}

	public Vector<PMediaAlbum> filterAlbum(String name_search) {
		if (name_search==null || name_search.trim().equals("")) {
			filter_albums=allAlbums;
			return filter_albums;
		}

		filter_albums = new Vector<PMediaAlbum>();
		for (int i=0; i<this.allAlbums.size(); i++) {
			if (allAlbums.get(i).name.contains(name_search)) filter_albums.add(this.allAlbums.get(i));
		}
		return filter_albums;
	}

	/**
	 * Same rules as the title search: aliasing on a blank query, case-sensitive untrimmed
	 * substring otherwise.
	 */
	public Vector<PMediaArtist> filterArtist(String name_search) {
		if (name_search==null || name_search.trim().equals("")) {
			filter_artists=allArtists;
			return filter_artists;
		}

		filter_artists = new Vector<PMediaArtist>();
		for (int i=0; i<this.allArtists.size(); i++) {
			if (allArtists.get(i).name.contains(name_search)) filter_artists.add(this.allArtists.get(i));
		}
		return filter_artists;
	}


	/**
	 * Snapshots the list adapter's current song rows (not the section headers) so
	 * copyPlayItems4Shuffle can rebuild play_items from them later.
	 */
	public void copyPlayItems() {
		// Clearing first makes each call replace the previous snapshot rather than append to it.
		play_items_bk.clear();
		for (int i=0; i<MusicListActivity.adapter.getCount(); i++) {
			if (MusicListActivity.adapter.getItem(i).isSection) continue;
			play_items_bk.addLast(MusicListActivity.adapter.getItem(i));
		}
	}

	public void copyPlayItems4Shuffle() {
		// The order of play_items_bk is kept, so play_items ends up equal to the snapshot in
		// content and order.
		play_items.clear();
		System.gc();

		for (int i=0; i<play_items_bk.size(); i++) {
			play_items.addLast(play_items_bk.get(i));
		}
	}

	/**
	 * Assigns the full vector itself, so the filter view and the library share one object.
	 */
	public void copyFillterItems() {
		filter_items = getAllItems();
	}

	public void copyFillterAlbums() {
		filter_albums = getAllAlbums();
	}

	public void copyFillterArtists() {
		filter_artists = getAllArtists();
	}

	public int getFilterItemsCount() {
		return filter_items == null? 0: filter_items.size();
	}

	public PMediaItem getFilterItem(int nd_index) {
		return filter_items.get(nd_index);
	}

	/**
	 * Matches by media_id, not identity. It returns 0 both for a match at index 0 and for a
	 * missing, null or empty case, so callers cannot tell these apart.
	 */
	public int searchFilterItemIndex(PMediaItem itm) {
		if (filter_items==null || filter_items.size()==0 || itm==null) return 0;

		for (int i=0; i<filter_items.size(); i++) {
			if (itm.media_id==filter_items.get(i).media_id) return i;
		}
		return 0;
	}


	/**
	 * A negative artistID selects every album; IDs count from 0.
	 */
	public void filterAlbum(int artistID) {
		boolean flg = (artistID >= 0);

		filter_albums = new Vector<PMediaAlbum>();
		for (int i=0; i<allAlbums.size(); i++) {
			if (!flg || allAlbums.get(i).checkArtistID(artistID)) filter_albums.add(allAlbums.get(i));
		}
	}

	public Vector<PMediaAlbum> filterAlbumFormArtist(String artist_name) {
		// A null or empty name puts every album into a new vector; otherwise each album's
		// checkArtistName decides.
		boolean flg = (artist_name==null || artist_name.equals("")) ? false: true;

		filter_albums = new Vector<PMediaAlbum>();
		for (int i=0; i<allAlbums.size(); i++) {
			if (!flg || allAlbums.get(i).checkArtistName(artist_name)) filter_albums.add(allAlbums.get(i));
		}
		return filter_albums;
	}


	public int getMediaCount() {
		return allItems==null? 0: allItems.size();
	}

	public Vector<PMediaItem> getAllItems() {
		return allItems;
	}

	public Vector<PMediaItem> getFilterItems() {
		// An empty filter is treated like an unset one and refilled from the full list, so after a
		// search that matched nothing this returns the whole library.
		if (filter_items == null || filter_items.size()==0) copyFillterItems();
		return filter_items;
	}

	public Vector<PMediaAlbum> getFilterAlbums() {
		if (filter_albums == null || filter_albums.size()==0) copyFillterAlbums();
		return filter_albums; 
	}

	public Vector<PMediaArtist> getFilterArtists() {
		if (filter_artists == null || filter_artists.size()==0) copyFillterArtists();
		return filter_artists;
	}

	public Vector<PMediaArtist> getAllArtists() {
		return allArtists;
	}

	public PMediaArtist getArtist(int index) {
		return allArtists.get(index);
	}

	public Vector<PMediaAlbum> getAllAlbums() {
		return allAlbums;
	}

	public PMediaAlbum getAlbum(int index) {
		return allAlbums.get(index);
	}

	/**
	 * Returns null when a query gives no cursor or any step throws, and an empty PMediaList when
	 * no song passes the path filter. Albums are read first so that each song can look up its
	 * album's art path by album name.
	 */
	public static PMediaList buildList(Activity activity, ContentResolver cr) {
		Vector<PMediaItem> tmp_pmi		=	new Vector<PMediaItem>();
		HashMap<String,PMediaArtist> tmp_art	=	new HashMap<String,PMediaArtist>();
		HashMap<String,PMediaAlbum> tmp_abm	=	new HashMap<String,PMediaAlbum>();
		HashMap<String,String>		art_alb	=	new HashMap<String,String>();

		int idx_artist=0, idx_album=0;

		Cursor cursor=null;
		PMediaList list = new PMediaList();

		String adata[] = {
				AlbumColumns.ALBUM,
				AlbumColumns.ALBUM_ART,
				AlbumColumns.ARTIST,
				MediaStore.Audio.Media._ID,
				AlbumColumns.NUMBER_OF_SONGS
		};

		String ss[] = {
				AudioColumns.ALBUM,
				AudioColumns.ARTIST,
				AudioColumns.TITLE,
				AudioColumns._ID,
				AudioColumns.DATA,
				AudioColumns.ALBUM_ID,
				AudioColumns.DURATION,
				AudioColumns.TRACK,
				AudioColumns.MIME_TYPE
		};

		// Each pattern is bound to one "not DATA like ?" placeholder in wherePath, so the clause
		// count built below must equal this array's length.
		String	wherePathVal[] = new String[]{	// ringtones削除
				"%Mnt/Sdcard/Media/Audio/Alarms%",
				"%Mnt/Sdcard/Media/Audio/Notifications%",
				"%Mnt/Sdcard/Media/Audio/Ringtones%",
				"%Mnt/Sdcard/Alarms%",
				"%Mnt/Sdcard/Notifications%",
				"%Mnt/Sdcard/Ringtones%",

				"%mnt/sdcard/media/audio/Alarms%",
				"%mnt/sdcard/media/audio/Notifications%",
				"%mnt/sdcard/media/audio/Ringtones%",
				"%mnt/sdcard/Alarms%",
				"%mnt/sdcard/Notifications%",
				"%mnt/sdcard/Ringtones%",

				"/Mnt/Sdcard/Media/Audio/Alarms%",
				"/Mnt/Sdcard/Media/Audio/Notifications%",
				"/Mnt/Sdcard/Media/Audio/Ringtones%",
				"/Mnt/Sdcard/Alarms%",
				"/Mnt/Sdcard/Notifications%",
				"/Mnt/Sdcard/Ringtones%",

				"/mnt/sdcard/media/audio/Alarms%",
				"/mnt/sdcard/media/audio/Notifications%",
				"/mnt/sdcard/media/audio/Ringtones%",
				"/mnt/sdcard/Alarms%",
				"/mnt/sdcard/Notifications%",
				"/mnt/sdcard/Ringtones%",

				"/Mnt/Sdcard/Media/Audio/Alarms/%",
				"/Mnt/Sdcard/Media/Audio/Notifications/%",
				"/Mnt/Sdcard/Media/Audio/Ringtones/%",
				"/Mnt/Sdcard/Alarms/%",
				"/Mnt/Sdcard/Notifications/%",
				"/Mnt/Sdcard/Ringtones/%",

				"/mnt/sdcard/media/audio/Alarms/%",
				"/mnt/sdcard/media/audio/Notifications/%",
				"/mnt/sdcard/media/audio/Ringtones/%",
				"/mnt/sdcard/Alarms/%",
				"/mnt/sdcard/Notifications/%",
				"/mnt/sdcard/Ringtones/%",
		};

		///////////////////////////////////
		Resources res=activity.getResources();
		///////////////////////////////////
		// exclude every path pattern above from the media query
		String wherePath="";
		// Adds length-1 clauses ending in "and" plus one final clause without it, giving one
		// placeholder per pattern: 36 patterns produce 36 clauses.
		for (int i=0; i<wherePathVal.length-1; i++) wherePath+=" not " + AudioColumns.DATA + " like ? and ";
		wherePath+=" not " + AudioColumns.DATA + " like ?  ";

		try
		{
			cursor = cr.query(Albums.EXTERNAL_CONTENT_URI, adata, null, null, null);
			if (cursor == null)
			{
				cursor=null;
				System.gc();
				return null;
			}


			while (cursor.moveToNext())
			{
				PMediaAlbum albm = new PMediaAlbum();
				albm.albumThumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow(AlbumColumns.ALBUM_ART));
				albm.name = cursor.getString(cursor.getColumnIndex(AlbumColumns.ALBUM));
				albm.main_artist = cursor.getString(cursor.getColumnIndex(AlbumColumns.ARTIST));

				albm.ID = cursor.getLong(cursor.getColumnIndex(Albums._ID));
				// Missing, blank or unknown-marked album names become one shared placeholder name,
				// so all such albums collapse into a single map entry.
				if (albm.name == null ||
						albm.name.indexOf(res.getString(R.string.e_album_unknown)) >= 0 ||
						albm.name.indexOf(res.getString(R.string.e_album_unknown_small)) >= 0 ||
						albm.name.trim().equals("")) {
					albm.name = res.getString(R.string.e_album);
				}

				if ( albm.main_artist == null ||
						albm.main_artist.indexOf(res.getString(R.string.e_artist_unknown)) >= 0 ||
						albm.main_artist.trim().equals("")) {
					albm.main_artist = res.getString(R.string.e_artist);
				}
				// Keyed by name, not ID: two albums with the same title overwrite each other, and
				// the last one read wins.
				tmp_abm.put(albm.name, albm);
				idx_album ++;
			}
		}
		catch (Throwable e)
		{
			if (cursor != null)
			{
				cursor.close();
				cursor=null;
				System.gc();
			}
			return null;
		}
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
			System.gc();
		}

		try {
			System.gc();
			// The selection arguments are the path patterns, paired one-to-one with the
			// placeholders in wherePath.
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null, wherePath, wherePathVal,null);
			if (cursor == null) return null;

			activity.getContentResolver();
			while(cursor.moveToNext())
			{
				PMediaItem nmsc = new PMediaItem();
				String name_album = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
				String name_artist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
				String name_title =	cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
				nmsc.media_id =	cursor.getLong(cursor.getColumnIndex(AudioColumns._ID));
				nmsc.albumID = cursor.getLong(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
				// DURATION is in milliseconds, and integer division truncates to whole seconds:
				// 215900 becomes 215.
				int		duration = cursor.getInt(cursor.getColumnIndex(AudioColumns.DURATION))/1000;
				int		track = cursor.getInt(cursor.getColumnIndex(AudioColumns.TRACK));
				String  mtype = cursor.getString(cursor.getColumnIndex(AudioColumns.MIME_TYPE));
				String  fullpath = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
				nmsc.audio_filepath = fullpath;
				// Normalized the same way as the album pass, so equal names land on the same map
				// key.
				if (name_artist == null ||
						name_artist.indexOf(res.getString(R.string.e_artist_unknown)) >= 0 ||
						name_artist.trim().equals("")) {
					name_artist = res.getString(R.string.e_artist);
				}
				PMediaArtist arts = null;
				// Artist IDs are handed out in first-seen order from 0, and count tallies the
				// artist's songs.
				if (tmp_art.containsKey(name_artist)) {
					arts = tmp_art.get(name_artist);
					arts.count++;
				} else {
					arts = new PMediaArtist();
					arts.ID = idx_artist;
					arts.name = name_artist;
					arts.count = 1;
					tmp_art.put(name_artist,arts);
					idx_artist++;
				}

				PMediaAlbum albm;
				if (name_album == null ||
						name_album.indexOf(res.getString(R.string.e_album_unknown)) >= 0 ||
						name_album.indexOf(res.getString(R.string.e_album_unknown_small)) >= 0 ||
						name_album.trim().equals("")) {
					name_album = res.getString(R.string.e_album);
				}
				// A song whose album name did not appear in the album query creates a new album
				// with the song's ALBUM_ID, its artist as main artist and no art path.
				if (tmp_abm.containsKey(name_album)) {
					albm = tmp_abm.get(name_album);
					albm.AddArtist(arts.ID);
					albm.AddArtist(arts.name);
					albm.AddArtistTrackID(track);
					albm.count++;
				} else {
					albm = new PMediaAlbum();
					albm.ID = nmsc.albumID;
					albm.name = name_album;
					albm.main_artist = arts.name;
					albm.AddArtist(arts.ID);
					albm.AddArtist(arts.name);
					albm.AddArtistTrackID(track);
					tmp_abm.put(name_album, albm);

					albm.count=1;
					idx_album ++;
				}
				// These thumbnail copies are overwritten by the final loop once thumbnails are
				// loaded.
				arts.img_thumb  = tmp_abm.get(name_album).img_thumb;

				nmsc.mtype = mtype;
				nmsc.title =	name_title;
				nmsc.artistID = arts.ID;
				nmsc.name_artist=arts.name;
				nmsc.name_album=name_album;
				nmsc.mediaPath = tmp_abm.get(name_album).albumThumbnailPath;
				nmsc.img_thumb = tmp_abm.get(name_album).img_thumb;
				nmsc.durattion = duration;
				nmsc.track = track;
				tmp_pmi.add(nmsc);

				// Sort keys are rebuilt for every song, with one long per character of the name.
				arts.sort= new long[arts.name.length()];
				Utility.string2sortKey(arts.name, arts.sort);
				albm.sort= new long[albm.name.length()];
				Utility.string2sortKey(albm.name, albm.sort);
				nmsc.sort= new long[nmsc.title.length()];
				Utility.string2sortKey(nmsc.title, nmsc.sort);

				Log.d("LK", "arts="+arts.name+" album="+name_album+" title="+name_title);
			}

			// With no songs, callers get an empty list rather than null.
			if (tmp_pmi.size() <=0) {
				list = new PMediaList();
				return list;
			}

			// Filled in HashMap iteration order, so a position in allArtists or allAlbums is
			// unrelated to the artist ID or read order; getArtist(index) uses that position.
			if (tmp_art.size() > 0) {
				list.allArtists = new Vector<PMediaArtist>();
				Set stKey = tmp_art.entrySet();
				Iterator ite = stKey.iterator();
				while (ite.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, PMediaArtist> ent = (Map.Entry<String,PMediaArtist>)ite.next();
					PMediaArtist val = ent.getValue();
					list.allArtists.add(val);
				}
			}
			if (tmp_abm.size() > 0) {
				list.allAlbums = new Vector<PMediaAlbum>();
				Set stKey = tmp_abm.entrySet();
				Iterator ite = stKey.iterator();
				while (ite.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, PMediaAlbum> ent = (Map.Entry<String, PMediaAlbum>)ite.next();
					PMediaAlbum val = ent.getValue();
					list.allAlbums.add(val);
				}
			}
			list.allItems = tmp_pmi;

			// Leaves the filter views pointing at the full vectors.
			list.copyFillterItems();
			list.copyFillterAlbums();	
			list.copyFillterArtists();				
		} catch (Throwable t) {
			Log.e("LK",PMediaList.class.getName()+":"+Log.getStackTraceString(t));
			return null;
		} finally {
			// Runs on every exit from the try, including its early returns, so the audio cursor is
			// always closed.
			if (cursor != null)
			{
				cursor.close();
				System.gc();
			}
		}

		int count=0;
		for (String nKey: tmp_abm.keySet()) {
			PMediaAlbum albm = tmp_abm.get(nKey);
			try {
				albm.img_thumb = null;
				// With under 2 MiB of free heap, every loaded thumbnail except the shared default
				// is recycled and replaced by it, and the check below then skips loading this
				// album's image.
				if ( Runtime.getRuntime().freeMemory() < 2*1024*1024 ) {
					// low memory: release every album thumbnail
					Iterator<Map.Entry<String, PMediaAlbum>> ite_albm = tmp_abm.entrySet().iterator();
					while( ite_albm.hasNext() ) {
						Map.Entry<String, PMediaAlbum> ent_albm = ite_albm.next();
						PMediaAlbum val_albm = ent_albm.getValue();
						if(val_albm.img_thumb != null && val_albm.img_thumb != PMediaAlbum.base_img_thumb){
							val_albm.img_thumb.recycle();
							val_albm.img_thumb = null;
							val_albm.img_thumb = PMediaAlbum.base_img_thumb;
						}
					}
					// count grows only in this low-memory branch, so gc runs on its 1st, 301st,
					// 601st pass and so on.
					if( count++ % 300 == 0 ){
						System.gc();
					}
				}
				// Loads a scaled image only for a non-empty art path and only while more than 2
				// MiB of heap is free.
				if (albm.albumThumbnailPath != null &&
						albm.albumThumbnailPath.equals("") == false &&
						Runtime.getRuntime().freeMemory() > 2*1024*1024 // 残っているメモリが何MB以上かで判断
				) {
					albm.img_thumb = Image.createScaledImage(albm.albumThumbnailPath, App.thumb_size, App.thumb_size);
				}
				// Albums without a loaded image fall back to the shared default, so img_thumb is
				// never left null.
				if (albm.img_thumb == null) {
					albm.img_thumb = PMediaAlbum.base_img_thumb;
				}
			} catch (Throwable doe) {
				// Thumbnailは使わない
				Log.i("LK","memory error="+Log.getStackTraceString(doe));
				// Any failure, including running out of memory, leaves this album with the default
				// image and moves on to the next.
				albm.img_thumb = PMediaAlbum.base_img_thumb;
				System.gc();
			}
		}
		// Songs and artists take their album's thumbnail now that it is loaded; an artist keeps
		// that of its last song's album.
		for (PMediaItem itm: list.allItems) {
			itm.img_thumb = tmp_abm.get(itm.name_album).img_thumb;
			tmp_art.get(itm.name_artist).img_thumb = itm.img_thumb;
		}
		return list;
	}
}
