/*
 * Reads a list's rows as the adapter draws them. of asks the adapter for a fresh view of every
 * position, so rows off screen count too, and texts walks each view tree depth first, joining the
 * visible non-empty TextViews.
 */
package jp.co.welsalor.tdolbymp__lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts of a list's rows as the adapter draws them, a row's visible texts joined by " / ". */
final class Rows {
	private Rows() {}

	static List<String> of(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			rows.add(row.toString());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder out) {
		// Visibility is checked on TextViews only, so a visible text inside a hidden layout still
		// counts.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.append(out.length() > 0 ? " / " : "").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
