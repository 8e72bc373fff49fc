/*
 * Shows a short splash layout, then after 4 seconds a daemon timer starts videoRec and finishes
 * this activity.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivityVideoRec extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading_short);
		
		//Open the video recorder after 4 seconds
	    Timer timer = new Timer(true);
	    // The delay is in milliseconds, and run executes on the timer's background thread rather
	    // than the UI thread.
	    timer.schedule(new timerTask(),4000);
	}
	
	
	public class timerTask extends TimerTask{
		@Override
		public void run() {
			Intent it = new Intent();
			it.setClass(LoadingActivityVideoRec.this, videoRec.class);
			startActivity(it);
			cancel(); 
			finish();
		}	
	}
}
