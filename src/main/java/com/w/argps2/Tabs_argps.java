/*
 * Activity with no layout of its own whose onCreate only starts AROMS2, leaving this activity open
 * beneath it.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Tabs_argps extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent().setClass(this, AROMS2.class);
		startActivity(intent);
	}
}
