package com.w.driving;

import com.google.android.maps.GeoPoint;

/**
 * Same as DrivingDirections over Google Maps GeoPoints and RouteGM. Callers start a request
 * with driveTo, which keeps the mode and the listener; the implementation's task hands its result
 * back through onDirectionsAvailable or onDirectionsNotAvailable.
 */
public abstract class DrivingDirectionsGM {
	public enum Mode { DRIVING, WALKING }

	public interface IDirectionsListener {
		void onDirectionsAvailable(RouteGM route, Mode mode);
		void onDirectionsNotAvailable();
	}

	private Mode mode;
	private IDirectionsListener listener;

	/**
	 * Mode and listener are stored before the request starts, so a result delivered during
	 * startDrivingTo already finds them. Each call replaces them, so only the latest listener is
	 * told.
	 */
	public void driveTo(GeoPoint startPoint, GeoPoint endPoint, Mode mode, String avoidHighway, String avoidToll, String lan, String routeType, IDirectionsListener listener) {
		this.mode = mode;
		this.listener = listener;
		startDrivingTo(startPoint, endPoint, mode, avoidHighway, avoidToll, lan, routeType, listener);
	}

	public abstract void startDrivingTo(GeoPoint startPoint, GeoPoint endPoint, Mode mode, String avoidHighway, String avoidToll, String lan, String routeType, IDirectionsListener listener);

	/**
	 * Called before any driveTo, this and onDirectionsNotAvailable throw NullPointerException,
	 * since listener is still null.
	 */
	protected void onDirectionsAvailable(RouteGM route) {
		listener.onDirectionsAvailable(route, mode);
	}

	protected void onDirectionsNotAvailable() {
		listener.onDirectionsNotAvailable();
	}
}
