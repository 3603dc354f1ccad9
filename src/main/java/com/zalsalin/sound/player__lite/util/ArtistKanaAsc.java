package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaArtist;

import java.util.Comparator;

/**
 * 指定された{@link PMediaArtist}を片仮名の昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaArtist, PMediaArtist)}を参照。</p>
 *
 * @see #compare(PMediaArtist, PMediaArtist)
 */
public class ArtistKanaAsc implements Comparator<PMediaArtist> {

    /**
     * {@link PMediaArtist#name}の名前を、
     * {@link Utility#compareKana(String, String)}を利用して日本語の昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。正の値：o1がo2よりも大きい、0：o1とo2が等しい、負の値：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaArtist o1, PMediaArtist o2) {
        // Compares display names rather than the sort key, so artists with equal names compare as
        // 0 whatever their sort values.
        return Utility.compareKana(o1.name, o2.name);
    }
}
