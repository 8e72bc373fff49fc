/*
 * Holds a route as three mutable properties: the MapQuest GeoPoints along the way, its placemarks
 * and a total distance as text. Setters fill them and the Route getters return the same
 * references, which stay null until set.
 */
package com.w.driving.impl;

import com.mapquest.android.maps.GeoPoint;
import com.w.driving.Placemark;
import com.w.driving.Route;

import java.util.List;

/**
 * Route filled in by the directions parsers.
 */
public class RouteImpl implements Route {
	private List<GeoPoint> geoPoints;
	private List<Placemark> placemarks;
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
	public List<Placemark> getPlacemarks() {
		return placemarks;
	}

	public void setPlacemarks(List<Placemark> placemarks) {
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
