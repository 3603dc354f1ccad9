package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaPlayList;

import java.util.Comparator;

/**
 * 指定された{@link PMediaPlayList}をソートキーの昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaPlayList, PMediaPlayList)}を参照。</p>
 *
 * @see #compare(PMediaPlayList, PMediaPlayList)
 */
public class PlaylistAbcAsc implements Comparator<PMediaPlayList> {

    /**
     * {@link PMediaPlayList#sort}のソートキーを、
     * {@link Utility#compareDolbySort(String, String)}を利用して昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。正の値：o1がo2よりも大きい、0：o1とo2が等しい、負の値：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaPlayList o1, PMediaPlayList o2) {
        // Uses the same key and comparison as the other AbcAsc comparators, so playlists sort
        // consistently with albums and items.
        return Utility.compareDolbySort(o1.sort, o2.sort);
    }
}
