/*
 * Adapter that draws artist rows and section headers. It keeps no ViewHolder, so each call looks
 * up the name view again. Header styling applies only while the artist tab is the root tab.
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
import jp.co.zalrivio.ScreenManager;

public class PMediaArtistList extends SectionArrayAdapter<PMediaArtist>
{

	LinearLayout.LayoutParams layout_params_base;

	int section_color;
	public PMediaArtistList( Activity act, int id )
	{
		super( act, id );

		section_color = act.getResources().getColor(R.color.section_color);
	}

	@Override
	public View getView( int position, View v, ViewGroup parent )
	{
		View ret = v;

		PMediaArtist itm = getItem( position );
		if ( v == null )
		{
			_inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			ret = _inflater.inflate( resourceId, null );
		}

		// The name view's parent must be a LinearLayout, since its layout params are cast to
		// LinearLayout.LayoutParams below.
		TextView name = (TextView)ret.findViewById( R.id.artist_name );
		name.setText( itm.name );
		
		// Limitation for control section
        if ( App.screen_manager.getRootTabID() == ScreenManager.Screen.ARTIST){
			// Normal rows get 30 px margins on every side, since setMargins takes pixels. Headers
			// drop them to 0 and show the title on the section colour. Both branches set margins
			// because a recycled view keeps the previous row's params.
			if ( isEnabled( position ) )
			{
				ret.setBackgroundColor(Color.TRANSPARENT);
				LinearLayout.LayoutParams lp   = ( LinearLayout.LayoutParams )name.getLayoutParams();
				lp.setMargins( 30, 30, 30, 30 );
				name.setLayoutParams( lp );
			}
			else
			{
				ret.setBackgroundColor(section_color);
				LinearLayout.LayoutParams lp   = ( LinearLayout.LayoutParams )name.getLayoutParams();
				lp.setMargins( 0, 0, 0, 0 );
				name.setLayoutParams( lp );
				name.setText( itm.title );
			}
		}

		return ret;
	}

	@Override
	public PMediaArtist getSectionItem( String title )
	{
		PMediaArtist section_item = new PMediaArtist();
		section_item.setSection( title );
		return section_item;
	}
}
