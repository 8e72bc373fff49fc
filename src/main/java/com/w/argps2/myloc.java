package com.w.argps2;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.util.List;

/**
 * Shows the current position on the map; the driver marks a place as InputByMap does, and OK answers
 * targetLat / targetLon (microdegrees) and targetAddr, the Geocoder's address of the place ("" when
 * there is none).
 */
public class myloc extends InputByMap {
	private String address = "";
	Geocoder geocoder;

	@Override
	protected int layout() {
		return R.layout.myloc;
	}

	@Override
	protected void onMarked(GeoPoint point) {
		super.onMarked(point);
		// Cleared first so that a failed or empty lookup shows and answers "", not the previous
		// place's address.
		address = "";
		try {
			// Created on the first mark and reused for later ones.
			if (geocoder == null) geocoder = new Geocoder(this);
			List<Address> found = geocoder.getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
				address = found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// Any exception from the lookup leaves the address empty; the mark itself stays.
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.addressText)).setText(address);
	}

	@Override
	protected void answer(GeoPoint point) {
		// Coordinates go out as decimal strings of microdegrees, e.g. "25033000", not as ints or
		// degrees.
		setResult(RESULT_OK, new Intent()
				.putExtra("targetLat", Integer.toString(point.getLatitudeE6()))
				.putExtra("targetLon", Integer.toString(point.getLongitudeE6()))
				.putExtra("targetAddr", address));
		finish();
	}
}
