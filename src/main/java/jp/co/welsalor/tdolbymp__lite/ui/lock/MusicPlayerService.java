/*
 * Runs playback commands that arrive as intents through startService, such as play, pause, skip,
 * rewind, resume, prepare and release, and passes them on to NowPlaying. It tracks its own State
 * and AudioFocus alongside the shared App fields isPlaying, lastPlayedItem and the artwork
 * bitmaps. Playback is mirrored on a lock-screen RemoteControlClient and on an ongoing foreground
 * notification, and the notification buttons send intents back to this service. A background
 * thread stops the service once it has been Stopped for ten minutes since the last relaxResources
 * call.
 */
package jp.co.welsalor.tdolbymp__lite.ui.lock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalsalin.player.PlayController;
import com.zalsalin.sound.player__lite.App;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.welsalor.tdolbymp__lite.ui.MainActivity;
import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;

public class MusicPlayerService extends Service implements OnCompletionListener, OnErrorListener, MusicFocusable {
	static final String TAG = "MusicService";
	
    /**
     * Sent by sendPlayerState, and only while App.isPlayingActivity is set.
     */
    public static final String ACTION_STATE_CHANGED = App.PACKAGE_NAME+".ACTION_STATE_CHANGED";

	/**
	 * Each action is matched by onStartCommand; ACTION_RESUME's string ends in _RESUME_STATE, so
	 * senders must use the constant, not a name built from it.
	 */
	public static final String ACTION_PLAYPAUSE = App.PACKAGE_NAME+".ACTION_PLAYPAUSE";
	public static final String ACTION_PLAY = App.PACKAGE_NAME+".ACTION_PLAY";
	public static final String ACTION_PAUSE = App.PACKAGE_NAME+".ACTION_PAUSE";
	public static final String ACTION_SKIP = App.PACKAGE_NAME+".ACTION_SKIP";
	public static final String ACTION_REWIND = App.PACKAGE_NAME+".ACTION_REWIND";
	public static final String ACTION_STOP = App.PACKAGE_NAME+".ACTION_STOP";
	public static final String ACTION_REQUEST_STATE = App.PACKAGE_NAME+".ACTION_REQUEST_STATE";
	public static final String ACTION_RESUME = App.PACKAGE_NAME+".ACTION_RESUME_STATE";
	public static final String ACTION_PREPARE = App.PACKAGE_NAME+".ACTION_PREPARE";
	public static final String ACTION_RELEASE = App.PACKAGE_NAME+".ACTION_RELEASE";

	/**
	 * Stopped is the initial value and is set again only by onError and release; only in Stopped
	 * does the self-stop countdown apply.
	 */
	enum State {
        Stopped,// 停止する：一時停止になった時間から10分経つと
        Playing,// 演奏中
        Paused  // 演奏を一時停止した
    };
    
    /**
     * Set to Focused by tryToGetAudioFocus or onGainedAudioFocus, and lowered by giveUpAudioFocus
     * or onLostAudioFocus.
     */
    enum AudioFocus {
        NoFocusNoDuck,    // 他のアプリケーションが音楽を演奏中のため、音量も抑えない 
        NoFocusCanDuck,   // 他のアプリケーションが音楽の演奏が必要のため、音量を抑える 
        Focused           // 本アプリケーションが音楽を演奏中 
    };

	private ComponentName mMediaButtonReceiverComponent; // MediaButton持つReceiverクラスのComponent名
	private AudioManager mAudioManager;	// 他のアプリケションの音楽と同期
	/**
	 * Stays null below FROYO, so focus requests and releases do nothing there and mAudioFocus
	 * stays NoFocusNoDuck.
	 */
	private AudioFocusHelper mAudioFocusHelper = null;
    private State mState = State.Stopped;	// 現在ミュージックプレーヤーの状態 
    boolean mStartPlayingAfterRetrieve = false;
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    public static final float DUCK_VOLUME = 0.1f;

    /**
     * Each startForeground call uses this id, so reposting replaces the one notification instead
     * of adding another.
     */
    final int NOTIFICATION_ID = 2;
    /**
     * Created on the first setRemoteControl call; a non-null value means the client and
     * media-button receiver are registered, and onDestroy unregisters both.
     */
    private RemoteControlClient mRemoteControlClient = null;

    /**
     * Built by setUpAsForeground; until then setNotificationPlayPauseIcon does nothing.
     */
    private Notification mNotification = null;

	private int mIndex;

	/**
	 * Start of the idle countdown, moved forward by each relaxResources call.
	 */
	private long mRelaxTime = System.currentTimeMillis();

