package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.zalsalin.player.AudioStreamManager;
import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.PMediaAlbum;
import com.zalsalin.sound.player__lite.lib.GraphicsView;

import java.util.Arrays;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.host.ShadowShownSurfaceView;
import jp.co.welsalor.tdolbymp__lite.ui.DolbySettingActivity;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Dolby tab's panel (GraphicsView), touched where it draws its images. */
@RunWith(RobolectricTestRunner.class)
public class DolbyPanelTest extends EffectJob {

	@Test
	public void dolbyTabPanelSetsTheEffect() {
		main = Host.start(music).get();
		MusicListActivity songs = playSong();
		PMediaAlbum ignored = LibraryRulesTest.album("Alpha Band", "Blue Road");
		App.ignore_manager.addIgnoreAlbum(main, ignored);
		DolbySettingActivity panel = openDolbyTab();
		GraphicsView g = DolbySettingActivity.graphics_view;
		AudioStreamManager engine = PlayController.getCurrentStreamManager();

		// the Dolby logo without headphones: the warning, the effect off and drawn off
		tapLogo();
		assertEquals(panel.getString(R.string.error_msg01_earphone), dialogMessage());
		assertFalse(App.isDolbyEffect);
		confirm();
		Bitmap surface = ((ShadowShownSurfaceView) Shadow.extract(panel.findViewById(R.id.SurfaceMain))).getSurfaceBitmap();
		int cx = App.img_db_off.getWidth() / 2, cy = App.img_db_off.getHeight() / 2;
		assertEquals(App.img_db_off.getPixel(cx, cy), surface.getPixel(App.width / 2, cy));
		headset(1);
		tapLogo();
		assertTrue(App.isDolbyEffect);
		assertTrue(engine.SoundEffectIsEnabled());

		// a preset: saved and sent while playing
		preset(4);
		assertEquals(4, App.dolby_st);
		assertEquals(4, prefs().getInt("CUR_EQ", -1));
		assertEquals(4, engine.SoundEffectGetPreset());

		// band 0 down 2.5 levels: row 7, applied as custom
		dragSlider(0, -2.5f);
		assertEquals(App.ge_setting[4][1] - 3, App.ge_setting[7][1]);
		assertEquals(7, App.dolby_st);
		assertEquals(6, engine.SoundEffectGetPreset());
		assertEquals(LEVEL[App.ge_setting[4][1] - 3], engine.SoundEffectGetCustomEQ(0));
		assertEquals(LEVEL[App.ge_setting[4][2]], engine.SoundEffectGetCustomEQ(1));

		// MS: drag the switch one step right (every band is read from the sliders); NB: tap the lane's second quarter
		drag(g.mb_vx[0] + App.img_eq_switch.getWidth() / 2, switchesY(), GraphicsView.W_MS_SP * App.dm_swidth, 0);
		assertEquals(App.ge_setting[4][8] + 1, engine.SoundEffectGetCustomSurround());
		assertEquals(LEVEL[App.ge_setting[4][2]], engine.SoundEffectGetCustomEQ(1));
		tap(App.width * 3 / 4 - App.img_eq_swich_lane.getWidth() / 8, switchesY());
		assertEquals(1, engine.SoundEffectGetCustomBass());
		int[] row7 = Arrays.copyOfRange(App.ge_setting[7], 1, 10);

		// Save: confirm, then the row becomes custom and is selected
		preset(7);
		assertEquals(panel.getString(R.string.dolby_setting_confirm), dialogMessage());
		confirm();
		assertArrayEquals(row7, Arrays.copyOfRange(App.ge_setting[6], 1, 10));
		assertEquals(6, App.dolby_st);
		assertEquals(row7[0], prefs().getInt("HZ50", -1));
		preset(0);
		preset(6);
		assertEquals(6, engine.SoundEffectGetPreset());
		assertEquals(row7[0] * GraphicsView.H_SLIDER * App.dm_swidth, g.hz_vy[0], 0.01);

		// a tap on the MS lane's second quarter, then (custom selected again) on the NB lane's last
		tap(App.width / 4 - App.img_eq_swich_lane_ms.getWidth() / 8, switchesY());
		assertEquals(1, engine.SoundEffectGetCustomSurround());
		preset(6);
		tap(App.width * 3 / 4 + App.img_eq_swich_lane.getWidth() * 3 / 8, switchesY());
		assertEquals(3, engine.SoundEffectGetCustomBass());

		// the help button's menu, each row touched near its drawn top left: help (two pages, then closed), reset the ignore list, version
		float menu_x = App.width - App.img_menu_version.getWidth() - GraphicsView.W_HEADER * App.dm_swidth + 4 * App.dm_swidth;
		float row = GraphicsView.H_MENU_HEADER * App.dm_swidth + App.img_db_off.getHeight() + 4 * App.dm_swidth;
		float step = App.img_menu_version.getHeight() + App.img_menu_line.getHeight();
		tapHelp();
		tap(menu_x, row);
		assertTrue(GraphicsView.isHelp);
		tap(App.width / 2, 600);
		assertEquals(1, GraphicsView.help_page);
		tap(App.width / 2, 600);
		assertFalse(GraphicsView.isHelp);
		tapHelp();
		tap(menu_x, row + step);
		assertEquals(panel.getString(R.string.alert_reset_all_ignore_list_body), dialogMessage());
		confirm();
		assertEquals(panel.getString(R.string.alert_reset_all_ignore_list_success_body), dialogMessage());
		confirm();
		assertFalse(App.ignore_manager.checkIgnoreAlbum(ignored));
		tapHelp();
		tap(menu_x, row + 2 * step);
		assertEquals(App.APP_TITLE, ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_title)).getText());
		confirm();

		// back: the tab before; now playing, the panel opened from the Playlist tab: the song tab's now-playing screen
		float sw = App.swidth;
		tap(GraphicsView.W_HEADER * sw + App.img_back_off.getWidth() / 2, GraphicsView.H_HEADER * sw + App.img_back_off.getHeight() / 2);
		assertEquals(songs, main.getCurrentActivity());
		Songs.tab(main, 0);
		openDolbyTab();
		tap(App.width - App.img_now_playing_off.getWidth() / 2 - GraphicsView.W_HEADER * sw,
				(GraphicsView.H_HEADER + GraphicsView.NOWPLAYING_OFFSET_Y) * sw + App.img_now_playing_off.getHeight() / 2);
		assertEquals(songs, main.getCurrentActivity());
		assertEquals(songs.findViewById(R.id.music_nowplaying), songs.viewFlipper.getCurrentView());
		assertEquals("Long", ((TextView) songs.findViewById(R.id.play_name_music)).getText().toString());
	}
}
