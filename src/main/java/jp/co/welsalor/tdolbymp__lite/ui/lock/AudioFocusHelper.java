/*
 * Wraps the system AudioManager to request and give up music-stream audio focus, and turns
 * focus-change callbacks into calls on a MusicFocusable. A gain reports gained focus, and a
 * duckable transient loss reports a loss with canDuck true. A plain transient or permanent loss
 * reports a loss with canDuck false.
 */
package jp.co.welsalor.tdolbymp__lite.ui.lock;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAM;
    private MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }
    
    /**
     * Both methods return true only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
        mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any other focus code, such as a transient gain, falls through and changes nothing.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
                
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
    
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocusable.onLostAudioFocus(false);
                break;
            
        }
    }
}
