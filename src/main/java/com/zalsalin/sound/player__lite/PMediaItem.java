/*
 * Holds one track entry with its album, artist, file and playback fields, or a section header. As
 * a header, setSection sets only title, and getSectionString sorts by title rather than name.
 */
package com.zalsalin.sound.player__lite;

import android.graphics.Bitmap;

public class PMediaItem extends PMediaBase
{
	public long		media_id;
	public String	name_album;
	public String	name_artist;
	public String	audio_filepath;

	public int		artistID;
	public long		albumID;
	public int      durattion;

	public Bitmap	img_thumb;
	public Bitmap	img_thumb_notif;
	public int      track;
	public String   mtype;
	
	public long 	offset;
	public int		fd;
	public long 	length;
	
	public int      mediaType;
	public String	mediaPath;

	public void setSection( String section_name )
	{
		isSection = true;
		title = section_name;
		setSortKey();
	}

	@Override
	String getSectionString()
	{
		return title;
	}
}
