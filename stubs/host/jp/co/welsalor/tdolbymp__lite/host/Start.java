/*
 * Runs as a Robolectric test that gets MainActivity from Host.start on the music folder and prints
 * the current tab's shown texts and list rows, walking the views recursively. It then draws the
 * whole decor view at its laid-out size into target/start.png.
 */
package jp.co.welsalor.tdolbymp__lite.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Start` (-Dmusic=DIR for another folder) opens the app on the
 * music, prints the screen it reaches and draws MainActivity's window into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Host.start(Host.musicDir()).get();
		Activity tab = main.getCurrentActivity();
		System.out.println("activity: " + main.getClass().getSimpleName() + ", tab " + main.getTabHost().getCurrentTabTag()
				+ ": " + tab.getClass().getSimpleName());
		print(tab.getWindow().getDecorView());
		View root = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("drawn: " + png.getAbsolutePath());
	}

	/** The texts shown, and the rows of each list shown. */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			Adapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				StringBuilder row = new StringBuilder("  row:");
				texts(a.getView(i, null, list), row);
				System.out.println(row);
			}
		} else if (v instanceof TextView) {
			System.out.println("text: " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}
}
