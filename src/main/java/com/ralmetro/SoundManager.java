/*
 * Plays short sound effects through a SoundPool and a background theme through a MediaPlayer, all
 * held in static fields. initSounds must run first: it creates the pool, the index map and the
 * audio manager. addSound and loadSounds then fill the map. playSound and stopSound look sounds up
 * by index, and cleanup releases the pool. getInstance lazily creates a singleton, but every other
 * method is static and does not use it. Most methods catch any exception and print it to standard
 * error; getInstance, PlayTheme and StopTheme do not.
 */
package com.ralmetro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    /**
     * Created on the first getInstance call and reset to null by cleanup.
     */
    private static SoundManager _instance;
    private static Context mContext;
    
    private static AudioManager  mAudioManager;
	// SoundPool //
	    private static SoundPool mSoundPool;
	    /**
	     * Maps a caller-chosen index to the sound ID that SoundPool.load returns.
	     */
	    private static HashMap<Integer, Integer> mSoundPoolMap;
	// Background music //
	    private static MediaPlayer mp;
	    // for playing theme or not
	    private static boolean isPlayingTheme;
	    
    private SoundManager(){}
 
    public static synchronized SoundManager getInstance(){
        if(_instance == null){
            _instance = new SoundManager();
        }
        return _instance;
    }
    
    public static void initSounds(Context theContext) {
    	try {
    		mContext = theContext;
        // At most four sounds can play at once, all on the music stream.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    public static void addSound(int Index,int SoundID)
    {
    	try {
    		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    public static void loadSounds() {
    	try {
    		// Fixed indices 2 to 6 are used for the game's sounds; a later put with the same index
    		// replaces the earlier entry.
    		mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.axe_reveal, 1));
    		mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.congratulations, 1));
    		mSoundPoolMap.put(4, mSoundPool.load(mContext, R.raw.hint, 1));
    		mSoundPoolMap.put(5, mSoundPool.load(mContext, R.raw.button_press, 1));
    		mSoundPoolMap.put(6, mSoundPool.load(mContext, R.raw.key_in_lock, 1));
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    public static void playSound(int index) {
    	// Plays once (loop 0) at normal rate 1.0.
    	playSound(index, 0, 1.0f);
    }
    public static void playSound(int index, float speed) {
    	playSound(index, 0, speed);
    }

    public static void playSound(int index,int loop, float speed) {
    	try {
    		if ((mAudioManager == null) || (mSoundPool == null) || (mSoundPoolMap == null)) {
    			System.err.println("Error: Unable to play sound as audio manager or sound pool not initialised");
    			return;
    		}
    		// Volume is the current music volume as a fraction of its maximum, for example 7 of 15
    		// gives about 0.47, used for both channels.
    		float streamVolume = (float)mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    		// An index missing from the map makes get return null; unboxing it throws a
    		// NullPointerException, which the catch below prints.
    		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, loop, speed);
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
    }
     
    public static void stopSound(int index){
    	try {
    		if ((mAudioManager == null) || (mSoundPool == null) || (mSoundPoolMap == null)) {
    			System.err.println("Error: Unable to stop sound as audio manager or sound pool not initialised");
    			return;
    		}
    		mSoundPool.stop(mSoundPoolMap.get(index));
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
        
    }

    public static void cleanup() {
    	try {
    		// After this, mSoundPool is null, so playSound and stopSound return early. If cleanup
    		// is called twice, release throws at once and the later steps are skipped.
    		mSoundPool.release();
    		mSoundPool = null;
    		mSoundPoolMap.clear();
    		mAudioManager.unloadSoundEffects();
    		_instance = null;
    	} catch (Exception e) {
    		System.err.println("Error: " + e.getMessage());
    		e.printStackTrace();
    	}
    			
    }
 // Background Music //
    public static void PlayTheme(Context c)
    {
    	// Each call stops and releases the player held in mp, then creates a new one.
    	StopTheme();
    	// The theme is created fresh on each call because StopTheme above has released any earlier
    	// player.
    	mp =MediaPlayer.create(c, R.raw.ralmetro_theme);
    		mp.start();
    		isPlayingTheme =true;
    }
    
    public static void StopTheme()
    {
    	// The flag makes stop and release run only for a player that PlayTheme started, and only
    	// once.
    	if(isPlayingTheme)
    	{
    		mp.stop();
    		mp.release();
    		isPlayingTheme =false;
    	}
    }
}
