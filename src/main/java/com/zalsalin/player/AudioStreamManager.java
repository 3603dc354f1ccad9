package com.zalsalin.player;

public class AudioStreamManager
{                                                            
	public AudioStreamManager ()
	{
	}
	
	protected void finalize() throws Throwable
	{
		Deinit();
	}

	static {
		System.loadLibrary("JNILayer");
	}
	
		 /** 
		 * Initializes AudioStreamManager
		 * 
		 * \param	none
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
		public boolean Init()
		{
	 		return JNILayerInit();
	 	}

		/**
		 * Deinitializes AudioStreamManager
		 * 
		 * \param	none
		 *
		 * \retval  none
		 *
		 */
		public void Deinit(){
			JNILayerDeinit();
		}
		
		/**
		 * Converts mime type string to MIME enum number
		 * 
		 * \param	mime	Mime type string
		 *
		 * \retval	MIME enum number
		 * 
		 */
	    public int ConvertMIMEType(String mime)
	    {
	        String mimeName = mime.toLowerCase();
	      
	        int mimeType = 0;

	        if (mimeName.endsWith("aac")) {
	            mimeType = 0;
	        } else if(mimeName.endsWith("wav")){
	            mimeType = 1;   
	        } else if(mimeName.endsWith("flac") || mimeName.endsWith("wma")) {
	            mimeType = 2;
	        }
	        
	        return mimeType;
	    }
		 
		/**
		 * Plays an Audio file via AudioStreamManager.
		 * 
		 * \param	descriptor		File descriptor of the file being played.
		 * \param	offset			File descriptor offset
		 * \param	length			Length of file descriptor
		 * \param	audioFormat	Audio format (wav, wma etc)
		 * \param	pause			If true: pause the audio track after starting.
		 * 							   false: playing when player is finished initialized.
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
		public native boolean PlayAudio(int descriptor, long offset, long length, int audioFormat, boolean pause);
		/**
		 * Toggles between pause and resume via AudioStreamManager.
		 * 
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
		public native boolean PauseResumePlayback();
		/**
		 * Resume a paused track via AudioStreamManager.
		 * 
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
		public native boolean ResumePlayback();
		/**
		 * Pause the Audio.
		 * 
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
		public native boolean PausePlayback();
		/**
		 * Retrieves duration of track.
		 * 
		 *
		 * \retval	Duration length
		 *
		 */
	 	public native float GetAudioDuration();
	 	
		/**
		 * Retrieves the remaining duration of track.
		 * 
		 *
		 * \retval	Remaing duration length
		 *
		 */
	    public native float GetAudioRemainingDuration();
	    
		/**
		 * Retrieves position of track.
		 * 
		 *
		 * \retval	Playing position
		 *
		 */
	    public native float GetAudioPosition();
	    /**
		 * Set position of playing track.
		 * 
		 * \param	position	Position to set to.
		 *
		 * \retval	true: Success
		 * 		 	false: Failed
		 *
		 */
	    public native boolean SetAudioPosition(float position);
	    
	    /**
		 * Get playblack state.
		 * 
		 * \param	none
		 *
		 * \retval	Playback state code
		 *
		 */
	    public native int GetPlaybackState();
	    
		//---------------------------------------------------------------
		// Sound FX setting
		//---------------------------------------------------------------
		public native boolean SoundEffectIsEnabled();
	 	public native void SoundEffectSetEnable(boolean enable);
		public native void SoundEffectSetPreset(int preset);
		public native int SoundEffectGetPreset();
		public native void SoundEffectSetCustomEQ(int bandIndex, int level);
	 	public native int SoundEffectGetCustomEQ(int bandIndex);
	 	public native void SoundEffectSetCustomSurround(int level);
	 	public native int SoundEffectGetCustomSurround();
	 	public native void SoundEffectSetCustomBass(int level);
	 	public native int SoundEffectGetCustomBass();
	 	
	//---------------------------------------------------------------
	// JNI Interface
	//---------------------------------------------------------------
	private native boolean JNILayerInit();
	private native void JNILayerDeinit();
}
