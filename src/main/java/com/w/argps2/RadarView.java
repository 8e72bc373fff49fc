package com.w.argps2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * A radar toward a target point. It hears its own heading (legacy orientation sensor, azimuth in
 * degrees) and position (LocationListener), draws the target as a blip at its bearing relative to
 * the heading, its distance scaled to the radar's range, with a turning sweep while sweeping, and
 * writes the distance into the distance view in km/m or, when not metric, mi/ft.
 */
@SuppressWarnings("deprecation")
public class RadarView extends View implements SensorListener, LocationListener {
	private static final long SWEEP_MILLIS = 2000;
	/**
	 * The smallest range at least the target distance sets the scale. The last, about half the
	 * Earth's circumference, fits any distance.
	 */
	private static final float[] RANGES = {100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 500000, 20040000};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double targetLat, targetLon;
	private boolean haveTarget;
	private Location myLocation;
	private float heading;
	private TextView distanceView;
	private boolean useMetric = true;
	private boolean sweeping;
	private long sweepStart;
	/**
	 * distanceBetween fills [0] with metres and [1] with the initial bearing. toTarget returns
	 * this shared array, so read it before the next call.
	 */
	private final float[] results = new float[2];

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each setter refreshes the distance text at once, but only when a position, a target and a
	 * view are all set.
	 */
	public void setTarget(int latE6, int lonE6) {
		targetLat = latE6 / 1E6;
		targetLon = lonE6 / 1E6;
		haveTarget = true;
		updateDistance();
	}

	public void setDistanceView(TextView view) {
		distanceView = view;
		updateDistance();
	}

	public void setUseMetric(boolean useMetric) {
		this.useMetric = useMetric;
		updateDistance();
	}

	public void startSweep() {
		sweeping = true;
		sweepStart = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stopSweep() {
		sweeping = false;
	}

	/** Distance in metres and bearing in degrees from here to the target, or null without both. */
	private float[] toTarget() {
		if (myLocation == null || !haveTarget) return null;
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), targetLat, targetLon, results);
		return results;
	}

	/** The distance as the driver reads it: km/m, or mi/ft when not metric. */
	static String formatDistance(Context c, float metres, boolean useMetric) {
		if (useMetric) {
			// 1234 m gives "1.2 km". 999.6 m rounds to "1000 m", since the km test runs before
			// rounding.
			return metres >= 1000 ? String.format(Locale.US, "%.1f %s", metres / 1000, c.getString(R.string.argps_km_str))
					: Math.round(metres) + " " + c.getString(R.string.argps_m_str);
		}
		// 0.1 mi is about 161 m. Below that the distance is shown in feet: 100 m gives 328 ft.
		double miles = metres / 1609.344;
		return miles >= 0.1 ? String.format(Locale.US, "%.1f %s", miles, c.getString(R.string.argps_mi_str))
				: Math.round(metres / 0.3048) + " " + c.getString(R.string.argps_ft_str);
	}

	private void updateDistance() {
		float[] t = toTarget();
		if (distanceView != null && t != null) distanceView.setText(formatDistance(getContext(), t[0], useMetric));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 2 px margin keeps the stroke inside the view. A view too small for a radius draws
		// nothing.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 2;
		if (r <= 0) return;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(160, 0, 40, 0));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		canvas.drawCircle(cx, cy, r, paint);
		canvas.drawCircle(cx, cy, r / 2, paint);
		if (sweeping) {
			// The angle runs clockwise from the top, one turn per 2000 ms: at 500 ms it points
			// right. Redrawing every 50 ms keeps it turning until stopSweep.
			double a = Math.toRadians(360.0 * ((SystemClock.uptimeMillis() - sweepStart) % SWEEP_MILLIS) / SWEEP_MILLIS);
			canvas.drawLine(cx, cy, cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), paint);
			postInvalidateDelayed(50);
		}
		float[] t = toTarget();
		if (t != null) {
			float range = RANGES[RANGES.length - 1];
			for (float candidate : RANGES) {
				if (t[0] <= candidate) {
					range = candidate;
					break;
				}
			}
			// Bearing minus heading places the target relative to the way the phone faces: bearing
			// 90 with heading 90 puts the blip straight up.
			double a = Math.toRadians(t[1] - heading);
			// A target at 150 m falls in the 200 m range, so it is drawn at 0.75 r.
			float d = r * t[0] / range;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			// The blip never shrinks below a 4 px radius.
			canvas.drawCircle(cx + (float) (d * Math.sin(a)), cy - (float) (d * Math.cos(a)), Math.max(4, r / 12), paint);
		}
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		if (sensor == SensorManager.SENSOR_ORIENTATION) {
			// values[0] is the azimuth in degrees, the same angle as the bearing from
			// distanceBetween.
			heading = values[0];
			postInvalidate();
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = location;
		updateDistance();
		postInvalidate();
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
}
