/*
 * Runs the Dolby settings screen: it flips the Dolby flag held in App, draws the button images and
 * pushes the chosen EQ preset, surround and bass values to PlayController. onCreate stores the
 * activity in the static instance field and builds a GraphicsView over the SurfaceView. The static
 * helpers selectedEQ and setDolbyImage, and the dialog in onDolby, rely on that field and on App's
 * bitmaps. The static isHelp and isMenu flags record whether the help overlay is up, and toBack
 * uses them to choose between closing the overlay and popping the screen.
 */
package jp.co.welsalor.tdolbymp__lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.lib.GraphicsView;

import jp.co.welsalor.tdolbymp__lite.R;

@SuppressWarnings("unused")
public class DolbySettingActivity extends Activity {
	protected SurfaceView sv;
	public Handler hd = new Handler();
	public final String screen_name = "dolby";
	public Handler handle = new Handler();
	public static boolean isHelp = false;
	public static boolean isMenu = false;
	private static Rect rect;
	public static ImageView iv_d4;

	public static boolean isCustomChecked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the try block, so static code can reach this activity even when the layout
		// setup below throws.
		instance = this;

		try {
			setContentView(R.layout.activity_dolbysetting);

			sv = (SurfaceView) findViewById(R.id.SurfaceMain);

			// The same GraphicsView is kept in a static field and also handles touches on the
			// surface.
			graphics_view = new GraphicsView(this, sv, App.swidth, App.sheight, App.width, App.height);

			sv.setOnTouchListener(graphics_view);

			isCustomChecked = false;

			StateListDrawable drawable = (StateListDrawable) getResources().getDrawable(R.drawable.seek_thumb);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * StateListDrawable picks the first added state that matches, so pressed must be added first.
	 * Note the argument order (pressed, normal), which is the reverse of Layout.setImageButton.
	 */
	public void setImageButton(ImageButton ib, Bitmap p, Bitmap n) {

		BitmapDrawable none = new BitmapDrawable(n);
		BitmapDrawable press = new BitmapDrawable(p);

		StateListDrawable d = new StateListDrawable();

		d.addState(new int[] {android.R.attr.state_pressed},press);
		d.addState(new int[] {android.R.attr.state_focused},none);
		d.addState(new int[] {android.R.attr.state_enabled},none);
		d.addState(new int[] {android.R.attr.state_empty},none);

		ib.setBackgroundDrawable(d);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity.cleanupView(sv);
	}

	/**
	 * Changes only flags; PlayController is not called here but in setAllDolbySettings.
	 */
	public void onDolby(View v) {
		if (App.isPlugged == false) {
			// The error dialog is posted to the handler and built on instance rather than this.
			handle.post(new Runnable() {

				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);

						alertDialogBuilder.setMessage(instance.getString(R.string.error_msg01_earphone));
						alertDialogBuilder.setPositiveButton(instance.getString(R.string.label_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

						alertDialogBuilder.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Forced off even if it was on, so unplugging turns the effect off on the next tap.
			App.isDolbyEffect = false;
		} else {
			App.isDolbyEffect = !App.isDolbyEffect;
		}
	}

	/**
	 * Shows the Dolby on/off image on the given button
	 * @param ib            The ImageButton to update
	 */
	public static void setDolbyImage(ImageButton ib) {

		if (App.isDolbyEffect) {
			ib.setImageBitmap(App.img_db_on);
		} else {
			ib.setImageBitmap(App.img_db_off);
		}
	}

	/**
	 * The module is always enabled or disabled from the flag, but presets are pushed only when the
	 * earphone is plugged in and the effect is on. Example: st 7 and save_st 2 send preset 6, then
	 * bands 0 to 6 get ge_setting[2][1] to [2][7]. Column 0 holds the button view id, as
	 * selectedEQ shows.
	 */
	public static void setAllDolbySettings(int st, int save_st) {

		PlayController.setDolbyModuleEnabled(App.isDolbyEffect);

		if (App.isPlugged && App.isDolbyEffect) {

			if (st == 7) {
				st = 6;
			}

			PlayController.setGraphicsEQPreset(st);

			// band levels are taken from the saved setting
			if (st == 6) {
				for (int i = 0; i < 7; i++) {
					PlayController.setGraphicsEQ(i, App.ge_setting[save_st][i + 1]);
				}
			}

			// Surround and bass always come from the save_st row, whatever preset st names.
			PlayController.setSurround(App.ge_setting[save_st][App.GE_COL_MS]);
			PlayController.setBass(App.ge_setting[save_st][App.GE_COL_NB]);
		}
	}

	public static Activity instance;

	public static void toPreviousActivity() {
		App.screen_manager.popScreen(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the activity does not run its default finish and
		// navigation goes through the screen manager instead.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				toPreviousActivity();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	public void toBack(View v) {

		if (isHelp == true || isMenu == true) {
			toDolby(v);
		} else {
			toPreviousActivity();
		}
	}

	public FrameLayout help_root;

	/**
	 * Removing before adding avoids adding a view that already has a parent. Re-adding makes
	 * help_rl the last child, so it draws on top.
	 */
	public void toHelp(View v) {
		if (help_rl != null) {
			help_root.removeView(help_rl);
			help_root.addView(help_rl);
		}

		isHelp = true;
		isMenu = false;
	}

	/**
	 * The local help_root shadows the field. isMenu is not reset here.
	 */
	public void toDolby(View v) {
		FrameLayout help_root = (FrameLayout) findViewById(R.id.FrameLayoutTop);
		RelativeLayout rl = (RelativeLayout) help_root.findViewById(R.id.HelpLayoutTop);
		if (rl != null) {
			help_root.removeView(rl);
		}

		isHelp = false;
	}

	public static GraphicsView graphics_view;
	public RelativeLayout help_rl;

	public void onGraphicEQ(View v) {
		int id = v.getId();
		selectedEQ(id);
	}

	/**
	 * Example: if id equals ge_setting[2][0], row 2 is selected and shows img_eq[2][1]. Every
	 * other row is unselected and gets its column 0 image.
	 */
	public static void selectedEQ(int id) {
		ImageButton btn;
		for (int i = 0; i < App.ge_setting.length; i++) {
			// Row i of ge_setting pairs with row i of img_eq, so ge_setting may have at most 8
			// rows. Column 1 is the "on" image, column 0 the "off" one. Needs instance set by onCreate.
			btn = (ImageButton) instance.findViewById(App.ge_setting[i][0]);
			btn.setSelected(App.ge_setting[i][0] == id);
			btn.setImageBitmap(img_eq[i][App.ge_setting[i][0] == id ? 1:0]);
		}
	}

	/**
	 * Holds the references App's bitmap fields had when this class was initialized; later
	 * reassignments in App are not seen here.
	 */
	public static final Bitmap[][] img_eq = {
			{App.img_eq_btn_off_flat, App.img_eq_btn_on_flat},
			{App.img_eq_btn_off_balanced, App.img_eq_btn_on_balanced},
			{App.img_eq_btn_off_wide, App.img_eq_btn_on_wide},
			{App.img_eq_btn_off_mild, App.img_eq_btn_on_mild},
			{App.img_eq_btn_off_heavy, App.img_eq_btn_on_heavy},
			{App.img_eq_btn_off_clear, App.img_eq_btn_on_clear},
			{App.img_eq_btn_off_custom, App.img_eq_btn_on_custom},
			{App.img_eq_btn_off_save, App.img_eq_btn_on_save}
    };

	/**
	 * Each row is an {off, on} pair for one level, filled from App when the activity object is
	 * constructed.
	 */
	public Bitmap[][] tbl_ms_bmp = {
			{App.img_ms0_off, App.img_ms0_on},
			{App.img_ms1_off, App.img_ms1_on},
			{App.img_ms2_off, App.img_ms2_on},
			{App.img_ms3_off, App.img_ms3_on}
	};
	public Bitmap[][] tbl_nb_bmp = {
			{App.img_nb1_off, App.img_nb1_on},
			{App.img_nb2_off, App.img_nb2_on},
			{App.img_nb3_off, App.img_nb3_on},
			{App.img_nb4_off, App.img_nb4_on}
	};
}
