/*
 * Builds numeric sort keys for Japanese and Latin text, compares strings under two fixed
 * character-class orders, and shows dialogs and a progress indicator. string2sortKey folds letters
 * to half-width uppercase and then asks checkCharacter for one long key per character, and
 * compareDolbySort orders the resulting key arrays. compareAbc and compareKana walk raw strings
 * char by char and differ only in where kana, ASCII letters and other characters fall. The dialog
 * methods post their work to one static Handler, so they run one at a time in posting order, and
 * startIndicatro and finishIndicator share the static pd field.
 */
package com.zalsalin.sound.player__lite.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalsalin.sound.player__lite.App;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.BaseListActivity;
import jp.co.welsalor.tdolbymp__lite.ui.SplashActivity;
import jp.co.zalrivio.ScreenManager;

public class Utility {
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so that thread must have a Looper, and every posted dialog runs there.
	 */
	private static Handler handler = new Handler();
	/**
	 * compareAbc and compareKana overwrite this on each loop pass with both strings, the index and
	 * both lengths, so afterwards it holds the state of the last position compared.
	 */
	public static String debugStr = "";

	/**
	 * Clears bit 63 and the two lowest bits of a shifted value, so keys stay non-negative and the
	 * low bits are free for the variant code ORed in afterwards.
	 */
	private final static long MASK = 0x7FFFFFFFFFFFFFFCL;
	private static final long MASK_HIRAGANA = 0x0000000000000000L;
	private static final long MASK_HIRAGANA_S = 0x0000000000000001L;
	private static final long MASK_ZEN_KANA = 0x0000000000000002L;
	private static final long MASK_ZEN_KANA_S = 0x0000000000000003L;
	private static final long MASK_HAN_KANA = 0x0000000000000004L;
	private static final long MASK_HAN_KANA_S = 0x0000000000000005L;
	/**
	 * Class codes sit in bits 60–61, far above the shifted character or table index: 0 for kana, 1
	 * for letters, 2 for digits, 3 for everything else, so the class decides the order before the
	 * character does. The lowest bits only separate variants of the same base character.
	 */
	private static final long MASK_HAN_L_ALPHA = 0x1000000000000000L;
	private static final long MASK_HAN_S_ALPHA = 0x1000000000000001L;
	private static final long MASK_ZEN_L_ALPHA = 0x1000000000000002L;
	private static final long MASK_ZEN_S_ALPHA = 0x1000000000000003L;
	private static final long MASK_HAN_NUM = 0x2000000000000000L;
	private static final long MASK_ZEN_NUM = 0x2000000000000001L;
	private static final long MASK_OTHER = 0x3000000000000000L;
	/**
	 * Shifting by 3 leaves the lowest three bits empty for the variant code.
	 */
	private static final int SHIFT = 3;

	/**
	 * Holds the ProgressDialog most recently created by startIndicatro; each call replaces it, so
	 * finishIndicator dismisses only the latest one.
	 */
	public static ProgressDialog pd = null;

	/**
	 * 比較用の文字変換メソッド
	 */
	public static void string2sortKey(String val, long[] keys) {
		// Writes one key per character of val into keys, starting at index 0. Each input character
		// adds exactly one character to src, so keys must hold at least val.length() entries. Slots
		// past that are left as they were.
		String src = "";

		// 英字を半角大文字に揃える
		for (int i = 0; i < val.length(); i++) {
			// Each character is looked up among half-width lowercase, then full-width uppercase,
			// then full-width lowercase letters. A hit takes the HAN_L_ALPHA entry at the same
			// index, so these tables must line up index for index with HAN_L_ALPHA. Anything else
			// is copied unchanged.
			boolean found = false;
			for (int j = 0; j < KanaTable.HAN_S_ALPHA.length; j++) {
				if (KanaTable.HAN_S_ALPHA[j] == val.charAt(i)) {
					src += KanaTable.HAN_L_ALPHA[j];
					found = true;
					break;
				}
			}
			if (false == found) {
				for (int j = 0; j < KanaTable.ZEN_L_ALPHA.length; j++) {
					if (KanaTable.ZEN_L_ALPHA[j] == val.charAt(i)) {
						src += KanaTable.HAN_L_ALPHA[j];
						found = true;
						break;
					}
				}
				if (false == found) {
					for (int j = 0; j < KanaTable.ZEN_S_ALPHA.length; j++) {
						if (KanaTable.ZEN_S_ALPHA[j] == val.charAt(i)) {
							src += KanaTable.HAN_L_ALPHA[j];
							found = true;
							break;
						}
					}
					if (false == found) {
						src += val.charAt(i);
					}
				}
			}
		}

		// Keys are built only after folding, so letters found in the three tables reach
		// checkCharacter in their HAN_L_ALPHA form and case or width does not change the key.
		for (int i = 0; i < src.length(); i++) {
			keys[i] = checkCharacter(src.charAt(i));
		}

	}

