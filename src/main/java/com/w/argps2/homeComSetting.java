package com.w.argps2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.maps.GeoPoint;

/**
 * Sets home or company on the map, as InputByMap picks a place. The extra fun says which: "home"
 * or "com" store it and answer the point like InputByMap; "fix" lets the driver choose (rbHome /
 * rbCom) and answers nothing. The point goes into the preSet prefs, homePos or comPos, as
 * "lat,lon" in degrees.
 */
public class homeComSetting extends InputByMap {
	private String fun;

	@Override
	protected int layout() {
		return R.layout.home_com_setting;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fun = getIntent().getStringExtra("fun");
		// Only "fix" shows the two radio buttons. For "home", "com" or a missing extra they are
		// gone, and a null fun saves as home.
		int shown = "fix".equals(fun) ? View.VISIBLE : View.GONE;
		findViewById(R.id.rbHome).setVisibility(shown);
		findViewById(R.id.rbCom).setVisibility(shown);
	}

	@Override
	protected void answer(GeoPoint point) {
		// In "fix" mode, anything but a checked rbCom means home, so with neither button checked
		// homePos is written.
		boolean company = "com".equals(fun) || ("fix".equals(fun) && ((RadioButton) findViewById(R.id.rbCom)).isChecked());
		// Example: latitudeE6 25033000 is stored as "25.033", because the double prints without
		// trailing zeros.
		getSharedPreferences("preSet", Context.MODE_PRIVATE).edit()
				.putString(company ? "comPos" : "homePos", point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6)
				.commit();
		// "fix" answers nothing: finishing here skips InputByMap's answer.
		if ("fix".equals(fun)) {
			finish();
		} else {
			super.answer(point);
		}
	}
}
