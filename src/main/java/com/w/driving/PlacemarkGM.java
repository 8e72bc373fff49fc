/*
 * Exposes one route step located by a Google Maps GeoPoint, with its maneuver, distance, street
 * and turn details.
 */
package com.w.driving;

import com.google.android.maps.GeoPoint;

public interface PlacemarkGM {
	public GeoPoint getLocation();
	public String getManeuver();
	public int getDistance();
	public String getStreets();
	public String getInstructions();
	public String getHeading();
	public int getTurnType();
	public int getManeuverIndex();
}
