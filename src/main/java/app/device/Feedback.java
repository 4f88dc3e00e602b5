/*
 * Plays a short beep, vibrates, and plays a camera shutter sound on request. getInstance builds
 * one shared instance and afterwards only replaces its flags and context. The two MediaPlayer
 * fields are static, so they outlive instances and are set up only once. The beep player is
 * prepared in the constructor and rewound after each play by SeekToStartListener, while the
 * shutter player is created on first use.
 */
package app.device;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.telvinex.kfwtapp.R;

import java.io.IOException;

/**
 * 听个响, 震个动
 */
public final class Feedback {

	public boolean vibrateEnabled;
	public boolean beepEnabled;
	public static MediaPlayer beepPlayer;
	public static MediaPlayer shutterPlayer;
	public Context context;
	
	public final SeekToStartListener completionListener = new SeekToStartListener();
	
	public static Feedback instance;

	/**
	 * Vibration needs the context for the system service; 200L is the duration in milliseconds.
	 */
	public void beepAndVibrate()    {

    	if (beepEnabled && beepPlayer != null  ) {
	    	beepPlayer.start();
    	}
    	if (vibrateEnabled) {
    		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    		vibrator.vibrate(200L);
    	}
    }
	
	/**
	 * The beep player is built only in the constructor, so if the first call passes play_sound
	 * false, beepPlayer stays null and later calls with true still give no beep.
	 */
	public static Feedback getInstance(boolean play_sound, boolean vibrate, Context context) {
		if (instance==null){
			instance = new  Feedback(play_sound, vibrate, context);
		}else {
			instance.beepEnabled = play_sound;
			instance.vibrateEnabled = vibrate;
			instance.context = context;
		}
		return instance;
	}

    public Feedback(boolean play_sound, boolean vibrate, Context context) {
    	beepEnabled = play_sound;
    	vibrateEnabled = vibrate;
    	this.context = context;
        if (beepEnabled && beepPlayer == null) {
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
              
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
	            beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
	            file.close();
	            beepPlayer.setVolume(0.10f, 0.10f);
	            beepPlayer.prepare();
            } catch (IOException e) {
            	// On an IOException the player is released and nulled, so beepAndVibrate skips the
            	// beep.
            	beepPlayer.release();
            	beepPlayer = null;
            }
        }
    }
    
    public static final class SeekToStartListener implements  MediaPlayer.OnCompletionListener {
    	public SeekToStartListener() {}
		@Override
		public final void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
    }

    /* 拍照声音 */
	public void playShutter() {
    	if (shutterPlayer==null){
	        // MediaPlayer.create returns null when this system sound file is missing; then no sound
	        // plays.
	        shutterPlayer = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
	        if (shutterPlayer != null) {
	            shutterPlayer.start();
	        }
		} else {
			shutterPlayer.start();
		}
	} 

}
