package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

/**
 * A route step at a MapQuest GeoPoint; getStrees is named as it stands.
 */
public interface Placemark {
	public GeoPoint getLocation();
	public String getManeuver();
	public int getDistance();
	public String getStrees();
	public String getInstructions();
	public String getHeading();
	public int getTurnType();
	public int getManeuverIndexes();
}
