package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.GraphicsView;

import java.io.File;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.DolbySettingActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The effect jobs' taps, each job in its own test class (own JVM, as a new process).
 * The Dolby panel is touched where GraphicsView draws its images.
 */
abstract class EffectJob {
	/** The engine's level for each gain index 0-14 (PlayController.setGraphicsEQ). */
	static final int[] LEVEL = {-24, -16, -12, -8, -6, -4, -2, 0, 2, 4, 6, 8, 12, 16, 24};
	MainActivity main;
	File music;

	/** One 60 s song, so that none ends during a test. */
	@Before
	public void oneLongSong() {
		music = Songs.folder(new String[] {"long.wav", "Long", "60", null});
	}

	MusicListActivity playSong() {
		MusicListActivity songs = Songs.play(main, "Long");
		assertEquals(3, PlaybackTest.state());
		return songs;
	}

	DolbySettingActivity openDolbyTab() {
		Songs.tab(main, 4);
		Host.pump(200);
		return (DolbySettingActivity) main.getCurrentActivity();
	}

	/** Plugs (1) or unplugs (0) the headset; a phone keeps the last state as a sticky broadcast. */
	@SuppressWarnings("deprecation")
	static void headset(int state) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		Host.pump(50);
	}

	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.pump(50);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SaveData.SAVE_DATA, 0);
	}

	/** The message of the dialog on the screen (null if none). */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(50);
	}

	/** A preset button (0-5 presets, 6 custom, 7 save). */
	void preset(int i) {
		tap(GraphicsView.btn_pos[i][0] + App.img_eq_btn_off_flat.getWidth() / 2,
				GraphicsView.btn_pos[i][1] + App.img_eq_btn_off_flat.getHeight() / 2);
	}

	void tapLogo() {
		tap(App.width / 2, App.img_db_off.getHeight() / 2);
	}

	void tapHelp() {
		tap(App.width - App.img_help_off.getWidth() / 2 - GraphicsView.W_HEADER * App.swidth,
				(GraphicsView.H_HEADER + GraphicsView.MENU_OFFSET_Y) * App.swidth + App.img_help_off.getHeight() / 2);
		assertTrue(GraphicsView.isMenu);
	}

	/** Drags band's slider by levels (up > 0); its touch area starts 42*dm_swidth below its drawn top. */
	void dragSlider(int band, float levels) {
		float dm = App.dm_swidth;
		GraphicsView g = DolbySettingActivity.graphics_view;
		float x = GraphicsView.W_LEFT_SP * dm + (GraphicsView.W_SLIDER + GraphicsView.W_SLIDER_SP) * band * dm
				+ g.addSliderSpace + App.img_eq_slider_off.getWidth() / 2;
		drag(x, lanesTop() + GraphicsView.H_PARAM * dm - g.hz_vy[band] + 53 * dm, 0, -levels * GraphicsView.H_SLIDER * dm);
	}

	/** The middle of the MS and NB switches' lanes. */
	static float switchesY() {
		float dm = App.dm_swidth;
		return lanesTop() + App.img_eq_lane.getHeight() + App.img_50.getHeight() + App.img_label_ms.getHeight()
				+ (GraphicsView.H_MB_HEADER + GraphicsView.H_MB_FOOTER) * dm + App.img_eq_switch.getHeight() / 2;
	}

	private static int lanesTop() {
		float dm = App.dm_swidth;
		return (int) (App.img_db_off.getHeight() + GraphicsView.H_DOLBY_FOOTER * dm) + App.img_eq_btn_off_flat.getHeight() * 2
				+ (int) ((GraphicsView.H_PRESET_SP + GraphicsView.H_EQ_HEADER) * dm) + App.img_label_eq.getHeight();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** A touch on the screen at (x, y); the panel's surface fills the window from its top left. */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		Host.pump(40);
	}
}
