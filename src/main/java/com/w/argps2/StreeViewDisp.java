/*
 * Full-screen, landscape activity that hands the street_view_uri extra to whichever app handles
 * ACTION_VIEW for that URI. It shows its own layout, starts the viewer and stays in the back stack
 * underneath it. When launched without extras it finishes at once.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class StreeViewDisp extends Activity {
	private int s_cnt = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup the window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Setup the screen
		setContentView(R.layout.street_view_disp);
		// getExtras is null only when the launching intent carried no extras at all. In that case
		// the activity finishes instead of starting a viewer.
		Bundle bul_Extra = getIntent().getExtras();
		if (bul_Extra != null) {
			String uri_str = bul_Extra.getString("street_view_uri");
			Uri uri = Uri.parse(uri_str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			s_cnt = 1;
		} else {
			this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
