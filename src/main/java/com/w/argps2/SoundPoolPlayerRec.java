/*
 * Second SoundPool clip player with the same order of calls: load in the constructor, play, then
 * release. It holds only zh distance callouts from 20 m to 1 km plus the speedcam and dspeedcam
 * clips. Each key is loaded from the very resource it names, so callers pass the id of the clip
 * they want heard.
 */
package com.w.argps2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPoolPlayerRec {
	private SoundPool mShortPlayer= null;
    private HashMap<Integer, Integer> mSounds = new HashMap<Integer, Integer>();
    
    public SoundPoolPlayerRec(Context pContext){
        // setup Soundpool
        this.mShortPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

        // The distances rise in 50 m steps up to 400 m, then in 100 m steps up to 800 m, then 1
        // km. Ids such as zh10m or zh30m are not registered here.
        mSounds.put(R.raw.zh20m, mShortPlayer.load(pContext, R.raw.zh20m, 1));
        mSounds.put(R.raw.zh50m, mShortPlayer.load(pContext, R.raw.zh50m, 1));
        mSounds.put(R.raw.zh100m, mShortPlayer.load(pContext, R.raw.zh100m, 1));
        mSounds.put(R.raw.zh150m, mShortPlayer.load(pContext, R.raw.zh150m, 1));
        mSounds.put(R.raw.zh200m, mShortPlayer.load(pContext, R.raw.zh200m, 1));
        mSounds.put(R.raw.zh250m, mShortPlayer.load(pContext, R.raw.zh250m, 1));
        mSounds.put(R.raw.zh300m, mShortPlayer.load(pContext, R.raw.zh300m, 1));
        mSounds.put(R.raw.zh350m, mShortPlayer.load(pContext, R.raw.zh350m, 1));
        mSounds.put(R.raw.zh400m, mShortPlayer.load(pContext, R.raw.zh400m, 1));
        mSounds.put(R.raw.zh500m, mShortPlayer.load(pContext, R.raw.zh500m, 1));
        mSounds.put(R.raw.zh600m, mShortPlayer.load(pContext, R.raw.zh600m, 1));
        mSounds.put(R.raw.zh700m, mShortPlayer.load(pContext, R.raw.zh700m, 1));
        mSounds.put(R.raw.zh800m, mShortPlayer.load(pContext, R.raw.zh800m, 1));
        mSounds.put(R.raw.zh1km, mShortPlayer.load(pContext, R.raw.zh1km, 1));
        mSounds.put(R.raw.speedcam, mShortPlayer.load(pContext, R.raw.speedcam, 1));
        mSounds.put(R.raw.dspeedcam, mShortPlayer.load(pContext, R.raw.dspeedcam, 1));
    }
	
	public void playShortResource(int piResource) {
        // An id not put in the constructor unboxes null and throws NullPointerException. After
        // release, the null pool throws the same way.
        int iSoundId = mSounds.get(piResource);
        mShortPlayer.play(iSoundId, 0.99f, 0.99f, 0, 0, 1);
    }
	
	public void release(){
        // Cleanup
        this.mShortPlayer.release();
        this.mShortPlayer = null;
    }
}
