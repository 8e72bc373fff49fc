/*
 * Plays short prerecorded voice prompts through one SoundPool that the constructor fills up front.
 * The constructor loads each raw clip and files the sample id that SoundPool hands back under a
 * lookup resource id. playShortResource turns a caller's resource id into that sample id and plays
 * it once, and release frees the pool. Many lookup keys have a zh prefix while the clip actually
 * loaded is the jp resource with the same suffix, so callers pass the zh ids and hear the jp
 * clips. Calls must follow the order construct, play, release, and the object cannot be reused
 * after release.
 */
package com.w.argps2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerJP {
	/**
	 * The object owns this pool from the constructor until release sets the field to null, and
	 * every play goes through it.
	 */
	private SoundPool mShortPlayer= null;
    /**
     * Map from resource id to the SoundPool sample id returned by load; every key
     * must be put in the constructor before it can be played.
     */
    private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();
    
    /**
     * The pool lets up to 4 clips sound at once on the music stream. load returns a sample id
     * right away while decoding continues in the background, so a play issued right after
     * construction may be silent until that clip has loaded.
     */
    public SoundPoolPlayerJP(Context pContext){
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        
        // Example: playShortResource(R.raw.zh5m) finds this entry and plays the sample decoded
        // from R.raw.jp5m, not the zh5m clip.
        mSounds.put(R.raw.zh5m, mShortPlayer.load(pContext, R.raw.jp5m, 1));
        mSounds.put(R.raw.zh10m, mShortPlayer.load(pContext, R.raw.jp10m, 1));
        mSounds.put(R.raw.zh20m, mShortPlayer.load(pContext, R.raw.jp20m, 1));
        mSounds.put(R.raw.zh30m, mShortPlayer.load(pContext, R.raw.jp30m, 1));
        mSounds.put(R.raw.zh40m, mShortPlayer.load(pContext, R.raw.jp40m, 1));
        mSounds.put(R.raw.zh50m, mShortPlayer.load(pContext, R.raw.jp50m, 1));
        mSounds.put(R.raw.zh60m, mShortPlayer.load(pContext, R.raw.jp60m, 1));
        mSounds.put(R.raw.zh80m, mShortPlayer.load(pContext, R.raw.jp80m, 1));
        mSounds.put(R.raw.zh100m, mShortPlayer.load(pContext, R.raw.jp100m, 1));
        mSounds.put(R.raw.zh130m, mShortPlayer.load(pContext, R.raw.jp130m, 1));
        mSounds.put(R.raw.zh150m, mShortPlayer.load(pContext, R.raw.jp150m, 1));
        mSounds.put(R.raw.zh180m, mShortPlayer.load(pContext, R.raw.jp180m, 1));
        mSounds.put(R.raw.zh200m, mShortPlayer.load(pContext, R.raw.jp200m, 1));
        mSounds.put(R.raw.zh230m, mShortPlayer.load(pContext, R.raw.jp230m, 1));
        mSounds.put(R.raw.zh250m, mShortPlayer.load(pContext, R.raw.jp250m, 1));
        mSounds.put(R.raw.zh280m, mShortPlayer.load(pContext, R.raw.jp280m, 1));
        mSounds.put(R.raw.zh300m, mShortPlayer.load(pContext, R.raw.jp300m, 1));
        mSounds.put(R.raw.zh330m, mShortPlayer.load(pContext, R.raw.jp330m, 1));
        mSounds.put(R.raw.zh350m, mShortPlayer.load(pContext, R.raw.jp350m, 1));
        mSounds.put(R.raw.zh380m, mShortPlayer.load(pContext, R.raw.jp380m, 1));
        mSounds.put(R.raw.zh400m, mShortPlayer.load(pContext, R.raw.jp400m, 1));
        // The distance keys stop at 400 m and then jump to 1 km and 2 km, so an id such as zh500m
        // has no entry in this map.
        mSounds.put(R.raw.zh1km, mShortPlayer.load(pContext, R.raw.jp1km, 1));
        mSounds.put(R.raw.zh2km, mShortPlayer.load(pContext, R.raw.jp2km, 1));
        // blank_wav is both key and clip, and so are the jp-only entries below, such as
        // jp_access_path, which have no zh key.
        mSounds.put(R.raw.blank_wav, mShortPlayer.load(pContext, R.raw.blank_wav, 1));
        mSounds.put(R.raw.jp_access_path, mShortPlayer.load(pContext, R.raw.jp_access_path, 1));
        mSounds.put(R.raw.zh_arrive, mShortPlayer.load(pContext, R.raw.jp_arrive, 1));
        mSounds.put(R.raw.zh_arrive_s, mShortPlayer.load(pContext, R.raw.jp_arrive_s, 1));
        mSounds.put(R.raw.zh_con_fwd, mShortPlayer.load(pContext, R.raw.jp_con_fwd, 1));
        mSounds.put(R.raw.zh_con_onto, mShortPlayer.load(pContext, R.raw.jp_con_onto, 1));
        mSounds.put(R.raw.jp_cross_road, mShortPlayer.load(pContext, R.raw.jp_cross_road, 1));
        mSounds.put(R.raw.jp_crosswalk, mShortPlayer.load(pContext, R.raw.jp_crosswalk, 1));
        mSounds.put(R.raw.jp_down_hallway_stairs, mShortPlayer.load(pContext, R.raw.jp_down_hallway_stairs, 1));
        mSounds.put(R.raw.jp_down_hallway, mShortPlayer.load(pContext, R.raw.jp_down_hallway, 1));
        mSounds.put(R.raw.jp_down_pedestrian_stairs, mShortPlayer.load(pContext, R.raw.jp_down_pedestrian_stairs, 1));
        mSounds.put(R.raw.jp_down_stairs, mShortPlayer.load(pContext, R.raw.jp_down_stairs, 1));
        mSounds.put(R.raw.zh_exit_left, mShortPlayer.load(pContext, R.raw.jp_exit_left, 1));
        mSounds.put(R.raw.zh_exit_right, mShortPlayer.load(pContext, R.raw.jp_exit_right, 1));
        mSounds.put(R.raw.zh_exit, mShortPlayer.load(pContext, R.raw.jp_exit, 1));
        mSounds.put(R.raw.zh_ferry, mShortPlayer.load(pContext, R.raw.jp_ferry, 1));
        mSounds.put(R.raw.zh_keep_left, mShortPlayer.load(pContext, R.raw.jp_keep_left, 1));
        mSounds.put(R.raw.zh_keep_right, mShortPlayer.load(pContext, R.raw.jp_keep_right, 1));
        mSounds.put(R.raw.zh_left, mShortPlayer.load(pContext, R.raw.jp_left, 1));
        mSounds.put(R.raw.zh_merge, mShortPlayer.load(pContext, R.raw.jp_merge, 1));
        mSounds.put(R.raw.zh_ramp_left, mShortPlayer.load(pContext, R.raw.jp_ramp_left, 1));
        mSounds.put(R.raw.zh_ramp_right, mShortPlayer.load(pContext, R.raw.jp_ramp_right, 1));
        mSounds.put(R.raw.zh_ramp, mShortPlayer.load(pContext, R.raw.jp_ramp, 1));
        mSounds.put(R.raw.zh_right, mShortPlayer.load(pContext, R.raw.jp_right, 1));
        mSounds.put(R.raw.zh_reroute, mShortPlayer.load(pContext, R.raw.jp_reroute, 1));
        mSounds.put(R.raw.zh_sharp_left, mShortPlayer.load(pContext, R.raw.jp_sharp_left, 1));
        mSounds.put(R.raw.zh_sharp_right, mShortPlayer.load(pContext, R.raw.jp_sharp_right, 1));
        mSounds.put(R.raw.zh_slight_left, mShortPlayer.load(pContext, R.raw.jp_slight_left, 1));
        mSounds.put(R.raw.zh_slight_right, mShortPlayer.load(pContext, R.raw.jp_slight_right, 1));
        mSounds.put(R.raw.jp_station_platform, mShortPlayer.load(pContext, R.raw.jp_station_platform, 1));
        mSounds.put(R.raw.zh_t_circle, mShortPlayer.load(pContext, R.raw.jp_t_circle, 1));
        mSounds.put(R.raw.zh_u_turn, mShortPlayer.load(pContext, R.raw.jp_u_turn, 1));
        mSounds.put(R.raw.jp_up_hallway_stairs, mShortPlayer.load(pContext, R.raw.jp_up_hallway_stairs, 1));
        mSounds.put(R.raw.jp_up_hallway, mShortPlayer.load(pContext, R.raw.jp_up_hallway, 1));
        mSounds.put(R.raw.jp_up_pedestrian_stairs, mShortPlayer.load(pContext, R.raw.jp_up_pedestrian_stairs, 1));
        mSounds.put(R.raw.jp_up_stairs, mShortPlayer.load(pContext, R.raw.jp_up_stairs, 1));
    }
	
	public void playShortResource(int piResource) {
        // Unboxing the map value throws NullPointerException when piResource is not a key. Callers
        // must pass the key id, for example zh5m, and not the jp resource that was loaded under
        // it.
        int iSoundId = mSounds.get(piResource);
        // Plays the sample once (loop 0) at normal rate 1 and priority 0, with volume 0.99 on both
        // channels. When four streams are already busy, SoundPool stops a lower-priority one to
        // make room.
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }
	
	/**
	 * After this the field is null, so a later playShortResource or a second release throws
	 * NullPointerException.
	 */
	public void release(){
        // Cleanup
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }
}
