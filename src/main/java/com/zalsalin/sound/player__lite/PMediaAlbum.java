/*
 * Holds one album entry for the album list, or a section header once setSection is called. Artist
 * IDs, artist names and track IDs are kept in arrays that grow by copying whenever a value not
 * already present is added, and main_artist is picked from the names by the position of the
 * smallest track ID. The static methods share two default bitmaps that initThumbnail builds from
 * drawables; they return those defaults when no image path is given or a file cannot be sized.
 */
package com.zalsalin.sound.player__lite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalsalin.sound.player__lite.lib.Image;

import jp.co.welsalor.tdolbymp__lite.R;

public class PMediaAlbum extends PMediaBase
{
	public long			ID;
	public int			count;
	public long			albumID;
	public boolean		isAllMusic = false;
	public Bitmap		img_thumb;

	public String	albumThumbnailPath;
	private String[]	artists;
	private int[]		artistID;
	private int[]		trackID;
	/**
	 * Counts the distinct IDs added through AddArtist(int); AddArtist(String) leaves it unchanged,
	 * and the album list blanks the artist line when it exceeds 1.
	 */
	public int			artist_count;
	/**
	 * Filled by AddArtistTrackID from artists and shown by the album list when artist_count is at
	 * most 1.
	 */
	public String		main_artist;

	/**
	 * Shared defaults built by initThumbnail and returned as fallbacks by the static thumbnail
	 * methods.
	 */
	public static Bitmap base_img_thumb;
	public static Bitmap base_img_full;

	/**
	 * Turns the entry into a section header; name is assigned before setSortKey because
	 * getSectionString reads name.
	 */
	public void setSection( String section_name )
	{
		isSection = true;
		title = section_name;
		name = section_name;
		setSortKey();
	}

	public int getArtistsCount()
	{
		return artistID == null ? 0 : artistID.length;
	}

