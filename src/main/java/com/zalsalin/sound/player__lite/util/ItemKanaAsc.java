package com.zalsalin.sound.player__lite.util;

import com.zalsalin.sound.player__lite.PMediaItem;

import java.util.Comparator;

/**
 * 指定された{@link PMediaItem}を片仮名の昇順に並び替えるための{@link
 * Comparator}の実装。
 *
 *
 * <p>{@link #compare(PMediaItem, PMediaItem)}を参照。</p>
 *
 * @see #compare(PMediaItem, PMediaItem)
 */
public class ItemKanaAsc implements Comparator<PMediaItem> {

    /**
     * {@link PMediaItem#title}のタイトルを、
     * {@link Utility#compareKana(String, String)}を利用して日本語の昇順に比較する。
     *
     * @param o1 比較対象1。
     * @param o2 比較対象2。
     * @return 比較結果。正の値：o1がo2よりも大きい、0：o1とo2が等しい、負の値：o1がo2よりも小さい。
     */
    @Override
    public int compare(PMediaItem o1, PMediaItem o2) {
        // Orders by title, not the sort key, so two items with the same title compare equal even
        // if their keys differ.
        return Utility.compareKana(o1.title, o2.title);
    }
}
