/*
 * Checks, without the UI, the rules the effect tests rely on. These cover what setAllDolbySettings
 * sends to the engine for a custom row, for a preset, and when unplugged or switched off. They
 * also cover the gain-index-to-level table, that each MS and NB switch position near a stop reads
 * back as that stop, and how SaveData writes defaults, saves, reloads and resets the free-play
 * counter by day.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.zalsalin.player.AudioStreamManager;
import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;
import com.zalsalin.sound.player__lite.SaveData;
import com.zalsalin.sound.player__lite.lib.GraphicsView;
import com.zalsalin.sound.player__lite.lib.Image;

import java.util.Calendar;

import jp.co.welsalor.tdolbymp__lite.ui.DolbySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the effect jobs rest on: what reaches the engine, the switches' positions, SaveData. */
@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {
	/**
	 * A bare activity is all PlayController.init and SaveData need as a context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * init must succeed before getCurrentStreamManager returns the engine.
	 */
	private AudioStreamManager engine() {
		assertTrue(PlayController.init(activity));
		return PlayController.getCurrentStreamManager();
	}

	@Test
	public void setAllDolbySettingsSendsOnlyTheEnableFlagUnlessPluggedAndOn() {
		AudioStreamManager engine = engine();
		// Row layout: index 0 is not read here, 1 to 7 are band gain indices, 8 is surround and 9
		// is bass.
		int[] row7 = {0, 0, 3, 7, 9, 11, 14, 8, 3, 2};
		System.arraycopy(row7, 0, App.ge_setting[7], 0, row7.length);
		App.isPlugged = true;
		App.isDolbyEffect = true;
		// Row 7 goes to the engine as custom preset 6, and each band is sent as LEVEL of its gain
		// index.
		DolbySettingActivity.setAllDolbySettings(7, 7);
		assertTrue(engine.SoundEffectIsEnabled());
		assertEquals(6, engine.SoundEffectGetPreset());
		// For example, row7[2] is 3 and LEVEL[3] is -8, which is band 1's level.
		int[] levels = {-24, -8, 0, 4, 8, 24, 2};
		for (int i = 0; i < 7; i++) {
			assertEquals(levels[i], engine.SoundEffectGetCustomEQ(i));
		}
		assertEquals(3, engine.SoundEffectGetCustomSurround());
		assertEquals(2, engine.SoundEffectGetCustomBass());

		// a preset: no bands, its surround and bass
		DolbySettingActivity.setAllDolbySettings(4, 4);
		assertEquals(4, engine.SoundEffectGetPreset());
		// A preset leaves the bands alone, so band 0 still holds -24 from the custom call above.
		assertEquals(-24, engine.SoundEffectGetCustomEQ(0));
		assertEquals(App.ge_setting[4][8], engine.SoundEffectGetCustomSurround());
		assertEquals(App.ge_setting[4][9], engine.SoundEffectGetCustomBass());

		// unplugged, or the effect off: the enable flag only
		App.isPlugged = false;
		// Unplugged with the effect on, only the enable flag is sent (still true), and preset 4
		// stays.
		DolbySettingActivity.setAllDolbySettings(6, 7);
		assertTrue(engine.SoundEffectIsEnabled());
		assertEquals(4, engine.SoundEffectGetPreset());
		App.isPlugged = true;
		App.isDolbyEffect = false;
		DolbySettingActivity.setAllDolbySettings(6, 7);
		// With the effect off the engine is disabled, but its preset and surround keep their
		// earlier values.
		assertFalse(engine.SoundEffectIsEnabled());
		assertEquals(4, engine.SoundEffectGetPreset());
		assertEquals(App.ge_setting[4][8], engine.SoundEffectGetCustomSurround());
	}

	@Test
	public void gainIndexMapsToLevel() {
		AudioStreamManager engine = engine();
		for (int i = 0; i < EffectJob.LEVEL.length; i++) {
			// Sends every gain index 0 to 14 to band 5 and reads back the level.
			PlayController.setGraphicsEQ(5, i);
			assertEquals(EffectJob.LEVEL[i], engine.SoundEffectGetCustomEQ(5));
		}
	}

	@Test
	public void switchPositionsReadBackAsTheirStops() {
		// A fixed width and a scale of 1 make the switch positions independent of the device.
		App.width = 720;
		App.dm_swidth = 1f;
		Resources r = activity.getResources();
		App.img_eq_swich_lane_ms = Image.createScaledImage(r, R.drawable.eq_swich_lane_ms, App.dm_swidth);
		App.img_eq_swich_lane = Image.createScaledImage(r, R.drawable.eq_swich_lane, App.dm_swidth);
		App.img_eq_switch = Image.createScaledImage(r, R.drawable.eq_switch, App.dm_swidth);
		GraphicsView g = ReflectionHelpers.callConstructor(GraphicsView.class, ClassParameter.from(Context.class, activity));
		for (int stop = 0; stop < 4; stop++) {
			for (int off = -10; off <= 10; off += 10) {
				// Positions 10 pixels either side of each of the four stops must still read as
				// that stop.
				g.mb_vx[0] = GraphicsView.getMSX(stop) + off;
				g.mb_vx[1] = GraphicsView.getNBX(stop) + off;
				assertEquals(stop, g.getMS());
				assertEquals(stop, g.getNB());
			}
		}
	}

	@Test
	public void saveDataInitWritesDefaultsOnceThenLoads() {
		App.dolby_st = 0;
		App.isDolbyEffect = false;
		// With nothing saved, init returns false and writes the defaults: preset 1 with the effect
		// on.
		assertFalse(SaveData.init(activity));
		assertEquals(1, App.dolby_st);
		assertTrue(App.isDolbyEffect);
		SharedPreferences sp = activity.getSharedPreferences(SaveData.SAVE_DATA, Context.MODE_PRIVATE);
		assertEquals(1, sp.getInt("CUR_EQ", -1));
		assertEquals(1, sp.getInt("DOLBY_EFFECT", -1));

		App.dolby_st = 3;
		App.isDolbyEffect = false;
		App.ge_setting[6][1] = 9;
		App.free_play_time = 77;
		// Saves changed values, then scrambles the statics so that only a reload can bring them
		// back.
		assertTrue(SaveData.save());
		App.dolby_st = 0;
		App.isDolbyEffect = true;
		App.ge_setting[6][1] = 7;
		App.free_play_time = 0;
		// Now that data exists, init returns true and overwrites the statics with the saved
		// values.
		assertTrue(SaveData.init(activity));
		assertEquals(3, App.dolby_st);
		assertFalse(App.isDolbyEffect);
		assertEquals(9, App.ge_setting[6][1]);
		assertEquals(77, App.free_play_time);
	}

	@Test
	public void overTheLimitPlaysAgainOnALaterDay() {
		SaveData.init(activity);
		Calendar today = Calendar.getInstance();
		App.free_play_time = App.MAX_FREE_TIME - 1;
		assertTrue(SaveData.isPlayable());

		App.free_play_time = App.MAX_FREE_TIME + 1;
		// Past the limit on the start day, play is refused and the counter keeps its value.
		startOn(today);
		assertFalse(SaveData.isPlayable());
		assertEquals(App.MAX_FREE_TIME + 1, App.free_play_time);

		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A start date one day earlier makes the next check reset the counter to 0 and the start
		// day to today.
		startOn(yesterday);
		assertTrue(SaveData.isPlayable());
		assertEquals(0, App.free_play_time);
		assertEquals(today.get(Calendar.DAY_OF_MONTH), App.start_day);
	}

	private static void startOn(Calendar day) {
		App.start_year = day.get(Calendar.YEAR);
		// Calendar months run from 0, while the stored month runs from 1.
		App.start_month = day.get(Calendar.MONTH) + 1;
		App.start_day = day.get(Calendar.DAY_OF_MONTH);
	}
}
