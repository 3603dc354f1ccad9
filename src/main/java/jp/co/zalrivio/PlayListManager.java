/*
 * Reads the device's playlists from the media store into playlist_list, gives each one its member
 * tracks, and deletes playlists by id. updatePlayLists runs the scan and then sets a sort key on
 * every playlist. getPlaylistList hands out that same list, which stays null until a scan has
 * built one. Each scan replaces the list, and when a query fails the catch-all keeps whatever was
 * built up to that point.
 */
package jp.co.zalrivio;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.zalsalin.sound.player__lite.PMediaItem;
import com.zalsalin.sound.player__lite.PMediaPlayList;

import java.util.ArrayList;
import java.util.List;

public class PlayListManager {
	List<String> ditected_m3u_paths;
	List<PMediaPlayList> playlist_list;
	String search_extensions[] = {"m3u", "m3u8"};	
	public String search_path_root;
	
	/**
	 * Walks every row from the first and makes one playlist per row with its _ID, so an empty
	 * cursor gives an empty list.
	 */
	List<PMediaPlayList> getPathListFromCursor(Cursor c)
	{
		List<PMediaPlayList> r_list = new ArrayList<PMediaPlayList>();
		
		c.moveToFirst();
		 
		for (int k = 0; k < c.getCount(); k++) {
			long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
			
			PMediaPlayList playlist = new PMediaPlayList();
			playlist.id = id;
			
			String[] column_names = c.getColumnNames();
			// title ends up holding whichever of the NAME and DATA columns comes later in the
			// cursor's column order.
			for(int i=0;i<column_names.length;i++)
	  		{
				String column = column_names[i];
				
	  			String get_str = c.getString(c.getColumnIndexOrThrow(column));
	  			
	  			if(column.equals(MediaStore.Audio.Playlists.NAME))
	  			{
	  				playlist.title = get_str;
	  			}
	  			
	  			if(column.equals(MediaStore.Audio.Playlists.DATA))
	  			{
	  				playlist.title = get_str;
	  			}
	  		}
			
			r_list.add(playlist);
	  		
     		c.moveToNext();
		}
		
		return r_list;
	}
	
	
	
	void searchM3Ufiles(Activity activity){
		  ContentResolver resolver = activity.getContentResolver();
		  
		  try {
			  // A null projection returns every column, which getPathListFromCursor then scans by
			  // name.
			  Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
			  
			  playlist_list = getPathListFromCursor(c);
			  c.close();
			  
			  for(int i=0;i<playlist_list.size();i++){
				  PMediaPlayList playlist = playlist_list.get(i);
				  
			      final String [] proj = new String [] { MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE
			    		  , MediaStore.MediaColumns._ID};
			      
			      // Each playlist's members come from a separate query keyed by its id, and that
			      // cursor is closed before the next playlist is queried.
			      Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
			      
			      c = resolver.query(uri, proj, null, null, null);
		      
			      c.moveToFirst();
			      for (int k = 0; k < c.getCount(); k++) {
			    	  	long id_column_index = c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
			    	  	PMediaItem item = new PMediaItem();
			    	  	
			    	  	for(String column: c.getColumnNames())
				  		{
				  			String get_str = c.getString(c.getColumnIndexOrThrow(column));
				  			
				  			if(column.equals(MediaStore.Audio.Playlists.Members.AUDIO_ID))
				  			{
				  				// A null or non-numeric AUDIO_ID makes Long.valueOf throw, which
				  				// ends the whole scan in the catch below.
				  				item.media_id = Long.valueOf(get_str);
				  			}
				  			
				  			if(column.equals(MediaStore.Audio.Playlists.Members.TITLE))
				  			{
				  				item.title = get_str;
				  			}
				  			
				  			if(column.equals("path"))
				  			{
				  				item.mediaPath = get_str;
				  			}
				  		}
						
			    	  	playlist.mediaitem_list.add(item);
			    	  	c.moveToNext();
			      }
			      c.close();
			  }
		  }
		  catch (Throwable t) {
			  // Any failure, including a null cursor, is only logged, and the members of the
			  // failing playlist and of all later ones are not read.
			  Log.d("PlayList", "faild get external content");
		  }
	}
	
	
	
	/**
	 * Returns a new empty list on each call.
	 */
	List<PMediaPlayList> generatePlayLists() {
		List<PMediaPlayList> list = new ArrayList<PMediaPlayList>();
		
		return list;
	}
	
	public void updatePlayLists(Activity activity){
		searchM3Ufiles(activity);
		
		// the query may have failed before any list was built
		if (playlist_list == null)
			return;
	
		for(int i=0;i<playlist_list.size();i++){
			PMediaPlayList playlist = playlist_list.get(i);
			playlist.setSortKey();
		}
	}
	
	public List<PMediaPlayList> getPlaylistList()
	{
		return playlist_list;
	}
	
	public void deletePlaylist(Activity activity, PMediaPlayList playlist)
	{
		long playlistid = playlist.id;
		
		ContentResolver resolver = activity.getApplicationContext().getContentResolver();
		
		String where = MediaStore.Audio.Playlists._ID + "=?";
		String[] whereVal = {String.valueOf(playlistid)};
		// Removes only the media store row; playlist_list keeps the entry until the next
		// updatePlayLists.
		resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
	}
}