	// 再生中・一時停止中でなく、最後の操作から10分経ったらサービスを停止する
	private Thread mSelfStopThread =  new Thread() {
		@Override
		public void run() {
			
			// Polls once a minute; e.g. release at time T sets Stopped and mRelaxTime=T, so the
			// check at T+600000 ms or the first later one fails and the service stops.
			while(true) {
				boolean is_working = false;
				if (mState == MusicPlayerService.State.Playing || mState == MusicPlayerService.State.Paused ) {
					is_working = true;
				}else {
					// 10*60*1000 = 600000 ms, the ten-minute idle limit.
					if (mRelaxTime+10*60*1000 > System.currentTimeMillis() ) is_working = true;
				} 

				if (is_working) {
					// An interrupt is ignored and the loop keeps polling.
					try { Thread.sleep(60*1000);}catch (InterruptedException ie) {}
					continue;
				} 
				// stopSelf leads to onDestroy, and break ends the thread.
				stopSelf();
				break;
			}
		}
	};
    
    @Override
    public void onCreate() {
    	try {
	        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	        }
	        
	        mMediaButtonReceiverComponent = new ComponentName(this, MusicPlayerReceiver.class);
			// The thread is started here, once per service instance.
			mSelfStopThread.start();
    	} catch (Exception e) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	final String action = intent.getAction();
    	
