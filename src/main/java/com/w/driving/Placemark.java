package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

/**
 * A route step at a MapQuest GeoPoint.
 */
public interface Placemark {
	public GeoPoint getLocation();
	public String getManeuver();
	public int getDistance();
	public String getStreets();
	public String getInstructions();
	public String getHeading();
	public int getTurnType();
	public int getManeuverIndex();
}