	/**
	 * Checks hiragana, full-width katakana and half-width katakana first. A kana is found in
	 * HENKAN_KANA and keyed by the first char of its row shifted left 3, always tagged
	 * MASK_ZEN_KANA, so every form in one row gets the same key. A kana missing from HENKAN_KANA
	 * falls through to the later tables.
	 */
	public static long checkCharacter(char target) {
		for (int i = 0; i < KanaTable.HIRAGANA.length; i++) {
			if (target == KanaTable.HIRAGANA[i]) {
				for (int j = 0; j < KanaTable.HENKAN_KANA.length; j++) {
					for (int k = 0; k < KanaTable.HENKAN_KANA[j].length; k++) {
						if (target == KanaTable.HENKAN_KANA[j][k]) {
							return ((KanaTable.HENKAN_KANA[j][0] << SHIFT) & MASK)
									| MASK_ZEN_KANA;
						}
					}
				}
			}
		}
		for (int i = 0; i < KanaTable.ZEN_KANA.length; i++) {
			if (target == KanaTable.ZEN_KANA[i]) {
				for (int j = 0; j < KanaTable.HENKAN_KANA.length; j++) {
					for (int k = 0; k < KanaTable.HENKAN_KANA[j].length; k++) {
						if (target == KanaTable.HENKAN_KANA[j][k]) {
							return ((KanaTable.HENKAN_KANA[j][0] << SHIFT) & MASK)
									| MASK_ZEN_KANA;
						}
					}
				}
			}
		}
		for (int i = 0; i < KanaTable.HAN_KANA.length; i++) {
			if (target == KanaTable.HAN_KANA[i]) {
				for (int j = 0; j < KanaTable.HENKAN_KANA.length; j++) {
					for (int k = 0; k < KanaTable.HENKAN_KANA[j].length; k++) {
						if (target == KanaTable.HENKAN_KANA[j][k]) {
							return ((KanaTable.HENKAN_KANA[j][0] << SHIFT) & MASK)
									| MASK_ZEN_KANA;
						}
					}
				}
			}
		}

		// Letters and digits are keyed by their position in SORT_TABLE, not by char code; for
		// example, index 5 gives (5 << 3) | 0x1000000000000000 = 0x1000000000000028. A letter
		// absent from SORT_TABLE falls through to the next table.
		for (int i = 0; i < KanaTable.HAN_L_ALPHA.length; i++) {
			if (target == KanaTable.HAN_L_ALPHA[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_HAN_L_ALPHA;
					}
				}
			}
		}

