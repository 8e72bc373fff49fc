/*
 * Keeps a single parked-car record in the private preferences file "park_pos": latitude and
 * longitude in microdegrees, a floor/area/slot note and a country code. park overwrites the
 * record, unPark deletes it, and the getters read it back with defaults when keys are absent.
 */
package com.w.argps2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.maps.GeoPoint;

public class Parking {
	private static final String PREFS_NAME="park_pos";
	private static final String LAT="lat";
	private static final String LNG="lng";
	private static final String FAS="fas";
	private static final String PCC="pcc";
	private final SharedPreferences settings;
	/**
	 * One editor is made in the constructor and reused by every park and unPark call; each call
	 * ends with commit, which writes the changes synchronously.
	 */
	private final SharedPreferences.Editor editor;

	public Parking(Context context) {
		settings= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor= settings.edit();
	}
	/** Parking a Car*/
	public final void park(int latitude, int longitude, String floorAreaSlot, String parkCountryCode) {
		park(new GeoPoint(latitude, longitude),floorAreaSlot,parkCountryCode);
	}
	
	/** Parking a Car */
	public final void park(GeoPoint p, String fasStr, String pccStr) {
		editor.putInt(LAT, p.getLatitudeE6());
		editor.putInt(LNG, p.getLongitudeE6());
		editor.putString(FAS, fasStr);
		editor.putString(PCC, pccStr);		
		editor.commit();
	}
	
	/** UnPark a Car */
	public final void unPark() {
		editor.remove(LAT);
		editor.remove(LNG);
		editor.remove(FAS);
		editor.remove(PCC);		
		editor.commit();
	}

	/** if parked ? */
	public final boolean isParked() {
		// Only the coordinates are checked, so a stored (-1,-1) point still counts as parked.
		return settings.contains(LAT) && settings.contains(LNG);
	}
	
	/** Get location of the parking */
	public final GeoPoint getLocation() {
		// Returns (-1,-1) when nothing is stored, so isParked is the way to tell a missing record
		// from a stored one.
		int lat = settings.getInt(LAT, -1);
		int lng = settings.getInt(LNG, -1);
		return new GeoPoint(lat, lng);
	}
	
	/** Get the floor/area /slot id of the parking */
	public final String getFloorAreaSlot() {
		return settings.getString(FAS, " ");
	}
	
	/** Get the country/region code of the parking */
	public final String getParkCountryCode() {
		return settings.getString(PCC, " ");
	}
	
}
