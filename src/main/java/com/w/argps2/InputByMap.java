/*
 * Lets the user pick a place on a map. onCreate loads the layout from layout(), centres the map on
 * startPoint(), and adds MarkOverlay. A tap stores the place in the shared field marked and calls
 * onMarked. OK passes marked to answer. layout, startPoint, onMarked and answer are protected, so
 * subclasses can change the layout, centre, display and reply while keeping the tap handling.
 */
package com.w.argps2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Picks a destination on the map: centred on startPointLat/startPointLon (microdegrees, or " "
 * without a fix) or else the last known fix; a tap marks a place, and OK answers END_POINT_LAT /
 * END_POINT_LON in microdegrees. homeComSetting and myloc mark a place the same way.
 */
public class InputByMap extends MapActivity {
	protected MapView mapView;
	protected GeoPoint marked;
	private TextView pointText;

	/**
	 * An overriding layout still needs MapView01, pointTextView, btn_ok and btn_cancel, since
	 * onCreate looks them up.
	 */
	protected int layout() {
		return R.layout.input_by_map;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		mapView = (MapView) findViewById(R.id.MapView01);
		pointText = (TextView) findViewById(R.id.pointTextView);
		GeoPoint start = startPoint();
		// With no start point, the map keeps its default centre and only the zoom is set.
		if (start != null) mapView.getController().setCenter(start);
		mapView.getController().setZoom(16);
		mapView.getOverlays().add(new MarkOverlay());
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK without a marked place only shows a prompt and leaves the screen open.
				if (marked == null) {
					Toast.makeText(InputByMap.this, getString(R.string.no_target_pos_prompt), Toast.LENGTH_SHORT).show();
				} else {
					answer(marked);
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** The given start point, or else the last known fix; null with neither. */
	protected GeoPoint startPoint() {
		String lat = getIntent().getStringExtra("startPointLat");
		String lon = getIntent().getStringExtra("startPointLon");
		// A blank value such as " " falls through to the last known fix.
		if (lat != null && lon != null && lat.trim().length() > 0 && lon.trim().length() > 0) {
			return new GeoPoint(Integer.parseInt(lat.trim()), Integer.parseInt(lon.trim()));
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The first enabled provider that has a last fix wins, however old that fix is.
		for (String provider : lm.getProviders(true)) {
			Location fix = lm.getLastKnownLocation(provider);
			if (fix != null) return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
		}
		return null;
	}

	protected void onMarked(GeoPoint point) {
		// Example: 25033000, 121564500 shows "25.033,121.5645".
		pointText.setText(point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6);
	}

	protected void answer(GeoPoint point) {
		setResult(RESULT_OK, new Intent()
				.putExtra("END_POINT_LAT", Integer.toString(point.getLatitudeE6()))
				.putExtra("END_POINT_LON", Integer.toString(point.getLongitudeE6())));
		finish();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Marks the tapped place and draws it. */
	private class MarkOverlay extends Overlay {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public boolean onTap(GeoPoint point, MapView view) {
			// Each tap replaces the mark. Returning true consumes the tap.
			marked = point;
			onMarked(point);
			view.invalidate();
			return true;
		}

		@Override
		public void draw(Canvas canvas, MapView view, boolean shadow) {
			if (marked == null) return;
			// The mark is projected again on every draw, so it follows pans and zooms.
			Point p = view.getProjection().toPixels(marked, null);
			paint.setColor(Color.RED);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
