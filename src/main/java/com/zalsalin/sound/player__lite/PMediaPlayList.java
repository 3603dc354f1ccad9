/*
 * Play list entry built on PMediaBase; setSection turns an instance into a section header whose
 * title, name and sort key all come from the header text.
 */
package com.zalsalin.sound.player__lite;

import java.util.ArrayList;
import java.util.List;

public class PMediaPlayList extends PMediaBase {
	public long id;	// Play List の ID
	String path;	// 拡張Play Listの場合、File Path
	
	public List<PMediaItem>	mediaitem_list = new ArrayList<PMediaItem>();

	@Override
	String getSectionString() {
		return title;
	}

	public void setSection(String section_name) {
		isSection=true;
		title=section_name;
		name=section_name;
		setSortKey();
	}
}
