/*
 * Callbacks through which AudioFocusHelper reports audio focus gain and loss.
 */
package jp.co.welsalor.tdolbymp__lite.ui.lock;

public interface MusicFocusable {
    
     public void onGainedAudioFocus();

     public void onLostAudioFocus(boolean canDuck);
}
