/*
 * Preloads a fixed list of raw sound resources into one shared SoundPool and plays them by
 * resource id. loadSounds creates the single instance on its first call, stores the context and
 * loads every sound once, recording each resource id against the pool's sound id. play and stop
 * are static entry points that do nothing until loadSounds has run, and play returns 0 in that
 * case. play also stays silent when the soundEnabled override is off or the sound effects setting
 * is disabled.
 */
package com.meldelix.livepoker.application;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages sound that are reproduced in the PokerApp 
 */
public class SoundManager {
	
	private static final String TAG = "SoundManager";
	
	private static SoundManager instance = null;
	
	private SoundPool soundPool;
	private Map<Integer,Integer> soundIDs;
	/**
	 * Static, so once load has set it, later loadSounds calls never reload, even when they pass a
	 * different context.
	 */
	private static boolean mLoaded;
	private Context mContext;
	private static boolean soundEnabled = true; //used to override application logic when the activity is not shown
	
	public static void loadSounds(Context c) {
		if (instance == null) {
			instance = new SoundManager();
			mLoaded = false;
		}
		
		// The context is replaced on every call and must be set before load, because loadSound
		// reads it for each resource.
		instance.mContext = c;
		if (!mLoaded) {
			instance.load();
		}		
	}
	
	private void load() {
		if (soundIDs == null) {
			soundIDs = new HashMap<Integer, Integer>();
		}
		else {
			soundIDs.clear();
		}
		
		if (soundPool == null) {
			// Allows at most five sounds to play at the same time on the music stream.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
		
		Log.i(TAG, "Loading sounds");

		loadSound(R.raw.betting_wheel_appear);
		loadSound(R.raw.betting_wheel_disappear);
		loadSound(R.raw.betting_wheel_tick);
		loadSound(R.raw.button_click);
		loadSound(R.raw.button_raise_click);
		loadSound(R.raw.card_deal_1);
		loadSound(R.raw.card_deal_2);
		loadSound(R.raw.card_deal_3);
		loadSound(R.raw.card_deal_4);
		loadSound(R.raw.card_deal_5);
		loadSound(R.raw.chat_text_appear);
		loadSound(R.raw.checking_knock);
		loadSound(R.raw.chips_moving_to_winner);
		loadSound(R.raw.chips_on_table);
		loadSound(R.raw.crowd_suspense);
		loadSound(R.raw.crowd_sympathetic);
		loadSound(R.raw.daily_bonus);
		loadSound(R.raw.deal_card);
		loadSound(R.raw.fold_swoosh);
		loadSound(R.raw.player_bing);
		loadSound(R.raw.player_menu_appear);
		loadSound(R.raw.player_menu_disappear);
		loadSound(R.raw.screen_appear);
		loadSound(R.raw.screen_disappear);
		loadSound(R.raw.tick_tock_loop);
		loadSound(R.raw.winner_applause);
		
		Log.i(TAG, "Sounds loaded");
		mLoaded = true;
	}
	
	private void loadSound(int resourceId) {
		Integer soundId = soundPool.load(mContext, resourceId, 1);
		Log.d(TAG, "Loaded sound "  + resourceId + " sound id " + soundId );
		// Keyed by resource id so that playSound can turn the id a caller passes into the pool's
		// own sound id.
		soundIDs.put(resourceId, soundId);
	}
	
	public static int play(Context context, int resourceId) {
		return play(context, resourceId, 0);
	}
	
	// (0 plays once, -1 loops forever)
	public static int play(Context context, int resourceId, int loop) {
		if (soundEnabled && (Settings.getInstance(context)).isSoundFXEnabled() && instance != null) {
			return instance.playSound(context, resourceId, loop);
		}
		// The same 0 comes back whether sound is switched off or loadSounds has not run yet.
		return 0;
	}
	
	static public void stop(int streamId) {
		if (instance != null)
			instance.stopSound(streamId);
	}
	
	private int playSound(Context context, int resourceId, int loop) {
		int retVal = 0;
		
		if (soundIDs != null && soundPool != null) {
			Integer soundId = soundIDs.get(resourceId);
			
			AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			// Left and right volume both take the current music stream volume, with priority 0 and
			// rate 1.0. loop passes straight through, so -1 repeats until stop is called with the
			// returned stream id.
			retVal = soundPool.play(soundId, streamVolumeCurrent, streamVolumeCurrent, 0, loop, 1.0f);
		}
		
		return retVal;
	}
	
	private void stopSound(int streamId) {
		if (soundPool != null)
			soundPool.stop(streamId);
	}
	
	static public void setSoundEnabled(boolean b) {
		Log.d(TAG, "soundEnabled: " + b);
		soundEnabled = b;
	}
	
}
