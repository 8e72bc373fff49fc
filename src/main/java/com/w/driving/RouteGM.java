/*
 * Contract for a Google Maps route: path points, placemarks, and total distance text.
 */
package com.w.driving;

import com.google.android.maps.GeoPoint;

import java.util.List;

public interface RouteGM {
	List<GeoPoint> getGeoPoints();
	List<PlacemarkGM> getPlacemarks();
	String getTotalDistance();
}
