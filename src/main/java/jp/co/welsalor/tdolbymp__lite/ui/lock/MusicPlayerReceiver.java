/*
 * Turns media-button broadcasts into service start requests. Anything other than
 * ACTION_MEDIA_BUTTON carrying a key-down KeyEvent is dropped. The key code then picks one of five
 * MusicPlayerService actions, and the service is started with an Intent that holds only that
 * action string.
 */
package jp.co.welsalor.tdolbymp__lite.ui.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media buttons: each key-down starts MusicPlayerService with the action for that key; other keys
 * and key-ups are ignored.
 */
public class MusicPlayerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Only the down half of each press passes, so one press starts the service once rather
		// than twice.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) return;

		String action;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		// The headset's single button toggles, like the play/pause key.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			action = MusicPlayerService.ACTION_PLAYPAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = MusicPlayerService.ACTION_PLAY;
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = MusicPlayerService.ACTION_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = MusicPlayerService.ACTION_SKIP;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = MusicPlayerService.ACTION_REWIND;
			break;
		default:
			return;
		}
		// The Intent names no class, so it reaches the service only by matching the action.
		context.startService(new Intent(action));
	}
}
