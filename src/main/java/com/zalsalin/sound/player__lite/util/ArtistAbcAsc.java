package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaArtist;

import java.util.Comparator;

/**
 * 指定された{@link PMediaArtist}をソートキーの昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaArtist, PMediaArtist)}を参照。</p>
 *
 * @see #compare(PMediaArtist, PMediaArtist)
 */
public class ArtistAbcAsc implements Comparator<PMediaArtist> {

    /**
     * {@link PMediaArtist#sort}のソートキーを、
     * {@link Utility#compareDolbySort(String, String)}を利用して昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。正の値：o1がo2よりも大きい、0：o1とo2が等しい、負の値：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaArtist o1, PMediaArtist o2) {
        // Reads sort directly, so a null artist throws NullPointerException; how the keys
        // themselves order is left to compareDolbySort.
        return Utility.compareDolbySort(o1.sort, o2.sort);
    }
}
