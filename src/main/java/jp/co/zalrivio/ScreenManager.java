/*
 * Tracks in-app navigation as a stack of screens, each holding the ViewFlipper child it showed,
 * and drives the flipper or the activity's tabs as screens are pushed and popped. setScreen resets
 * the stack to a single root entry. pushScreen slides forward and records the new child. popScreen
 * slides back to the recorded child, or switches tab when DOLBY is left or returned to. pushScreen
 * also collapses repeated NOWPLAYING and DOLBY pairs, so switching between them does not grow the
 * stack.
 */
package jp.co.zalrivio;

import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.zalsalin.sound.player__lite.App;

import java.util.Stack;

import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;

public class ScreenManager {
	
	public Animation in_right;  
	public Animation in_left;  
	public Animation out_right;  
	public Animation out_left;
	
	public enum Screen {
	    ARTIST, ALBUM, MUSIC, NOWPLAYING, DOLBY, PLAYLIST
	}
	
	
	public boolean back_from_dolby;
	
	private Stack<ScreenDetail> stack = new Stack<ScreenDetail>();
	
	
	class ScreenDetail {
		int layout_id  = -1;
		
		Screen screen_id;
		
		ScreenDetail(Screen id) {
			screen_id = id;
		}
		
		ScreenDetail(Screen id, int layout_id) {
			screen_id = id;
			this.layout_id = layout_id;
		}
	}
	
	public void pushScreen(Screen screen_id, ViewFlipper flipper){
		ScreenDetail to_detail = new ScreenDetail(screen_id);
		
		// Example: pushing NOWPLAYING onto [ALBUM, NOWPLAYING, DOLBY] drops the lower NOWPLAYING,
		// which gives [ALBUM, DOLBY, NOWPLAYING].
		if(getCurrentScreenID() == Screen.DOLBY
				&& to_detail.screen_id == Screen.NOWPLAYING
				&& stack.size() >= 2
				&& stack.get(stack.size()-2).screen_id == Screen.NOWPLAYING)
		{
			stack.remove(stack.size()-2);
		}
		
		// Example: pushing DOLBY onto [ALBUM, DOLBY, NOWPLAYING] removes the top two entries, and
		// the push below then gives [ALBUM, DOLBY].
		if(getCurrentScreenID() == Screen.NOWPLAYING
				&& to_detail.screen_id == Screen.DOLBY
				&& stack.size() >= 2
				&& stack.get(stack.size()-2).screen_id == Screen.DOLBY)
		{
			stack.remove(stack.size()-1);
			stack.remove(stack.size()-1);
		}
		
		
		stack.push(to_detail);
		if(flipper != null) {
			flipper.setInAnimation(in_right);
			flipper.setOutAnimation(out_left);
			
			flipper.showNext();
			
			to_detail.layout_id = flipper.getDisplayedChild();
		}
	}
	
	public void popScreen(ViewFlipper flipper){
		if (stack.size() > 0 && !stack.isEmpty())
		{
			ScreenDetail detail = stack.pop();
			
			
			if(detail.screen_id == Screen.DOLBY) {
				App.isPrevious = true;
				Screen to_id = App.screen_manager.getRootTabID();
				
				String screen_str = getScreenString(to_id);
	    		MainActivity.tabHost.setCurrentTabByTag(screen_str); 
			}
			else if(stack.lastElement().screen_id == Screen.DOLBY) {
				App.isPrevious = true;
				
				String screen_str = getScreenString(Screen.DOLBY);
	    		MainActivity.tabHost.setCurrentTabByTag(screen_str); 
			}
			else {
				int layout_id = stack.lastElement().layout_id;
				
				if (flipper != null) {
					flipper.setInAnimation(in_left);
					flipper.setOutAnimation(out_right);
					
					// A layout_id of -1 means the entry was pushed without a flipper, so the
					// flipper can only step back one child.
					if(layout_id == -1) {
						flipper.showPrevious();
					} else {
						flipper.setDisplayedChild(layout_id);
					}
				}
			}
		}
	}
	
	public int getCurrentScreenLayoutID() {
		return stack.lastElement().layout_id;
	}
	
	public void setScreen(Screen screen_id)
	{
		clearStack();
		stack.push(new ScreenDetail(screen_id, 0));
	}
	
	public void setScreen(Screen screen_id, ViewFlipper flipper)
	{
		clearStack();
		stack.push(new ScreenDetail(screen_id, flipper.getDisplayedChild()));
	}
	
	public void clearStack(){
		stack.clear();
	}
	
	public Screen getRootTabID() {
		return stack.get(0).screen_id;
	}
	
	public Screen getCurrentScreenID() {
		return (stack.size() <= 0 ? null : stack.lastElement().screen_id);
	}
	
	public boolean isScreenRoot()
	{
		if(stack.size() <= 1){
			return true;
		} else {
			return false;
		}
	}
	
	public static String getScreenString(Screen id) {
		return String.valueOf(id);
	}
	
	public static Screen toScreenID(String screen_str) {
		
		for(int i=0;i<Screen.values().length;i++)
		{
			Screen screen = Screen.values()[i];
			
			if(getScreenString(screen).equalsIgnoreCase(screen_str)) {
				return screen;
			}
		}
		
		return null;
	}
	
}
