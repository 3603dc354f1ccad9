package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaItem;

import java.util.Comparator;

/**
 * 指定された{@link PMediaItem}をトラック番号の昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaItem, PMediaItem)}を参照。</p>
 *
 * @see #compare(PMediaItem, PMediaItem)
 */
public class ItemTrackAsc implements Comparator<PMediaItem> {

    /**
     * {@link PMediaItem#track}のトラック番号を昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。1：o1がo2よりも大きい、0：o1とo2が等しい、-1：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaItem o1, PMediaItem o2) {
        // Returns only -1, 0 or 1; comparing instead of subtracting keeps the sign right for
        // widely separated track values.
        return ( o1.track == o2.track ) ? 0 : (( o1.track < o2.track ) ? -1 : 1);
    }
}
