/*
 * Guides a trip along a fetched route. onCreate reads the intent extras and prefs, shows or hides
 * the views for the screen mode, starts speech, and asks for location updates. Each fix recentres
 * the map and feeds the radar. The first fix that has an end point also requests the route, once.
 * The route comes back to onDirectionsAvailable, which stores it, fills the step list and sets
 * nextStep. From then on every fix redraws the route and runs guide, which moves nextStep forward.
 * The radar's sensor and sweep run only between onResume and onPause, and the surface callbacks
 * open and release the camera.
 */
package com.w.argps2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.mapquest.android.maps.GeoPoint;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import com.w.driving.MyOverlay;
import com.w.driving.Placemark;
import com.w.driving.Route;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The navigator. From the first fix it asks for the route to endPointLat/endPointLong
 * (microdegrees), draws it, lists its steps, and on each fix shows the next step and its distance,
 * speaking it under the speechDist pref as often as speechFreq says, until the arrival. screenMode
 * V shows the camera and the map, F the camera with the next step's arrow, FM the map alone; with
 * navSystem "R" a radar toward the end point stands in place of the camera. The park button
 * answers parkTXT = "park_ok".
 */
@SuppressWarnings("deprecation")
public class AROMS2 extends MapActivity implements LocationListener, DrivingDirections.IDirectionsListener,
		TextToSpeech.OnInitListener, SurfaceHolder.Callback {
	/** Within this many metres a step counts as reached. */
	private static final float REACHED_METERS = 30;

	/**
	 * The "preSet" preferences, read at create time and again on each fix, so pref changes reach
	 * the voice rules without a restart.
	 */
	private SharedPreferences SPS;
	private GeoPoint endPoint, curPoint;
	private DrivingDirections.Mode mode;
	private String voiceCmdLan, locLan;
	/**
	 * asked turns true just before the route request and is never reset, so the route is requested
	 * at most once per activity, even when it fails.
	 */
	private boolean useMetric, asked;
	private Route route;
	/**
	 * nextStep indexes the route's placemarks. spokenTimes counts how often that step has been
	 * spoken and goes back to 0 on each new step or new route.
	 */
	private int nextStep, spokenTimes;
	private TextToSpeech mTts;
	private LocationManager mLocationManager;
	private SensorManager mSensorManager;
	private Camera mCamera;
	private MapView mapView;
	private MyOverlay routeOverlay;
	private RadarView mRadar;
	private ListView stepList;
	private ImageView nextArrow;
	private TextView nextCommand, nextDistant, routeBarDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routemap);
		Intent intent = getIntent();
		SPS = getSharedPreferences("preSet", Context.MODE_PRIVATE);
		// Any navMode other than "WALKING", including a missing one, gives DRIVING.
		mode = "WALKING".equals(intent.getStringExtra("navMode")) ? DrivingDirections.Mode.WALKING : DrivingDirections.Mode.DRIVING;
		voiceCmdLan = intent.getStringExtra("voiceCmdLan");
		locLan = intent.getStringExtra("locLan") == null ? "" : intent.getStringExtra("locLan");
		String countryCode = intent.getStringExtra("countryCode");
		// Only "US" and "GB" switch to miles and feet; a missing country code stays metric.
		useMetric = !("US".equals(countryCode) || "GB".equals(countryCode));
		String lat = intent.getStringExtra("endPointLat"), lon = intent.getStringExtra("endPointLong");
		// A missing or blank extra leaves endPoint null, so no route is ever requested. A
		// non-blank value that is not an integer throws NumberFormatException.
		if (lat != null && lon != null && lat.trim().length() > 0 && lon.trim().length() > 0) {
			endPoint = new GeoPoint(Integer.parseInt(lat.trim()), Integer.parseInt(lon.trim()));
		}

		mapView = (MapView) findViewById(R.id.MapView01);
		mapView.getController().setZoom(17);
		mRadar = (RadarView) findViewById(R.id.radar);
		mRadar.setUseMetric(useMetric);
		if (endPoint != null) mRadar.setTarget(endPoint.getLatitudeE6(), endPoint.getLongitudeE6());
		stepList = (ListView) findViewById(R.id.ListView01);
		nextArrow = (ImageView) findViewById(R.id.nextbg);
		nextCommand = (TextView) findViewById(R.id.nextCommand);
		nextDistant = (TextView) findViewById(R.id.nextDistant);
		routeBarDistance = (TextView) findViewById(R.id.route_bar_distance);
		if (endPoint == null) nextCommand.setText(intent.getStringExtra("target_name"));

		String screenMode = intent.getStringExtra("screenMode");
		// Example: screenMode "F" with navSystem "R" shows the camera layout with the radar in it
		// and no preview, hides the map, and shows the arrow. "FM" hides the whole camera layout
		// and shows only the map. Any other screenMode, including null, works like "V".
		boolean radar = "R".equals(SPS.getString("navSystem", ""));
		boolean camera = !"FM".equals(screenMode);
		findViewById(R.id.mSurfaceViewLayout).setVisibility(camera ? View.VISIBLE : View.GONE);
		// The camera is opened from the surface callbacks, so a hidden preview surface means the
		// camera is never opened.
		findViewById(R.id.mSurfaceView).setVisibility(camera && !radar ? View.VISIBLE : View.GONE);
		mRadar.setVisibility(camera && radar ? View.VISIBLE : View.GONE);
		mapView.setVisibility("F".equals(screenMode) ? View.GONE : View.VISIBLE);
		nextArrow.setVisibility("F".equals(screenMode) ? View.VISIBLE : View.GONE);
		((SurfaceView) findViewById(R.id.mSurfaceView)).getHolder().addCallback(this);

		findViewById(R.id.dirlist_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stepList.setVisibility(stepList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.bpark).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("parkTXT", "park_ok"));
				finish();
			}
		});
		findViewById(R.id.exit_map_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mTts = new TextToSpeech(this, this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Only enabled providers are tried first. If none is enabled, the best provider of all is
		// used. Updates come every 1000 ms with no minimum distance.
		String provider = mLocationManager.getBestProvider(criteria, true);
		mLocationManager.requestLocationUpdates(provider != null ? provider : mLocationManager.getBestProvider(criteria, false), 1000, 0, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation events go straight to the radar, so its heading freezes while the activity
		// is paused.
		mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		mRadar.startSweep();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(mRadar);
		mRadar.stopSweep();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mLocationManager.removeUpdates(this);
		mTts.shutdown();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Degrees become truncated microdegrees, e.g. 25.0330009 becomes 25033000.
		curPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.getController().setCenter(curPoint);
		mRadar.onLocationChanged(location);
		if (endPoint != null && !asked) {
			asked = true;
			// The reply arrives in onDirectionsAvailable or onDirectionsNotAvailable. The pref
			// defaults are "N", "N" and "F".
			DrivingDirectionsFactory.createDrivingDirections().driveTo(curPoint, endPoint, mode,
					SPS.getString("avoidHighway", "N"), SPS.getString("avoidToll", "N"), locLan,
					SPS.getString("routeType", "F"), this);
		}
		// Until a route arrives, fixes only move the map and the radar.
		if (route != null) {
			showRoute();
			guide(location);
		}
	}

	/** Puts the route on the map with the position mark at the latest fix. */
	private void showRoute() {
		// Drops the previous overlay so the map holds one route layer; the new one puts the
		// position mark at curPoint.
		mapView.getOverlays().remove(routeOverlay);
		routeOverlay = new MyOverlay(route, mode, this, curPoint, false);
		mapView.getOverlays().add(routeOverlay);
		mapView.invalidate();
	}

	@Override
	public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {
		this.route = route;
		// Guidance starts at placemark 1. With a single placemark it starts at 0, which is then
		// the last step.
		nextStep = Math.min(1, route.getPlacemarks().size() - 1);
		spokenTimes = 0;
		List<ListItem> steps = new ArrayList<ListItem>();
		for (Placemark placemark : route.getPlacemarks()) {
			ListItem item = new ListItem();
			item.lcmd = placemark.getInstructions();
			item.step_space = RadarView.formatDistance(this, placemark.getDistance(), useMetric);
			steps.add(item);
		}
		stepList.setAdapter(new ListItemAdapter(this, R.layout.list_item, steps));
		routeBarDistance.setText(route.getTotalDistance());
		// Draws at once rather than on the next fix. curPoint is already set, because the request
		// was made from a fix.
		showRoute();
	}

	@Override
	public void onDirectionsNotAvailable() {
		// asked stays true, so this activity does not ask for the route again.
		nextCommand.setText(getString(R.string.argps_dir_err_str));
		Toast.makeText(this, getString(R.string.argps_dir_err_str), Toast.LENGTH_LONG).show();
	}

	/** Shows the next step and its distance from this fix, and speaks it as the speech prefs say. */
	private void guide(Location location) {
		List<Placemark> placemarks = route.getPlacemarks();
		// Once the last step is reached, nextStep equals the size and guide does nothing more.
		if (nextStep >= placemarks.size()) return;
		Placemark next = placemarks.get(nextStep);
		boolean last = nextStep == placemarks.size() - 1;
		float[] results = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				next.getLocation().getLatitudeE6() / 1E6, next.getLocation().getLongitudeE6() / 1E6, results);
		String instruction = last ? getString(R.string.argps_arrive_str) : next.getInstructions();
		nextCommand.setText(instruction);
		nextDistant.setText(RadarView.formatDistance(this, results[0], useMetric));
		nextArrow.setImageResource(last ? R.drawable.ic_dir_end : arrowFor(next.getManeuver()));
		// Silence needs staticSpeech "N" and a fix that reports a speed under 1 m/s; a fix without
		// a speed is never quiet.
		boolean quiet = "N".equals(SPS.getString("staticSpeech", "Y")) && location.hasSpeed() && location.getSpeed() < 1;
		String freq = SPS.getString("speechFreq", "R");
		// Example with speechDist 400 and speechFreq "2": at 350 m, spokenTimes 0 speaks and
		// becomes 1; at 300 m it speaks and becomes 2; at 250 m it stays silent. "R" speaks on
		// every fix in range, and any other value speaks once. The last step is not spoken here.
		if (!last && results[0] < SPS.getInt("speechDist", 400) && !quiet && ("R".equals(freq) || spokenTimes < ("2".equals(freq) ? 2 : 1))) {
			speak(instruction);
			spokenTimes++;
		}
		// Within 30 m the step counts as reached. The last step speaks the arrival text once
		// before nextStep moves past the end.
		if (results[0] < REACHED_METERS) {
			if (last) speak(instruction);
			nextStep++;
			spokenTimes = 0;
		}
	}

	private static int arrowFor(String maneuver) {
		if (maneuver == null) return R.drawable.ic_dir_forward;
		// "left" is tested first, so a maneuver naming both sides shows the left arrow. The match
		// is case-sensitive, and anything else shows forward.
		if (maneuver.contains("left")) return R.drawable.ic_dir_left;
		if (maneuver.contains("right")) return R.drawable.ic_dir_right;
		return R.drawable.ic_dir_forward;
	}

	private void speak(String text) {
		// QUEUE_FLUSH drops queued speech, so the newest instruction cuts off an older one.
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onInit(int status) {
		// voiceCmdLan "ch" picks Locale.TAIWAN; any other value, including null, picks Locale.US.
		// When init fails, no language is set.
		if (status == TextToSpeech.SUCCESS) mTts.setLanguage("ch".equals(voiceCmdLan) ? Locale.TAIWAN : Locale.US);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Errors from opening the camera or starting its preview are only printed;
			// surfaceDestroyed releases whatever camera was opened.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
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
	protected boolean isRouteDisplayed() {
		// Reports a route once one has arrived.
		return route != null;
	}
}