			Log.d("LK", "MusicPlayerService#onStartCommand:"+action+" mState="+mState+" isPlaying="+App.isPlaying);
			// Any action not listed here is ignored, but the service still returns
			// START_NOT_STICKY.
			if (action.equals(ACTION_PLAYPAUSE)) {
				processTogglePlaybackRequest();
			} else if (action.equals(ACTION_PLAY)) {
				processPlayRequest();
			} else if (action.equals(ACTION_PAUSE)) {
				processPauseRequest();
			} else if (action.equals(ACTION_SKIP)) {
				processSkipRequest();
			} else if (action.equals(ACTION_REWIND)) {
				processRewindRequest();
			} else if (action.equals(ACTION_REQUEST_STATE)) {
				sendPlayerState();
			} else if (action.equals(ACTION_RESUME)) {
				processResumeRequest();
			} else if (action.equals(ACTION_PREPARE) ) {
				// PREPARE is skipped without a track because setUpAsForeground and setMetaData
				// read fields of App.lastPlayedItem.
				if (App.lastPlayedItem != null ) {
					tryToGetAudioFocus();
					setRemoteControl();
					// The ticker text is shown only when playback is already running.
					setUpAsForeground(App.isPlaying);
					setNotificationPlayPauseIcon();
				}
			} else if(action.equals(ACTION_RELEASE)) {
				release();
			}
        return START_NOT_STICKY;
    }

    // 一時停止ステータス、演奏ステータスの切り替え
    private void processTogglePlaybackRequest() {
        // The toggle is decided by App.isPlaying, not by mState.
        if (!App.isPlaying ) {
            processPlayRequest();
        } else {
            processPauseRequest();
        }
    }

    private void processPlayRequest() {
    	Log.d("LK", "processPlayRequest:"+mState);

    	// Playback goes ahead whether or not the focus request is granted.
    	tryToGetAudioFocus();
        if (mState == State.Stopped) {
            Log.i("LK","Playmusic at first time!");
        } else {
            State state = State.Paused;

        }
        NowPlaying.onPlay(null);
        mState = State.Playing;

        // setUpAsForeground must come before setNotificationPlayPauseIcon, which needs
        // mNotification to exist.
        setRemoteControl();
        setUpAsForeground(true);
        setNotificationPlayPauseIcon();
        
    	// Forces PLAYING even if setRemoteControl chose PAUSED from an App.isPlaying value that
    	// was not yet updated.
    	if (mRemoteControlClient != null)
	    	mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
    }

    private void processResumeRequest() {
    	// Resume changes neither audio focus nor the remote control client; it only sets Playing
    	// and the notification icon.
    	NowPlaying.onResume(null);
        mState = State.Playing;
        
        setNotificationPlayPauseIcon();
        
        Log.i("LK","processPlayRequest play");
    }
    
    // 一時停止するか、すでに停止になったら
    private void processPauseRequest() {
    	Log.d("LK", "processPauseRequest:"+mState);
    	// Does nothing to playback unless App.isPlaying is set, but the lock-screen state below is
    	// set to PAUSED in every case.
    	if (App.isPlaying ) {
    		// Stores the current position in NowPlaying.bk_seek_time before NowPlaying.onPause
    		// runs.
    		NowPlaying.bk_seek_time = PlayController.getCurrentTime();
    		mState = State.Paused;
    		NowPlaying.onPause(null);		// 一時停止すると
    		// Restarts the idle clock; the service still stays alive while Paused, because the
    		// thread only counts down in Stopped.
    		relaxResources(false);
    		// Runs after mState becomes Paused, so the broadcast carries "Paused".
    		sendPlayerState();
    		setNotificationPlayPauseIcon();
    	}

    	if (mRemoteControlClient != null) {
	    	mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
    	}
    }

	// 前の曲に戻る
    private void processRewindRequest() {
        // Ignored when Stopped; the state broadcast goes out before NowPlaying.onBack, so it
        // describes the track from before the change.
        if (mState == State.Playing || mState == State.Paused) {
            sendPlayerState();
            NowPlaying.onBack();		// 演奏中か一時停止中なら
        }
    }

	// 次の曲に進む
    private void processSkipRequest() {
        // Both branches advance the track, so skip works in every state, and lock-screen metadata
        // is refreshed afterwards.
        if (mState == State.Playing || mState == State.Paused) {
            NowPlaying.onForward();
        } else if (mState == State.Stopped) {
            NowPlaying.onForward();
        }
    	setMetaData();
    }

    /**
     *  最後に操作された時刻を記録する。自動停止スレッドはこの時刻を基準にサービスを停止する。
     */
    private void relaxResources(boolean releaseMediaPlayer) {
    	// Only the timestamp is updated; the thread reads it to decide when the service stops.
    	mRelaxTime = System.currentTimeMillis();
    }

    private void giveUpAudioFocus() {
        // mAudioFocus is lowered only when the abandon request is granted.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper
                != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    private void tryToGetAudioFocus() {
        // Skips the request when focus is already held.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * The first call registers the media-button receiver and creates the client, whose
     * PendingIntent broadcasts ACTION_MEDIA_BUTTON to MusicPlayerReceiver. Later calls only
     * refresh the state, flags and metadata. Any exception is printed and swallowed.
     */
    public void setRemoteControl() {
    	Log.d(TAG, "MusicPlayerService#setRemoteControl");
    	
        relaxResources(false);
        try {
	        if (mRemoteControlClient == null) {
	        	// The media-button receiver is registered before the client is built, as
	        	// RemoteControlClient requires.
	        	mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);
	        	
	        	Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
	            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
	            // create the remote control client
	            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
	            
	        	mAudioManager.registerRemoteControlClient(mRemoteControlClient);
	        }
	
	        // update the remote controls
	        if ( !App.isPlaying ) {
	        	mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
	        	Log.d("LK", "MusicPlayerService# set RemoteContorl PAUSE");
	        } else {
	        	mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	        	Log.d("LK", "MusicPlayerService# set RemoteContorl PLAY");
	        }
	        // These flags enable the play/pause, previous, rewind, next and stop keys on the lock
	        // screen.
	        mRemoteControlClient.setTransportControlFlags(
	                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
	                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
	                RemoteControlClient.FLAG_KEY_MEDIA_REWIND |
	                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
	                RemoteControlClient.FLAG_KEY_MEDIA_STOP);
	        setMetaData();
	        Log.d("LK", "setRemoteControl ed");
        } catch(Exception e) {e.printStackTrace(); } 
    }
    
    private void setMetaData() {
        // Update the remote controls
        
        if ( mRemoteControlClient != null ) { 
            // editMetadata(true) starts from empty metadata; App.lastPlayedItem must be non-null
            // here.
            mRemoteControlClient.editMetadata(true)
            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, App.lastPlayedItem.name_artist)
            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, App.lastPlayedItem.name_album)
            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, App.lastPlayedItem.title)
            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, App.lastPlayedItem.durattion)
            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, App.current_image)
            .apply();

            Log.d("LK", "MusicPlayerService#setMetaData(): update RemoteController data, isPlaying="+App.isPlaying);
        }else {
        	Log.e("LK", "MusicPlayerService#setMetaData(): called before RemoteController set");
		}
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Refreshes the lock-screen state and metadata when a track ends.
        setRemoteControl();
    }

    /**
     * Configures service as a foreground service. A foreground service is a
     * service that's doing something the user is actively aware of (such as
     * playing music), and must appear to the user as a notification. That's why
     * we create the notification here.
     */
    void setUpAsForeground(boolean isTickerView) 
    {	

    	// Requires App.lastPlayedItem to be non-null.
    	String tickerText = App.lastPlayedItem.title+" - "+App.lastPlayedItem.name_artist;

		PendingIntent pi;
		// Tapping the notification body opens MainActivity.
		pi = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
		
        // Create the notification
	    	final RemoteViews views = new RemoteViews(getPackageName(), R.layout.remote_control);
			
	   		NotificationCompat.Builder builder =
	   		        new NotificationCompat.Builder(getApplicationContext())
	   		        .setContentIntent(pi)
	   		        .setContent(views)
	   		        .setSmallIcon(R.drawable.notif_icon)
	   		        .setAutoCancel(false)
	   		        .setOngoing(true);
	   		if (isTickerView) builder.setTicker(tickerText); 
	   		mNotification = builder.getNotification();
	
	        final Intent rewindIntent = new Intent(MusicPlayerService.ACTION_REWIND);
	        // Each button's PendingIntent restarts this service with the action that
	        // onStartCommand maps to rewind, toggle or skip.
	        final PendingIntent piRewind = PendingIntent.getService(this, R.id.prev, rewindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.prev, piRewind); 
	
	        final Intent playPauseIntent = new Intent(MusicPlayerService.ACTION_PLAYPAUSE); 
	        final PendingIntent piPlayPause = PendingIntent.getService(this, R.id.playpause, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.playpause, piPlayPause);
	
	        final Intent skipIntent = new Intent(MusicPlayerService.ACTION_SKIP);
	        final PendingIntent piSkip= PendingIntent.getService(this, R.id.next, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.next, piSkip);
	
	        mNotification.contentView.setImageViewBitmap(R.id.notif_artwork,  App.current_image_notif);
	        mNotification.contentView.setTextViewText(R.id.notif_title, App.lastPlayedItem.title);
	        mNotification.contentView.setTextViewText(R.id.notif_artist, App.lastPlayedItem.name_artist);
	        mNotification.contentView.setTextViewText(R.id.notif_album, App.lastPlayedItem.name_album);
		
	        // Posts the ongoing notification and makes the service run in the foreground.
	        startForeground(NOTIFICATION_ID, mNotification);
    }

    
    /**
     * Called when an error has occurred during an asynchronous operation
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; Stopped lets the idle thread end the service after ten minutes.
        mState = State.Stopped;
        relaxResources(true);
        stopForeground(true);
        giveUpAudioFocus();
        return true;
    }
    
	
	public void setNotificationPlayPauseIcon() {
        if(mNotification != null )  {
        	int resId;
        	if ( App.isPlaying ) {
        		resId = R.drawable.notif_pause;
        	} else  {
        		resId = R.drawable.notif_play;
        	}
        	// The icon shows pause while App.isPlaying is set, otherwise play.
        	mNotification.contentView.setImageViewResource(R.id.playpause, resId);
        	// Reposting through startForeground makes the icon change visible.
        	startForeground(NOTIFICATION_ID, mNotification);
        	Log.d("LK", "setNotificationPlayPauseIcon()");
        }
	}

	@Override
	public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
        // A duckable loss maps to NoFocusCanDuck, and any other loss maps to NoFocusNoDuck.
        mAudioFocus = canDuck  ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
	}
	
	private void sendPlayerState() {
		if (App.isPlayingActivity ) {
			final Intent intent = new Intent(ACTION_STATE_CHANGED);
			// With no track, the broadcast goes out with no extras at all, not even "state".
			if (App.lastPlayedItem != null) {
				intent.putExtra("artist", App.lastPlayedItem.name_artist);
				intent.putExtra("album", App.lastPlayedItem.name_album);
				intent.putExtra("title", App.lastPlayedItem.title);
				intent.putExtra("state", mState.toString());
			}
			sendBroadcast(intent);

		}
	}

	/**
	 * Stops playback state, drops focus and removes the notification, but leaves the remote
	 * control client registered; exceptions are ignored.
	 */
	public void release() {
		Log.d("LK", "MusicPlayerService: release st");
		try{
			mState = State.Stopped;
			// Starts the ten-minute countdown, after which the thread calls stopSelf.
			relaxResources(true);
			giveUpAudioFocus();
	        stopForeground(true);
		} catch(Exception e) {
			
		}
		Log.d("LK", "MusicPlayerService: release ed");
	}

	@Override
	public void onDestroy() {
		release();
		// Unregistering happens only if setRemoteControl ever created the client.
		if (mRemoteControlClient != null) {
			mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
			mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
		}
	}
	

}
