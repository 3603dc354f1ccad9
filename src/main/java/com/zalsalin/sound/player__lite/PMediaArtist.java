/*
 * Holds one artist list entry, or a section header whose name and title are both the section text.
 */
package com.zalsalin.sound.player__lite;

import android.graphics.Bitmap;

public class PMediaArtist extends PMediaBase
{
	public Bitmap	img_thumb;
	public int		ID;
	public int		count;

	public void setSection( String section_name )
	{
		isSection = true;
		title = section_name;
		name = section_name;
		setSortKey();
	}

	@Override
	String getSectionString()
	{
		return name;
	}
}
