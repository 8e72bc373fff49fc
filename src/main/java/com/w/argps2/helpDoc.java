/*
 * Activity that only inflates the ophelp layout as its whole content when created.
 */
package com.w.argps2;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Help tab of Tabs3.
 */
public class helpDoc extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ophelp);
	}
}
