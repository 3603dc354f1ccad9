/*
 * Takes the now-playing effect button through headset states. After each step it checks
 * App.isDolbyEffect, the saved DOLBY_EFFECT preference, the button's selected state and what the
 * playback engine reports. The first launch happens with nothing plugged, so the effect starts off
 * and a warning dialog is already showing.
 */
package jp.co.welsalor.tdolbymp__lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.ImageButton;

import com.zalsalin.player.AudioStreamManager;
import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import jp.co.welsalor.tdolbymp__lite.host.Host;
import jp.co.welsalor.tdolbymp__lite.ui.MusicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The now-playing Dolby button needs headphones, then turns the effect on and off. */
@RunWith(RobolectricTestRunner.class)
public class DolbyButtonTest extends EffectJob {

	@Test
	public void dolbyButtonNeedsHeadphonesAndDrivesTheEngine() {
		// nothing plugged at the start: the app's receiver turns the effect off, saves and warns
		main = Host.start(music).get();
		String warning = main.getString(R.string.error_msg01_earphone);
		assertEquals(warning, dialogMessage());
		// 0 is the saved "off" value; -1 would mean nothing was written.
		assertEquals(0, prefs().getInt("DOLBY_EFFECT", -1));
		confirm();
		MusicListActivity songs = playSong();
		ImageButton dolby = (ImageButton) songs.findViewById(R.id.btn_dolby_nowplaying);
		assertFalse(dolby.isSelected());
		assertFalse(PlayController.getCurrentStreamManager().SoundEffectIsEnabled());
		dolby.performClick();
		// Lets the click handler run and raise its dialog before it is read.
		Host.pump(50);
		assertEquals(warning, dialogMessage());
		assertFalse(App.isDolbyEffect);
		confirm();

		headset(1);
		dolby.performClick();
		assertTrue(App.isDolbyEffect);
		assertEquals(1, prefs().getInt("DOLBY_EFFECT", -1));
		assertTrue(dolby.isSelected());
		// The balanced drawable is the one shown when the effect is on.
		assertEquals(R.drawable.selector_dolby_balanced, PlaybackTest.imageRes(dolby));
		AudioStreamManager engine = PlayController.getCurrentStreamManager();
		assertTrue(engine.SoundEffectIsEnabled());
		assertEquals(App.dolby_st, engine.SoundEffectGetPreset());
		// Columns 8 and 9 of a ge_setting row hold surround and bass, and row 1 is the row in use
		// here.
		assertEquals(App.ge_setting[1][8], engine.SoundEffectGetCustomSurround());
		assertEquals(App.ge_setting[1][9], engine.SoundEffectGetCustomBass());

		// unplugged while on: off, saved, warned, paused
		headset(0);
		assertFalse(App.isDolbyEffect);
		assertEquals(0, prefs().getInt("DOLBY_EFFECT", -1));
		assertFalse(dolby.isSelected());
		assertFalse(engine.SoundEffectIsEnabled());
		assertEquals(warning, dialogMessage());
		// State 2 is the paused state after unplugging, where playSong required 3 while playing.
		assertEquals(2, engine.GetPlaybackState());

		// A Bluetooth A2DP connection counts as plugged, so the button turns the effect on again
		// with no wired headset.
		broadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
		dolby.performClick();
		assertTrue(App.isDolbyEffect);
		assertTrue(engine.SoundEffectIsEnabled());
	}
}