	/**
	 * Linear search over the IDs from AddArtist(int); returns false before any ID has been added.
	 */
	public boolean checkArtistID( int id )
	{
		boolean ret = false;
		if ( artistID != null )
		{
			for ( int i = 0; i < artistID.length; i++ )
			{
				if ( artistID[ i ] == id )
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public boolean checkArtistName( String artist_name )
	{
		boolean ret = false;

		// A null or empty name never matches, nor does any name before AddArtist(String).
		if ( artist_name == null || artist_name.equals( "" ) || artists == null )
		{
			return ret;
		}

		for ( int i = 0; i < artists.length; i++ )
		{
			if ( artists[ i ].equals( artist_name ) )
			{
				ret = true;
				break;
			}
		}

		return ret;
	}

	public String getThumbnail()
	{
		return null;
	}

	/**
	 * Appends a track ID unless it is already present, and a duplicate returns before main_artist
	 * is looked at. The first call only creates the one-element array and never sets main_artist.
	 * Later calls choose main_artist once and leave a non-empty one untouched.
	 */
	public void AddArtistTrackID( int track )
	{
		if ( trackID != null )
		{
			// Check already
			for ( int i = 0; i < trackID.length; i++ )
			{
				if ( trackID[ i ] == track ) return;
			}

			// Grows by one copy per new value, so adding n values costs O(n²) element copies.
			int[] nlist = new int[ trackID.length + 1 ];
			for ( int i = 0; i < trackID.length; i++ )
			{
				nlist[ i ] = trackID[ i ];
			}
			nlist[ trackID.length ] = track;
			trackID = new int[ nlist.length ];
			for ( int i = 0; i < trackID.length; i++ )
				trackID[ i ] = nlist[ i ];

			// Set main artist
			if ( main_artist != null && !main_artist.equals( "" ) )
			{
				return;
			}

			// Finds the position of the smallest ID, e.g. {5, 2, 9} gives idx 1. That position
			// indexes artists; a position that artists does not hold leaves main_artist unset.
			int min = Integer.MAX_VALUE;
			int idx = -1;
			for ( int i = 0; i < trackID.length; i++ )
			{
				if ( min > trackID[ i ] )
				{
					min = trackID[ i ];
					idx = i;
				}
			}
			if ( idx != -1 && artists != null && idx < artists.length )
				main_artist = artists[ idx ];
		}
		else
		{
			trackID = new int[ 1 ];
			trackID[ 0 ] = track;
		}
	}

	/**
	 * Appends an artist ID unless present, keeping artist_count equal to the array length: the
	 * first ID sets it to 1, each new ID adds 1, and duplicates leave it as is.
	 */
	public void AddArtist( int addArtsID )
	{
		if ( artistID != null )
		{
			// Check already
			for ( int i = 0; i < artistID.length; i++ )
			{
				if ( artistID[ i ] == addArtsID ) return;
			}
			int[] nlist = new int[ artistID.length + 1 ];
			for ( int i = 0; i < artistID.length; i++ )
			{
				nlist[ i ] = artistID[ i ];
			}
			nlist[ artistID.length ] = addArtsID;
			artistID = new int[ nlist.length ];
			for ( int i = 0; i < artistID.length; i++ )
			{
				artistID[ i ] = nlist[ i ];
			}
			artist_count++;
		}
		else
		{
			artistID = new int[ 1 ];
			artistID[ 0 ] = addArtsID;
			artist_count = 1;
		}
	}

	/**
	 * AddArtistTrackID reads names by position, so the nth distinct name pairs with the nth
	 * distinct track ID. TextUtils.equals treats two nulls as equal, so a null name is stored at
	 * most once.
	 */
	public void AddArtist( String artist_name )
	{
		if ( artists != null )
		{
			// Check already
			for ( int i = 0; i < artists.length; i++ )
			{
				if ( TextUtils.equals( artists[ i ], artist_name ) ) return;
			}
			String[] nlist = new String[ artists.length + 1 ];
			for ( int i = 0; i < artists.length; i++ )
			{
				nlist[ i ] = artists[ i ];
			}
			nlist[ artists.length ] = artist_name;
			artists = new String[ nlist.length ];
			for ( int i = 0; i < artists.length; i++ )
			{
				artists[ i ] = nlist[ i ];
			}
		}
		else
		{
			artists = new String[ 1 ];
			artists[ 0 ] = artist_name;
		}
	}

	/**
	 * Builds the full default as an App.width square and the thumbnail as a square of thumb_size
	 * times swidth, truncated to int; for example 96 × 1.5 gives 144 px.
	 */
	static public void initThumbnail( Resources r )
	{
		base_img_full = Image.createScaledImage( r, R.drawable.al_thmb_big, App.width, App.width );
		base_img_thumb = Image.createScaledImage( r, R.drawable.al_thmb, ( int ) ( App.thumb_size * App.swidth ), ( int ) ( App.thumb_size * App.swidth ) );
	}

	/**
	 * A null or empty path, or a decode that returns null, gives base_img_full.
	 */
	static public Bitmap getThumbnailFull( String path )
	{
		Bitmap ret;
		if ( path == null || path.equals( "" ) )
		{
			ret = base_img_full;
		}
		else
		{
			ret = Image.createScaledImage( path, App.width, App.width );
			if ( ret == null ) ret = base_img_full;
		}
		return ret;
	}

	static public Bitmap getThumbnail( String path )
	{
		Bitmap bmp;
		if ( path == null || path.equals( "" ) )
		{
			bmp = base_img_thumb;
		}
		else
		{
			// The first pass reads only the size; a file that cannot be sized leaves width or
			// height at 0 and gets the default thumbnail.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( path, opt );
			if ( opt.outWidth == 0 || opt.outHeight == 0 )
			{
				bmp = base_img_thumb;
			}
			else
			{
				// The sample factor is the larger integer ratio of a side to the target size. For
				// example, 1000x800 with a 144 px target gives max(6, 5) = 6.
				int    size = Math.max( opt.outWidth / ( int ) ( App.thumb_size * App.swidth ), opt.outHeight / ( int ) ( App.thumb_size * App.swidth ) );
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = size;
				bmp = BitmapFactory.decodeFile( path, opt );
			}
		}
		return bmp;
	}

	/**
	 * Same two-pass decode for a drawable, but the target is App.thumb_size without the swidth
	 * scaling. A null Resources or a negative ID gives the default thumbnail.
	 */
	static public Bitmap getThumbnail( Resources r, int resID )
	{
		Bitmap bmp;
		if ( r == null || resID < 0 )
		{
			bmp = base_img_thumb;
		}
		else
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource( r, resID, opt );

			if ( opt.outWidth == 0 || opt.outHeight == 0 )
			{
				bmp = base_img_thumb;
			}
			else
			{
				// Integer division. Width 300 gives 300/96 = 3; any side under 192 gives 0 or 1,
				// which means no subsampling.
				int    size1 = opt.outWidth / App.thumb_size;
				int    size2 = opt.outHeight / App.thumb_size;
				int    size = Math.max( size1, size2 );

				opt.inJustDecodeBounds = false;
				opt.inSampleSize = size;
				bmp = BitmapFactory.decodeResource( r, resID, opt );
			}
		}
		return bmp;
	}

	@Override
	String getSectionString()
	{
		return name;
	}
}
