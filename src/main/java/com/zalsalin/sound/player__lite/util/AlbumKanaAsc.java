package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaAlbum;

import java.util.Comparator;

/**
 * 指定された{@link PMediaAlbum}をソートキーの昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaAlbum, PMediaAlbum)}を参照。</p>
 *
 * @see #compare(PMediaAlbum, PMediaAlbum)
 */
public class AlbumKanaAsc implements Comparator<PMediaAlbum> {

    /**
     * {@link PMediaAlbum#sort}のソートキーを、
     * {@link Utility#compareDolbySort(String, String)}を利用して昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。正の値：o1がo2よりも大きい、0：o1とo2が等しい、負の値：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaAlbum o1, PMediaAlbum o2) {
        // Uses the same sort key and comparison as AlbumAbcAsc, so both comparators always produce
        // the same order.
        return Utility.compareDolbySort(o1.sort, o2.sort);
    }
}
