/*
 * Renders playlists in a sectioned list by putting each item's title into a playlist_name text
 * view, and builds section header items on request. getView reuses the row it is given and
 * inflates one from the superclass's resourceId only when none is passed in.
 */
package jp.co.zalrivio;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsalin.sound.player__lite.PMediaPlayList;
import com.zalsalin.sound.player__lite.SectionArrayAdapter;

import jp.co.welsalor.tdolbymp__lite.R;

public class PlayListAdapter extends SectionArrayAdapter<PMediaPlayList> {
	LinearLayout.LayoutParams layout_params_base;
	
	
	public PlayListAdapter(Activity act, int id) {
		super(act, id);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		PMediaPlayList itm = getItem(position); 
		
		if (v == null) {
			_inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			v = _inflater.inflate(resourceId, null);
    	}
	
		TextView name = (TextView)v.findViewById(R.id.playlist_name);
	    
	    name.setText(itm.title);
	    
	    return v;

	}
	
	@Override
	public PMediaPlayList getSectionItem(String title) {
		
		// A header is an ordinary playlist object that setSection marks with the header title.
		PMediaPlayList section_item = new PMediaPlayList();
		section_item.setSection(title);
		return section_item;
	}
	
}
