/*
 * A full-screen landscape map activity that centres a MapQuest map on a stored parking spot,
 * follows the device's position and turns the map to match the compass heading. onCreate builds
 * the views and the Parking target, then calls setupMapView and setupMyLocation. onResume
 * registers the sensor and location listeners, and onPause removes them. The sensor listener turns
 * accelerometer and magnetic readings into an azimuth and smooths it through AngleLowpassFilter.
 * It drops readings that imply an implausibly fast turn before rotating the map. It also tracks
 * how far the gravity magnitude strays from 9.8.
 */
package com.w.argps2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MyLocationMap extends MapActivity {

	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000;
	/**
	 * Converts sensor event timestamps, which are in nanoseconds, to seconds.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	private static final String PREF_METRIC = "metric";
	private SensorManager mSensorManager;
	private SharedPreferences mPrefs;
	protected Button followMeButton;
	private boolean samePointFlag;
	private double passDistance;
	private LocationManager mLocationManager;
	private LocationManager mLocationManager01; 
	private Location mLocation01;
	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	protected MyLocationOverlay myLocationOverlay;
	protected MapView myMap;
	private MapController mMapController;
	private MapView mapView;
	private GeoPoint parkPoint;
	private GeoPoint curPoint;
	private Parking parkM;
	private double driveSpeed = 0;
	private float[] results = new float[3];
	private Context context;
	private Button okButton;
	private Button cancelButton;
	private TextView latText;
	private TextView lonText;
	private Location shiftLoc;
	private GeoPoint checkPoint;
	private GeoPoint shiftPoint;
	private EditText editText;
	private String countryCode = "";
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	private int old_intZoomLevel = 20;
	private static final String RADAR = "radar";
	private RadarView mRadar;
	private float driveBearing;
	private AngleLowpassFilter alfM;
	private boolean firstFix = true;
	private double currentAcceleration;
	private double maxAcceleration = 0;
	/**
	 * Event time in nanoseconds of the last accepted heading reading; zero means no reading has
	 * been seen yet.
	 */
	private long timestamp;
	private boolean errDisChkFlag = true;
	private float[] mValues;
	private int mapMode = 1;
	private int mapModeMax = 3;
	private int flashMode = 1;
	private int flashModeMax = 2;
	private int directionMode = 1;
	private int directionModeMax = 2;
	private RotatingLinearLayout rMapView;
	private static final int MENU_STANDARD = Menu.FIRST + 1;
	private static final int MENU_METRIC = Menu.FIRST + 2; 
	private Camera mCamera;
	private Camera mCamera2;
	private Camera.Parameters p;
	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	private ImageButton flashlight_button;
	private ImageButton unpark_direction;
	private TextView unpark_direction_prompt; 
	private TextView speedUnit; 
	private TextView nextDistantText; 
	private MQUnPark.DrawOnTop mView;
	private MQUnPark.DrawDriveDirection mViewDrive;
	private MQUnPark.DrawRoadPathFix mViewRoadFix;
	private int curApiVersion;
	private GeoPoint checkPoint2;
	private double passDistance2;
	private TextView unparkNoGPS;
	private int dirColor;
	private int dirColor_2;
	private double nextBearing;
	private double nextDistance;
	private String nextDistantStr;
	private String nextInfoStr;
	private String speedStr;
	private int light_sleep_cnt;
	private long Y_EXTEND;
	private long X_EXTEND = 200;
	private long NR1D_X = 0;
	private long NR1D_Y = 0;
	private long NR2D_X = 0;
	private long NR2D_Y = 0;
	long absNR2D_X = 0;
	long absNR2D_Y = 0;
	boolean light_off = false;
	private double[][] path_w_h_t = {{776.0, 343.0}, {424.0, 470.0}, {271.0, 518.0}, {204.0, 539.0}, {150.0, 556.0},
			{131.0, 562.0}, {118.0, 566.0}, {105.0, 570.0}, {100.0, 572.0}, {95.0, 574.0}, {90.0, 576.0}, {85.0, 578.0},
			{80.0, 580.0}, {75.0, 582.0}, {70.0, 584.0}, {65.0, 586.0}, {60.0, 588.0}, {56.0, 590.0}, {53.0, 592.0},
			{51.0, 594.0}, {50.0, 596.0}, {49.0, 598.0}, {48.0, 600.0}, {47.0, 602.0}, {46.0, 604.0}, {45.0, 605.5},
			{44.0, 607.0}, {43.0, 608.5}, {42.0, 610.0}, {41.0, 611.5}, {40.0, 613.0}, {39.0, 614.5}, {38.0, 616.0},
			{37.0, 617.5}, {36.0, 619.0}, {35.0, 620.5}, {34.0, 622.0}, {33.0, 623.5}, {32.0, 625.0}, {31.0, 626.5},
			{30.0, 628.0}, {29.0, 629.0}, {28.0, 630.0}, {27.0, 631.0}, {26.0, 632.0}, {25.0, 633.0}, {24.0, 634.0},
			{23.0, 635.0}, {22.0, 636.0}, {21.0, 637.0}, {20.0, 638.0}, {19.0, 639.0}, {18.0, 640.0}, {17.0, 641.0},
			{16.0, 642.0}, {15.0, 643.0}, {14.0, 644.0}, {13.0, 645.0}, {12.0, 646.0}, {11.0, 647.0}};
	private float[] angle = new float[3];
	/**
	 * Azimuth (0–360), pitch and roll in degrees; values[0] holds the last accepted smoothed
	 * heading and is the reference for the turn-rate check.
	 */
	private float[] values = new float[3];
	private int angSkipCNT = 0;
	private boolean parkNull = false;
	private String strLocationProvider;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// full screen
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// remove title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
		// deactivate lock when this layout is active
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// turn this on
		// Comes after requestWindowFeature, because window features must be requested before
		// content is set.
		setContentView(R.layout.followme_map);
			    
		mRadar = (RadarView) findViewById(R.id.radar);
		alfM = new AngleLowpassFilter();
		followMeButton = (Button) findViewById(R.id.followMeButton);
		followMeButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				// Turns following back on, so the overlay keeps the map centred on the device
				// again after the user has panned away.
				myLocationOverlay.setFollowing(true);
			}
		});
		// Get the Sensor Manager et. al
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		parkM = new Parking(MyLocationMap.this);		
		// Copies the parking coordinates before setupMapView runs, because setupMapView centres
		// the map on parkPoint.
		parkPoint = new GeoPoint( parkM.getLocation().getLatitudeE6(),
				parkM.getLocation().getLongitudeE6() );	
		mRadar.setTarget(
				parkPoint.getLatitudeE6(),
				parkPoint.getLongitudeE6() );

		// Must run before setupMyLocation, since the overlay needs myMap and the first-fix
		// callback uses mMapController.
		setupMapView();
		// present my location on the map
		setupMyLocation();		
	}

	
	private void setupMapView() {
		// load the MapView for the widget layout
		myMap = (MapView) findViewById(R.id.map);
		myMap.setBuiltInZoomControls(true);
		// load the view controller
		mMapController = myMap.getController();
		// Shows the parking spot at zoom 14 until the first location fix replaces this view.
		mMapController.animateTo(parkPoint);
		mMapController.setZoom(14);
	}

	
	protected void setupMyLocation() {
		myLocationOverlay = new MyLocationOverlay(this, myMap);
		// turn on GPS updates
		myLocationOverlay.enableMyLocation();

		// set the location of the map when it is believed to be loaded
		myLocationOverlay.runOnFirstFix(new Runnable() {
			// Runs once a fix arrives: it zooms in to 17 around the device, then adds the overlay
			// and starts following.
			public void run() {
				//zoom to Overlay location
				GeoPoint currentLocation = myLocationOverlay.getMyLocation();
				mMapController.animateTo(currentLocation);
				mMapController.setZoom(17);
				//add overlay to map and retain my current location
				myMap.getOverlays().add(myLocationOverlay);
				myLocationOverlay.setFollowing(true);
			}
		});
	}

	@Override
	protected void onResume() {
		// Turns updates back on after onPause disabled them.
		myLocationOverlay.enableMyLocation();

		// courtesy super()
		super.onResume();

		// get sensors
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscop = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor ore = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, gyroscop, SensorManager.SENSOR_DELAY_GAME);  
		mSensorManager.registerListener(sensorEventListener, ore, SensorManager.SENSOR_DELAY_GAME);  

		// The radar gets orientation through the older listener API, plus location updates from
		// both GPS and network at most every 1000 ms or 1 m.
		mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		mRadar.startSweep();

		// Register for location updates
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 1000L, 1f, mRadar);
		mLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000L, 1f, mRadar);

	}

	@Override
	protected void onPause() {
	    // Tell the super we've been paused
	    super.onPause();

		// Removes this listener from all four sensors registered in onResume.
		mSensorManager.unregisterListener(sensorEventListener);
		mSensorManager.unregisterListener(mRadar);
		mLocationManager.removeUpdates(mRadar);
		mRadar.stopSweep();
		myLocationOverlay.disableMyLocation();
	}

	@Override
	public boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}	
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		float[] mGravity;
		float[] mGeomagnetic;
		float[] mGyroscop;
		float deltaAngle[] = new float[3];

		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				mGravity = event.values;
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mGeomagnetic = event.values;

			if (mGravity != null && mGeomagnetic != null) {

				// 16-element arrays make getRotationMatrix fill 4x4 matrices.
				float R[] = new float[16];

				float I[] = new float[16];

				float outR[] = new float[16];
				boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
				if (success) {

					float orientation[] = new float[3];
					// Remaps the axes (new X = device Z, new Y = device −X) before the angles are
					// taken, so orientation[0] is the azimuth in that remapped frame, in radians.
					SensorManager.remapCoordinateSystem (R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
					SensorManager.getOrientation(outR, orientation);	
					
					float dAngSpeed = -1;
					// The first event after start has no earlier timestamp, so dAngSpeed stays -1
					// and that reading is not fed to the filter. The turn rate is taken against the
					// last accepted reading, so timestamp moves on only when a reading is accepted.
					if (timestamp != 0) {
						// find the time difference
						final float dT = (event.timestamp - timestamp) * NS2S;
						// Converts the raw azimuth to 0–360 degrees and compares it with the last
						// accepted heading, taking the shorter way round; e.g. −0.5 rad → −28.6° →
						// 331.4°, and against 10° the gap is 321.4 → 38.6.
						float deltaAngleRaw = Math.abs((float) ((360 + (orientation[0]/3.1415926) * 180) % 360) - values[0]);
						if(deltaAngleRaw > 180) {
							deltaAngleRaw = 360 -deltaAngleRaw;
						}
						// With a zero interval dAngSpeed stays −1, so the reading is rejected
						// rather than divided by zero.
						if(dT > 0) {
							dAngSpeed = deltaAngleRaw / dT;
						}
					}
					// On the first event values[0] is still 0, so the next reading is measured
					// against 0°. For a true heading of 90° at 0.02 s spacing that gives 4500°/s
					// and is rejected. Because timestamp only moves on when a reading is accepted,
					// dT keeps growing until the rate drops below 3000 (just after 0.03 s).
					if (timestamp == 0) timestamp = event.timestamp;


					// Accepts turn rates from 0 up to 3000°/s; e.g. 30° in 0.02 s is 1500°/s and
					// is accepted, while −1 (no rate yet) is rejected.
					if (dAngSpeed < 3000 && dAngSpeed >= 0) { 		//3000 -- very fast rotation but not impossible, -1 <0 avoid big jump
						alfM.add(orientation[0]);
						timestamp = event.timestamp;
						// The filtered average is in radians and becomes 0–360 degrees here; the
						// map is rotated by the negative heading so it turns against the device's
						// turn.
						values[0]= (float) ((360 + (alfM.average()/3.1415926) * 180) % 360);
						float mVals = values[0];
						mMapController.setMapRotation(-mVals); 
					}

					values[1] = (float) ((orientation[1]/3.1415926) * 180);
					values[2] = (float) ((orientation[2]/3.1415926) * 180);

					// The gravity magnitude is rounded to a whole m/s² before 9.8 is subtracted;
					// e.g. (0, 0, 9.81) rounds to 10, giving 0.2, so a resting device never reads
					// exactly 0.
					double magSqrt = Math.round(Math.sqrt(Math.pow((double)mGravity[0], 2)
							+ Math.pow((double)mGravity[1], 2) + Math.pow((double)mGravity[2], 2)));
					currentAcceleration = Math.abs((float)(magSqrt - 9.8));

					// Running peak since the activity was created; nothing here resets it.
					if (currentAcceleration > maxAcceleration) {
						maxAcceleration = currentAcceleration;
					}

					if (errDisChkFlag) {
					}

					// mValues points to the same array as values, so it sees every later update.
					mValues = values;
				}
			}
			
		}

		// Accuracy changes are ignored.
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
