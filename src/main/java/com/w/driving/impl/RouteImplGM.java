/*
 * Holds a route as three mutable properties: the Google Maps GeoPoints along the way, its
 * PlacemarkGM entries and a total distance as text. Setters fill them and the RouteGM getters
 * return the same references, which stay null until set.
 */
package com.w.driving.impl;

import com.google.android.maps.GeoPoint;
import com.w.driving.PlacemarkGM;
import com.w.driving.RouteGM;

import java.util.List;

/**
 * RouteGM filled in by the GM directions parsers.
 */
public class RouteImplGM implements RouteGM {
	private List<GeoPoint> geoPoints;
	private List<PlacemarkGM> placemarks;
	/**
	 * Kept as a string, so any unit or formatting comes from whoever calls setTotalDistance.
	 */
	private String totalDistance;

	@Override
	public List<GeoPoint> getGeoPoints() {
		return geoPoints;
	}

	public void setGeoPoints(List<GeoPoint> geoPoints) {
		this.geoPoints = geoPoints;
	}

	@Override
	public List<PlacemarkGM> getPlacemarks() {
		return placemarks;
	}

	public void setPlacemarks(List<PlacemarkGM> placemarks) {
		this.placemarks = placemarks;
	}

	@Override
	public String getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}
}
