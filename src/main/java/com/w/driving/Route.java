/*
 * Contract for a MapQuest-based route: path points, placemarks, and total distance text.
 */
package com.w.driving;

import com.mapquest.android.maps.GeoPoint;

import java.util.List;

public interface Route {
	List<GeoPoint> getGeoPoints();
	List<Placemark> getPlacemarks();
	String getTotalDistance();
}
