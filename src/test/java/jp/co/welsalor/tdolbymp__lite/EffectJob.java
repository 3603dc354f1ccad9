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
import android.widget.ListView;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.GraphicsView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.DolbySettingActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The effect jobs' (J10-J12) taps, each job in its own test class (own JVM, as a new process).
 * The Dolby panel is touched where GraphicsView draws its images.
 */
abstract class EffectJob {
	/** The engine's level for each gain index 0-14 (PlayController.setGraphicsEQ). */
	static final int[] LEVEL = {-24, -16, -12, -8, -6, -4, -2, 0, 2, 4, 6, 8, 12, 16, 24};
	MainActivity main;
	File music;

	/** One 60 s song (1 kHz 8-bit mono), so that none ends during a test. */
	@Before
	public void oneLongSong() throws Exception {
		music = Files.createTempDirectory("effect").toFile();
		int rate = 1000, bytes = 60 * rate;
		ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + bytes).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put(ascii("data")).putInt(bytes);
		Files.write(new File(music, "long.wav").toPath(), b.array());
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	MusicListActivity playSong() {
		main.getTabHost().getTabWidget().getChildAt(3).performClick();
		Host.pump(100);
		MusicListActivity songs = (MusicListActivity) main.getCurrentActivity();
		ListView list = (ListView) songs.findViewById(R.id.music_list);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Host.pump(200);
		assertEquals(3, PlayController.getCurrentStreamManager().GetPlaybackState());
		return songs;
	}

	DolbySettingActivity openDolbyTab() {
		main.getTabHost().getTabWidget().getChildAt(4).performClick();
		Host.pump(300);
		return (DolbySettingActivity) main.getCurrentActivity();
	}

	static void headset(int state) {
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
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
		GraphicsView g = DolbySettingActivity.g;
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
