/*
 * Adapter that draws track rows and section headers, reusing row views through a ViewHolder tag.
 * The main line always shows the title. The second line shows the artist or the album, depending
 * on the root tab and the list mode.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;
import jp.co.zalrivio.ScreenManager;

public class PMediaItemList extends SectionArrayAdapter<PMediaItem>
{
	int section_color;
	public PMediaItemList( Activity act, int id )
	{
		super( act, id );
		section_color = act.getResources().getColor(R.color.section_color);
	}

	@Override
	public PMediaItem getSectionItem( String title )
	{
		PMediaItem section_item = new PMediaItem();
		section_item.setSection( title );
		return section_item;
	}

	@Override
	public View getView( int position, View v, ViewGroup parent )
	{
		View ret = v;

		PMediaItem itm = getItem( position );
		ViewHolder holder;
		if ( v == null )
		{
			_inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			holder = new ViewHolder();
			ret = _inflater.inflate( resourceId, null );
			holder.name = (TextView)ret.findViewById( R.id.music_name );
			holder.aname = (TextView)ret.findViewById( R.id.artist_name );
			ret.setTag( holder );
		}
		else
		{
			holder = (ViewHolder)ret.getTag();
		}

		holder.name.setText( itm.title );

		// Read once and used by both the styling step and the second-line checks below.
		ScreenManager.Screen tab_id = App.screen_manager.getRootTabID();
		// Limitation for control section
		if ( tab_id == ScreenManager.Screen.MUSIC )
		{
			// Normal rows get a 9 px top margin and a visible second line; headers reset the
			// margins to 0 and hide that line.
			if ( isEnabled( position ) )
			{
				ret.setBackgroundColor(Color.TRANSPARENT);
				LinearLayout.LayoutParams lp   = ( LinearLayout.LayoutParams )holder.name.getLayoutParams();
				lp.setMargins( 0, 9, 0, 0 );
				holder.name.setLayoutParams( lp );
				holder.aname.setVisibility(View.VISIBLE);
			}
			else
			{
				ret.setBackgroundColor(section_color);
				LinearLayout.LayoutParams lp   = ( LinearLayout.LayoutParams )holder.name.getLayoutParams();
				lp.setMargins( 0, 0, 0, 0 );
				holder.name.setLayoutParams( lp );
				holder.aname.setVisibility(View.GONE);
			}
		}
		
		// These checks run in order and later ones overwrite earlier text, so in ARTISTALL mode
		// the album name replaces the artist name even on the music tab. Outside these cases the
		// second line's text is left unchanged.
		if ( tab_id == ScreenManager.Screen.MUSIC )
		{
			holder.aname.setText( itm.name_artist );
		}
		if( MusicListActivity.current_mode == App.MUSICLIST_MODE.ARTISTALL )
		{
			holder.aname.setText( itm.name_album );
		}
		if ( tab_id == ScreenManager.Screen.PLAYLIST )
		{
			holder.aname.setText( itm.name_album );
		}

		return ret;
	}

	static class ViewHolder
	{
		TextView name;
		TextView aname;
	}
}
