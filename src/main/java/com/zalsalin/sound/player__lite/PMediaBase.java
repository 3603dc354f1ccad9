/*
 * Common base for album, artist and track entries: a flag marking section headers plus a sort key
 * built from the string each subclass chooses.
 */
package com.zalsalin.sound.player__lite;

import com.zalsalin.sound.player__lite.util.Utility;

abstract public class PMediaBase
{
	public boolean isSection = false;
	abstract String getSectionString();
	public long[] sort;

	public String name;
	public String title;

	/**
	 * sort stays null until this runs. It gets one slot per character of getSectionString, so that
	 * string must not be null.
	 */
	public void setSortKey()
	{
		String sort_name = getSectionString();
		sort = new long[ sort_name.length() ];
		Utility.string2sortKey( sort_name, sort );
	}
}
