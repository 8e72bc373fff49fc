/*
 * Shows the position on an offline street graph. onCreate checks that the graph folder exists,
 * then loads the graph in a GHAsyncTask off the UI thread. onPostExecute either reports the error
 * and closes the screen, or stores hopper, applies each enabled provider's last fix, and
 * subscribes to updates. Each fix sets here, recentres the map, and names the closest edge.
 * StreetsOverlay reads hopper and here on every draw. onDestroy stops updates and closes the
 * graph.
 */
package com.w.argps2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.AllEdgesIterator;
import com.graphhopper.routing.util.EdgeFilter;
import com.graphhopper.storage.index.QueryResult;
import com.graphhopper.util.PointList;

import java.io.File;

/**
 * Where the driver is, offline: loads the street graph that the main screen unpacks
 * (Download/ARGPS2/maps/taiwan-gh) with GraphHopper, centres the map on the current fix, draws
 * the streets near it and the position, and names the nearest street from the location index.
 */
public class OSMmyLocOffline extends MapActivity implements LocationListener {
	/**
	 * Metres from the position to an edge's first point.
	 */
	private static final double NEAR_METERS = 2000;
	private GraphHopper hopper;
	private MapView mapView;
	private TextView streetText;
	private GeoPoint here;
	private LocationManager locationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.osm_myloc_offline);
		mapView = (MapView) findViewById(R.id.mapView);
		streetText = (TextView) findViewById(R.id.mapInfo);
		mapView.getController().setZoom(16);
		mapView.getOverlays().add(new StreetsOverlay());
		// Assigned before the graph check, so onDestroy can call removeUpdates even when onCreate
		// finishes early.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final File graph = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ARGPS2/maps/taiwan-gh");
		if (!graph.exists()) {
			logUser(getString(R.string.myloc_na_str));
			finish();
			return;
		}
		new GHAsyncTask<Void, Void, GraphHopper>() {
			@Override
			protected GraphHopper saveDoInBackground(Void... ignore) throws Exception {
				GraphHopper loaded = new GraphHopper().forMobile();
				// load returns false when the folder holds no graph. Throwing sends that case
				// through hasError, the same path as a load exception.
				if (!loaded.load(graph.getAbsolutePath())) throw new IllegalStateException(graph + " holds no graph");
				return loaded;
			}

			@Override
			protected void onPostExecute(GraphHopper loaded) {
				if (hasError()) {
					logUser(getString(R.string.myloc_na_str) + " " + getErrorMessage());
					finish();
					return;
				}
				hopper = loaded;
				// A last fix is applied at once, so the position shows before the first update.
				// Each enabled provider then sends a fix every 1000 ms, and the latest fix from
				// any provider wins.
				for (String provider : locationManager.getProviders(true)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) onLocationChanged(last);
					locationManager.requestLocationUpdates(provider, 1000, 0, OSMmyLocOffline.this);
				}
			}
		}.execute();
	}

	private void logUser(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Drops any fix that arrives while the graph is not loaded.
		if (hopper == null) return;
		here = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.getController().setCenter(here);
		QueryResult nearest = hopper.getLocationIndex().findClosest(location.getLatitude(), location.getLongitude(), EdgeFilter.ALL_EDGES);
		// An invalid result, with no edge found, clears the street text.
		streetText.setText(nearest.isValid() ? nearest.getClosestEdge().getName() : "");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(this);
		// hopper is null when loading failed or has not finished, so only a loaded graph is
		// closed.
		if (hopper != null) hopper.close();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** The graph's streets within NEAR_METERS of the position, and the position itself. */
	private class StreetsOverlay extends Overlay {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas, MapView view, boolean shadow) {
			// Nothing is drawn until both the graph and a first fix exist.
			if (hopper == null || here == null) return;
			double lat = here.getLatitudeE6() / 1E6, lon = here.getLongitudeE6() / 1E6;
			float[] distance = new float[1];
			paint.setStrokeWidth(6);
			paint.setColor(Color.DKGRAY);
			// Every edge of the graph is visited on each draw, so drawing cost grows with the
			// whole graph, not only with the nearby part.
			AllEdgesIterator edges = hopper.getGraphHopperStorage().getAllEdges();
			while (edges.next()) {
				// Mode 3 includes both end nodes as well as the inner points.
				PointList points = edges.fetchWayGeometry(3);
				Location.distanceBetween(lat, lon, points.getLat(0), points.getLon(0), distance);
				// Only the first point is tested, so an edge that starts farther than 2000 m away
				// is skipped even if it passes close.
				if (distance[0] > NEAR_METERS) continue;
				Point from = null;
				for (int i = 0; i < points.getSize(); i++) {
					// Each point is projected to screen pixels and joined to the one before it.
					Point to = view.getProjection().toPixels(new GeoPoint((int) (points.getLat(i) * 1E6), (int) (points.getLon(i) * 1E6)), null);
					if (from != null) canvas.drawLine(from.x, from.y, to.x, to.y, paint);
					from = to;
				}
			}
			// The position is drawn after the streets, so it sits on top.
			Point p = view.getProjection().toPixels(here, null);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
