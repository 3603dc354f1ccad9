/*
 * Orders PMediaItem objects by their title strings, using Japanese-locale collation rules rather
 * than raw character codes.
 */
package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ItemTrackCollator implements Comparator<PMediaItem> {

	@Override
	public int compare(PMediaItem o1, PMediaItem o2) {
		// Fetched per comparison, so each call gets its own Collator instance.
		Collator collator = Collator.getInstance(Locale.JAPANESE);
        return collator.compare(o1.title, o2.title);
	}
}