		for (int i = 0; i < KanaTable.HAN_S_ALPHA.length; i++) {
			if (target == KanaTable.HAN_S_ALPHA[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_HAN_S_ALPHA;
					}
				}
			}
		}

		for (int i = 0; i < KanaTable.ZEN_L_ALPHA.length; i++) {
			if (target == KanaTable.ZEN_L_ALPHA[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_ZEN_L_ALPHA;
					}
				}
			}
		}

		for (int i = 0; i < KanaTable.ZEN_S_ALPHA.length; i++) {
			if (target == KanaTable.ZEN_S_ALPHA[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_ZEN_S_ALPHA;
					}
				}
			}
		}

		// Digits sort after every letter, whatever their SORT_TABLE position, because their class
		// bits are higher.
		for (int i = 0; i < KanaTable.HAN_NUM.length; i++) {
			if (target == KanaTable.HAN_NUM[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_HAN_NUM;
					}
				}
			}
		}

		for (int i = 0; i < KanaTable.ZEN_NUM.length; i++) {
			if (target == KanaTable.ZEN_NUM[i]) {
				for (int j = 0; j < KanaTable.SORT_TABLE.length; j++) {
					if (target == KanaTable.SORT_TABLE[j]) {
						return ((j << SHIFT) & MASK) | MASK_ZEN_NUM;
					}
				}
			}
		}

		// An unmatched char keeps its own code: '!' (0x21) becomes 0x108 ORed with MASK_OTHER,
		// giving 0x3000000000000108.
		return (((int) target << SHIFT) & MASK) | MASK_OTHER;
	}

	/**
	 * Compares element by element, then by array length. A null array sorts before a non-null one,
	 * and two null arrays are equal.
	 * Zero is below every key checkCharacter returns, so zero-filled trailing slots keep a shorter
	 * string ahead of a longer one.
	 */
	public static int compareDolbySort(long[] val1, long[] val2) {

		if (null == val1 && null == val2) {
			return 0;
		}
		if (null == val1 && null != val2) {
			return -1;
		}
		if (null != val1 && null == val2) {
			return 1;
		}

		int limit = val1.length > val2.length ? val2.length : val1.length;
		for (int i = 0; i < limit; i++) {
			if (val1[i] == val2[i]) {
				continue;
			}
			// A plain signed comparison is enough, because every key checkCharacter builds has bit
			// 63 cleared.
			return val1[i] < val2[i] ? -1 : 1;
		}

		return val1.length > val2.length ? 1
				: val1.length == val2.length ? 0 : -1;
	}

	/**
	 * Accepts only ASCII A–Z and a–z; full-width letters count as neither letter nor kana in the
	 * comparisons below.
	 */
	public static boolean isAlphabet(char c) {
		if ((c >= 0x41 && c <= 0x5a) || (c >= 0x61 && c <= 0x7a)) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isKana(char c) {
		// Treats U+3041–U+30FF and the half-width katakana U+FF66–U+FF9F as kana.
		if ((c >= 0x3041 && c <= 0x30ff) || (c >= 0xff66 && c <= 0xff9f)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Orders ASCII letters first, then kana, then all other characters. Within one class the char
	 * codes decide, so uppercase ASCII precedes lowercase: compareAbc("Zoo", "apple") is -7, which
	 * is 'Z' (0x5A) minus 'a' (0x61). A null argument throws NullPointerException unless both are
	 * the same reference.
	 */
	public static int compareAbc(String val1, String val2) {
		/* 参照が同じなら OK */
		if (val1 == val2) {
			return 0;
		}

		/* 参照が異なるばあい equals で文字列チェック */
		if (val1.equals(val2)) {
			return 0;
		}

		/*
		 * 1文字ずつ、２つの文字のUnicodeの数値の大小を比較し、 全ての文字が同じ場合には、 文字列の長さで大小を比較する
		 */
		int len1 = val1.length();
		int len2 = val2.length();
		for (int i = 0; i < len1; i++) {
			debugStr = val1 + "::" + val2 + " " + i + " " + len1 + " " + len2;

			// val2 has run out while val1 still has characters, so the longer val1 sorts after.
			if ((len2 - 1) < i) {
				return 1;
			}

			char c1 = val1.charAt(i);
			char c2 = val2.charAt(i);

			if (c1 == c2) {
				continue;
			}

			// Within a class the result is the raw char difference rather than -1 or 1, so callers
			// should test only its sign.
			if (isKana(c1)) {
				if (isKana(c2)) {
					return c1 - c2;
				} else if (isAlphabet(c2)) {
					return 1;
				} else {
					return -1;
				}
			} else if (isAlphabet(c1)) {
				if (isAlphabet(c2)) {
					return c1 - c2;
				} else {
					return -1;
				}
			} else if (isKana(c2) || isAlphabet(c2)) {
				return 1;
			}

			return c1 - c2;
		}

		// Reached only when val1 is a proper prefix of val2, since equal strings already returned
		// through equals.
		if (val1.length() < val2.length()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Same walk as compareAbc with a different class order: kana first, then other characters,
	 * then ASCII letters last. For example, compareKana("あ", "A") returns -1, while compareAbc
	 * returns 1.
	 */
	public static int compareKana(String val1, String val2) {
		/* 参照が同じなら OK */
		if (val1 == val2) {
			return 0;
		}

		/* 参照が異なるばあい equals で文字列チェック */
		if (val1.equals(val2)) {
			return 0;
		}

		/*
		 * 1文字ずつ、２つの文字のUnicodeの数値の大小を比較し、 全ての文字が同じ場合には、 文字列の長さで大小を比較する
		 */
		int len1 = val1.length();
		int len2 = val2.length();
		for (int i = 0; i < len1; i++) {
			debugStr = val1 + "::" + val2 + " " + i + " " + len1 + " " + len2;

			if ((len2 - 1) < i) {
				return 1;
			}

			char c1 = val1.charAt(i);
			char c2 = val2.charAt(i);

			if (c1 == c2) {
				continue;
			} else {
				if (isKana(c1)) {
					boolean isKana2 = isKana(c2);
					if (isKana2) {
						return c1 - c2;
					}
					return -1;
				} else if (isAlphabet(c1)) {
					boolean isAlpha2 = isAlphabet(c2);
					if (isAlpha2) {
						return c1 - c2;
					}
					return 1;
				}
				// c1 here is neither kana nor an ASCII letter, so it goes after a kana c2 and
				// before a letter c2.
				boolean isKana2 = isKana(c2);
				if (isKana2) {
					return 1;
				} else if (isAlphabet(c2)) {
					return -1;
				}
				return c1 - c2;
			}
		}

		if (val1.length() < val2.length()) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Clamps value into [min, max], so limit(15, 0, 10) is 10 and limit(-3, 0, 10) is 0; min is
	 * checked first, so if min exceeds max a value below min still returns min.
	 */
	public static int limit(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		} else {
			return value;
		}
	}

	public static void viewInitErrorDialog(final Activity activity,
			final String msg, final String button) {
		// The dialog is built later on the handler's thread; a failure while building or showing
		// it is only logged under tag LK, and the caller gets no signal.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder.setPositiveButton(button,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// Closes SplashActivity.instance, not the activity passed in.
									SplashActivity.instance.finish();
									System.gc();
								}
							});
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} catch (Exception e) {
					Log.i("LK", Log.getStackTraceString(e));
				}
			}
		});
	}

	public static void viewDialog(Activity activity, String msg) {
		// Uses the app's label_ok string as the button text.
		viewDialog(activity, msg, activity.getString(R.string.label_ok));
	}

	/**
	 * The click listener runs later, outside the try, so an exception thrown there is not caught
	 * by it.
	 */
	public static void viewDialog(final Activity activity, final String msg,
			final String button) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder.setPositiveButton(button,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									// While the now-playing screen is current, the button also
									// steps back a view; this cast requires activity to be a
									// BaseListActivity in that case.
									if (App.screen_manager.getCurrentScreenID() == ScreenManager.Screen.NOWPLAYING) {
										((BaseListActivity) activity).toPreviousView();
									}
								}
							});
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} catch (Exception e) {
					Log.i("LK", Log.getStackTraceString(e));
				}
			}
		});
	}
	
	public static void viewWarningDialog(final Activity activity, final String msg,
			final String button) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder.setPositiveButton(button,
							new DialogInterface.OnClickListener() {
								// The listener does nothing, so the button only closes the dialog,
								// as an AlertDialog button does by default.
								public void onClick(final DialogInterface dialog,
										final int id) {
								}
							});
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} catch (Exception e) {
					Log.i("LK", Log.getStackTraceString(e));
				}
			}
		});
	}
	
	public static void viewDialog(final Activity activity, final String title,
			final String msg, final String button) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// The body is the version layout, inflated without a parent, with its
					// version_title view set to App.APP_TITLE.
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.version, null);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setView(view);
					TextView tv = (TextView) view.findViewById(R.id.version_title);
					tv.setText(App.APP_TITLE);
					alertDialogBuilder.setPositiveButton(button,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
								}
							});
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} catch (Exception e) {
					Log.i("LK", Log.getStackTraceString(e));
				}
			}
		});
	}
	
	public static void viewUpgradeDialog(final Activity activity, final String msg,
			final String button1, final String button2) {
		// Set before posting, so the flag is already true while the dialog is still queued. Either
		// button clears it.
		App.isViewDialog = true;
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder.setPositiveButton(button1,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									App.isViewDialog = false;
									// Opens App.UPGRADE_URL through an ACTION_VIEW intent, which
									// is handled by whatever app accepts that URI.
									Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(App.UPGRADE_URL));
									activity.startActivity(intent);
								}
							});
					alertDialogBuilder.setNegativeButton(button2,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									App.isViewDialog = false;
								}
							});
					alertDialogBuilder.setCancelable(false);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} catch (Exception e) {
					Log.i("LK", Log.getStackTraceString(e));
				}
			}
		});
	}
	
	public static void startIndicatro(final Activity activity, final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// pd is assigned only when this message is processed; finishIndicator posts to the
				// same queue, so a finish posted after a start runs after it and sees this dialog.
				pd = new ProgressDialog(activity);
				pd.setCancelable(false);
				pd.setMessage(msg);
				pd.setProgress(0);
				pd.show();
			}
		});
	}
	
	public static void finishIndicator() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// pd is not reset here, so with no earlier start nothing happens, and a later call
				// dismisses the same dialog again.
				if (pd != null) {
					pd.dismiss();
				}
			}
		});
	}
}
