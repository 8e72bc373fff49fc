/*
 * Shows a splash screen, resets the showedBAD preference to false, starts loading an interstitial
 * ad and schedules a timer that finishes the activity after 5 seconds. When the activity is
 * destroyed, it starts Tabs3. If the taiwan-gh map folder exists under Downloads/ARGPS2/maps, it
 * also shows the interstitial, as long as the ad has finished loading, and stores showedBAD as
 * true in the preSet preferences.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	private InterstitialAd mBAD;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide notification
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen always on
		
		setContentView(R.layout.activity_loading);
		
		SPS = getSharedPreferences("preSet", Context.MODE_PRIVATE);
		// Create a SharedPreferences.Editor.
		SPSEditor = SPS.edit();
		// commit writes synchronously, so the false flag is stored before showBAD can set it back
		// to true.
		SPSEditor.putBoolean("showedBAD", false);
        SPSEditor.commit();
				
        // Create the interstitial.
       mBAD = new InterstitialAd(this);
       mBAD.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
       mBAD.setAdListener(new ToastAdListener(this) {
           @Override
           public void onAdLoaded() {
			  super.onAdLoaded();
           }
           
           @Override
           public void onAdFailedToLoad(int errorCode) {
        	   super.onAdFailedToLoad(errorCode);
           }
       });
       loadBAD(null);
 		//Close this screen after 5 seconds
 	    Timer timer = new Timer(true);
 	    // Timer(true) runs the task on a daemon thread after 5000 ms; its finish call leads to
 	    // onDestroy, which does the hand-off to Tabs3.
 	    timer.schedule(new timerTask(),5000);
	}
	public void loadBAD(View unused) {
	       AdRequest adRequest = new AdRequest.Builder().build();
	       mBAD.loadAd(adRequest);
	}	
	public void showBAD(View unused) {
	       // isLoaded is false while the request is pending or after it failed, so in that case no
	       // ad appears and the flag stays false.
	       if (mBAD.isLoaded()) {
	           mBAD.show();
	           SPSEditor.putBoolean("showedBAD", true);
	           SPSEditor.commit();
	       }     
	}
	/**
	 * Tabs3 is started here, so any path that destroys this activity, including a back press
	 * before the timer fires, opens it.
	 */
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		Intent it = new Intent();
			it.setClass(LoadingActivity.this, Tabs3.class);
			startActivity(it);
	
		String currentArea = "taiwan";		
		File filePath_new3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
         		"/ARGPS2/maps/");
		File file_new3 = new File(filePath_new3, currentArea+"-gh");
		if(file_new3.exists())
			showBAD(null);
	}
	
	public class timerTask extends TimerTask{
		@Override
		public void run() {
			finish();
		}	
	}
}
