/*
 * Builds a custom effect row through the panel and saves it, then leaves through the menu and
 * destroys the first launch. Next it sets the statics to other values, as a new process would
 * start with none of the saved ones. A second launch must restore the preset, row 6, the effect
 * flag and the played time, and send the row to the engine once a song plays.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsalin.player.AudioStreamManager;
import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import java.util.Arrays;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The effect settings and the played time come back at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class EffectSettingsTest extends EffectJob {

	@Test
	public void settingsComeBackAtTheNextLaunch() {
		ActivityController<MainActivity> first = Host.start(music);
		main = first.get();
		// The first launch writes the default preset 1.
		assertEquals(1, prefs().getInt("CUR_EQ", -1));
		// nothing was plugged at the start, so the effect is off: plug in, then the Dolby logo
		headset(1);
		openDolbyTab();
		tapLogo();
		preset(6);
		// Raises band 6 from gain index 7 to 11, the value the saved row shows.
		dragSlider(6, 4.5f);
		// A tap just right of the MS lane's middle sets surround to 2.
		tap(App.width / 4 + App.img_eq_swich_lane_ms.getWidth() / 8, switchesY());
		// A distinctive played time, so its reload proves it was saved.
		App.free_play_time = 4321;
		// The save button copies the row being edited into custom row 6 once confirmed.
		preset(7);
		confirm();
		int[] custom = Arrays.copyOfRange(App.ge_setting[6], 1, 10);
		assertArrayEquals(new int[] {7, 7, 7, 7, 7, 7, 11, 2, 0}, custom);

		// 退出, then a new process: the statics start over
		((ShadowActivity) Shadow.extract(main)).clickMenuItem(3);
		first.pause().stop().destroy();
		App.dolby_st = 0;
		App.isDolbyEffect = false;
		App.free_play_time = 0;
		// Row 6 is overwritten with other values, so a match after relaunch can only come from
		// saved data.
		System.arraycopy(new int[] {7, 7, 7, 7, 7, 7, 7, 0, 0}, 0, App.ge_setting[6], 1, 9);

		main = Host.start(music).get();
		assertEquals(6, App.dolby_st);
		assertArrayEquals(custom, Arrays.copyOfRange(App.ge_setting[6], 1, 10));
		assertTrue(App.isDolbyEffect);
		assertEquals(4321, App.free_play_time);
		playSong();
		AudioStreamManager engine = PlayController.getCurrentStreamManager();
		assertTrue(engine.SoundEffectIsEnabled());
		assertEquals(6, engine.SoundEffectGetPreset());
		for (int i = 0; i < 7; i++) {
			// Each band reaches the engine as LEVEL of its gain index; band 6's index 11 gives 8.
			assertEquals(LEVEL[custom[i]], engine.SoundEffectGetCustomEQ(i));
		}
		assertEquals(custom[7], engine.SoundEffectGetCustomSurround());
		assertEquals(custom[8], engine.SoundEffectGetCustomBass());
	}
}
