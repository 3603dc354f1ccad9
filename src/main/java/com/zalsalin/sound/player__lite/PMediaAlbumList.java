/*
 * Adapter that draws album rows and section header rows, reusing recycled row views through a
 * ViewHolder stored as the view tag. Each call sets the thumbnail, album name and artist line from
 * a PMediaAlbum. Header styling is applied only while the album tab is the root tab, and
 * getSectionItem builds the header entries.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.zalrivio.ScreenManager;

public class PMediaAlbumList extends SectionArrayAdapter<PMediaAlbum>
{
    private LayoutInflater _inflater;
	int section_color;
	/**
	 * Reads the header background colour once so getView doesn't look it up for every row.
	 */
	public PMediaAlbumList( Activity act, int id )
	{
		super( act, id );
		section_color = act.getResources().getColor(R.color.section_color);
	}

	@Override
	public View getView( int position, View v, ViewGroup parent )
	{
		View ret = v;

        PMediaAlbum itm = getItem( position );
        ViewHolder holder;
        // A new row is inflated without a parent and its child views are looked up once; recycled
        // rows get them back from the tag.
        if( v == null )
        {
        	_inflater = ( LayoutInflater ) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            ret = _inflater.inflate( resourceId, null);
            holder = new ViewHolder();
    		holder.iv = (ImageView)ret.findViewById(R.id.img_thumbnail);
    		holder.name = (TextView)ret.findViewById(R.id.album_name);
    		holder.aname = (TextView)ret.findViewById(R.id.artist_name);
    		holder.section_tv = (TextView) ret.findViewById(R.id.section_textview);
    		ret.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)ret.getTag();
        }

        // The all-music entry has no cover. Other albums fall back to the shared default thumbnail
        // when none is loaded.
        if ( itm.isAllMusic )
        {
        	holder.iv.setVisibility(View.GONE);
        }
        else
        {
        	holder.iv.setVisibility(View.VISIBLE);
        	if ( itm.img_thumb != null )
        		holder.iv.setImageBitmap( itm.img_thumb );
        	else
        		holder.iv.setImageBitmap( PMediaAlbum.base_img_thumb );
        }

		holder.name.setText( itm.name );

        // Limitation for control section
        if ( App.screen_manager.getRootTabID() == ScreenManager.Screen.ALBUM ){
        	// Disabled positions are drawn as headers with the section colour and the title. The
        	// thumbnail is hidden here after the step above made it visible, so this branch must
        	// stay after that step.
        	if ( isEnabled( position ) )
        	{
        		ret.setBackgroundColor(Color.TRANSPARENT);
				holder.name.setText(itm.name);
				holder.name.setVisibility(View.VISIBLE);
        		holder.aname.setVisibility(View.VISIBLE);
        		holder.section_tv.setVisibility(View.GONE);
        	}
        	else
        	{
        		ret.setBackgroundColor(section_color);
        		holder.section_tv.setText(itm.title);
        		holder.name.setVisibility(View.GONE);
        		holder.aname.setVisibility(View.GONE);
        		holder.section_tv.setVisibility(View.VISIBLE);
        		holder.iv.setVisibility(View.GONE);
        	}
			
            ret.setTag(holder);
        }
        
		if ( holder.aname != null )
		{
			// Albums with more than one artist ID show an empty artist line instead of
			// main_artist.
			if ( itm.artist_count > 1 )
			{
				holder.aname.setText( "" );
			}
			else
			{
				holder.aname.setText( itm.main_artist );
			}
		}
		return ret;
	}

	@Override
	public PMediaAlbum getSectionItem( String title )
	{
		// Builds a header entry whose title and name are both the section title.
		PMediaAlbum section_item = new PMediaAlbum();
		section_item.setSection( title );
		return section_item;
	}
	
	/**
	 * Caches the row's child views so scrolling does not repeat findViewById.
	 */
	static class ViewHolder {
		TextView name;
		TextView section_tv;
		TextView aname;
		ImageView iv;
	}
}
