/*
 * Minimal SoundPool player holding just two welcome clips, zh_wellcom and jp_wellcom, each keyed
 * by its own resource id. Tabs3 creates it in onCreate, plays zh_wellcom from a background thread
 * and releases it in onDestroy.
 */
package com.w.argps2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerTab3 {
	private SoundPool mShortPlayer= null;
    private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();
    
    public SoundPoolPlayerTab3(Context pContext){
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        
        mSounds.put(R.raw.zh_wellcom, mShortPlayer.load(pContext, R.raw.zh_wellcom, 1));
        mSounds.put(R.raw.jp_wellcom, mShortPlayer.load(pContext, R.raw.jp_wellcom, 1));
    }
	
	public void playShortResource(int piResource) {
        // Any id other than the two welcome clips throws NullPointerException on unboxing.
        int iSoundId = mSounds.get(piResource);
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }
	
	public void release(){
        // Cleanup
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }
}
