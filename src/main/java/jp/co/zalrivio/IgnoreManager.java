/*
 * Keeps an in-memory list of albums to ignore and mirrors it to a private preferences file as one
 * escaped string. load replaces the list from storage. addIgnoreAlbum and resetAllIgnoreList
 * change the list and then call save, which rewrites the whole string, while checkIgnoreAlbum
 * reads only the list in memory. Run load before the first check, because the list starts empty.
 */
package jp.co.zalrivio;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsalin.sound.player__lite.PMediaAlbum;

import java.util.ArrayList;
import java.util.List;

public class IgnoreManager {
	List<PMediaAlbum> ignore_album_list = new ArrayList<PMediaAlbum>();
    
	private final String PREF_NAME = "ignore_list";
	private final String IGNORE_CSV_NAME = "ignore_csv_str"; 
	
    
	
	public boolean checkIgnoreAlbum(String artist_name, String album_name)
	{
		PMediaAlbum album = new PMediaAlbum();
		album.main_artist = artist_name;
		album.name = album_name;
		
		return checkIgnoreAlbum(album);
	}
	
	/**
	 * Matches on album name alone, so the artist plays no part, and returns true at the first
	 * equal name. The album's name must be non-null, or equals throws.
	 */
	public boolean checkIgnoreAlbum(PMediaAlbum album)
	{
		
		boolean result = false;
		
		for(int i=0;i<ignore_album_list.size();i++)
		{
			PMediaAlbum ignore_album = ignore_album_list.get(i);
			
			if(
					album.name.equals(ignore_album.name)
			){
				result = true;
				break;
			}
		}
		
		return result;
	}
    
	
    
    public void load(Context context) {
    	 SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	 String load_str = pref.getString(IGNORE_CSV_NAME , null);
    	 
    	 // A missing or empty stored string leaves the current list untouched rather than clearing
    	 // it. That also covers the empty string that save writes for an empty list.
    	 if(load_str != null && load_str.isEmpty() != true){
    		 ignore_album_list.clear();
    		 // split only on separators that are not escaped with a backslash
    		 String[] entry_str_array = load_str.split("(?<!\\\\),");
    		 
    		 for(int i=0;i< entry_str_array.length;i++ )
    		 {
    			 String[] artist_album_split = entry_str_array[i].split("(?<!\\\\)=");
    			 
    			 // Entries without an unescaped "=" are skipped, and any parts after the second
    			 // are dropped.
    			 if(artist_album_split.length >= 2) {
    				 String artist_name = unEscapeSaveString(artist_album_split[0]);
    				 String album_name = unEscapeSaveString(artist_album_split[1]);
    				 
    				 PMediaAlbum load_album = new PMediaAlbum();
    				 load_album.main_artist = artist_name;
    				 load_album.name = album_name;
    				 
    				 ignore_album_list.add(load_album);
    			 }
    		 }
    	 }
    }
    
    public void save(Context context) {
    	 SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	 
 	     String save_str = "";
 	 	 for(int i=0;i<ignore_album_list.size();i++){
 	 		 if(i != 0)
 	 			 save_str += ",";
 	 		 
 	 		 PMediaAlbum album = ignore_album_list.get(i);
 	 		 // Example: artist "A,B" with album "X=Y" is written as A\,B=X\=Y, which load splits
 	 		 // only at the bare "=" and then unescapes back.
 	 		 save_str += escapeSaveString(album.main_artist) + "=" + escapeSaveString(album.name);
   	     }
 	     
 	     SharedPreferences.Editor editor = pref.edit();
 	     editor.putString(IGNORE_CSV_NAME, save_str);
 	     editor.commit(); 
    }
    
    String escapeSaveString(String str)
    {
    	String r = str.replace(",", "\\,");
    	r = r.replace("=", "\\=");
    	
    	return r;
    }
    
    String unEscapeSaveString(String str)
    {
    	 String r = str.replace("\\,", ",");
    	 r = r.replace("\\=", "=");
    	
    	return r;
    }
    
    
    
    public void addIgnoreAlbum(Context context, PMediaAlbum album)
	{
		// Duplicates are not checked, and every add rewrites the full stored string.
		ignore_album_list.add(album);
		
		save(context);
	}
	
	public void resetAllIgnoreList(Context context)
	{
		ignore_album_list.clear();
		
		save(context);
	}
    
}
