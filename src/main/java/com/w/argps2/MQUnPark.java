/*
 * Shows the way from the current GPS fix to a stored target point read from Parking, over a live
 * camera preview and a rotatable MapQuest map. mLocationListener01 turns each fix into
 * nextDistance, nextBearing and driveBearing, sets the map zoom and centre and writes the distance
 * text. sensorEventListener turns accelerometer and magnetometer samples into a filtered heading
 * in values/mValues, rotates the map in compass mode and invalidates the three overlay views. The
 * overlays (DrawRoadPathFix, DrawOnTop, DrawDriveDirection) only read these shared fields plus
 * mapMode and directionMode, and draw nothing direction-related until the first fix clears
 * firstFix. When the stored point is the sentinel, parkNull switches every step to heading-only
 * mode with a distance of 0.
 */
package com.w.argps2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the SurfaceHolder.Callback for the camera preview surface, so it opens,
 * starts, stops and releases the Camera in those callbacks and the flashlight button acts on that
 * same camera.
 */
public class MQUnPark extends MapActivity implements SurfaceHolder.Callback {
	private LocationManager mLocationManager;
	private SensorManager mSensorManager;
	private long timestamp;
	private double maxAcceleration = 0.0;
	/**
	 * Converts SensorEvent timestamps, which are in nanoseconds, to seconds; a gap of 20,000,000
	 * ns becomes 0.02 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	private boolean errDisChkFlag = true;
	/**
	 * No decimal places in the pattern, so distances are rounded to whole numbers before a unit is
	 * added; 328.08 ft prints as "328".
	 */
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	private Button okButton;
	private Button cancelButton;
	private EditText editText;
	private GeoPoint parkPoint;
	private TextView latText;
	private TextView lonText;
	private TextView speedUnit;
	private TextView unparkNoGPS;	
	private TextView nextDistantText;
	private String nextDistantStr;
	private String speedStr;
	private String nextInfoStr;
	/**
	 * True only when the fix equals the target exactly in microdegrees; distance is then 0 and the
	 * bearing keeps driveBearing.
	 */
	private boolean samePointFlag;

	/**
	 * Set once in onCreate from the sentinel coordinates; when true no target is drawn and
	 * nextDistance stays 0.
	 */
	private boolean parkNull = false;

	private MapController mMapController;
	private DrawOnTop mView;
	private DrawRoadPathFix mViewRoadFix; 
	private DrawDriveDirection mViewDrive;
	private TextView unpark_direction_prompt;
	private float[] mValues;
	private float driveBearing;
	private AngleLowpassFilter alfM;
	/**
	 * Fix at which the map was last recentred; it only moves after 10 m of travel, so small GPS
	 * jitter does not pan the map.
	 */
	private GeoPoint checkPoint;
	/**
	 * Fix from which driveBearing was last measured; replaced after 3 m of travel, so the GPS
	 * course comes from real movement.
	 */
	private GeoPoint checkPoint2;
	private GeoPoint shiftPoint;
	private Location shiftLoc;
	private double passDistance;
	private double passDistance2;
	/**
	 * Shared output buffer for every Location.distanceBetween call: [0] distance in metres, [1]
	 * initial bearing, [2] final bearing; each call overwrites it, so values are read right after
	 * the call that filled them.
	 */
	private float[] results = new float[3];
	private MyLocationOverlay myLocationOverlay;
    private RotatingLinearLayout rMapView;
	private MapView mapView;

	private SurfaceView mSurfaceView; 
	private SurfaceHolder holder;
	private Camera mCamera;
	private Camera mCamera2;
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000;
	private static final String RADAR = "radar";
	private static final String PREF_METRIC = "metric";
	private static final int MENU_STANDARD = Menu.FIRST + 1;
	private static final int MENU_METRIC = Menu.FIRST + 2;

	private double currentAcceleration;
	private SharedPreferences mPrefs;
	private RadarView mRadar;
	private Parking parkM;
	private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	private GeoPoint curPoint;
	private double driveSpeed = 0.0; 
	private String countryCode = "";
	private Context context;
	private int curApiVersion;
	/**
	 * Last zoom level sent to the map; it matches the level set in onCreate, so setZoom is called
	 * only when the computed level changes.
	 */
	private int old_intZoomLevel = 20;
	/**
	 * Cleared by the first processed fix; until then the overlays skip the direction arrows and
	 * the road path.
	 */
	private boolean firstFix = true;
	private LocationManager mLocationManager01;
	private String strLocationProvider;
	private Location mLocation01;
    
	private ImageButton flashlight_button;
	/**
	 * mapMode 1 = satellite, 2 = street map, 3 = map hidden; flashMode 1 = off, 2 = torch;
	 * directionMode 1 = compass heading, 2 = GPS course. Each is cycled by its button and wraps
	 * back to 1 after its max.
	 */
	private int mapMode=1, mapModeMax=3;
	private int flashMode=1, flashModeMax=2;
	private int directionMode=1, directionModeMax=2;
	private Camera.Parameters p;
    private long Y_EXTEND;
    private long X_EXTEND = 200;
    private ImageButton unpark_direction;
    
	/**
	 * Road-path geometry in metres in the heading frame: NR1D is the near end 5 m ahead, NR2D the
	 * target offset, x to the right and y forward.
	 */
	private long NR1D_X = 0, NR1D_Y = 0;
	private long NR2D_X = 0, NR2D_Y = 0;
	long absNR2D_X = 0;
	long absNR2D_Y = 0;
	private double nextBearing, nextDistance;
	
	/**
	 * Counts road-path redraws; at 15 it toggles light_off, making the path blink when the target
	 * is close.
	 */
	private int light_sleep_cnt;
	private int dirColor, dirColor_2;
	boolean light_off = false;

	private float[] angle = new float[3];
	// filtered orientation in degrees, shared with the views
	private float[] values = new float[3];
	private int angSkipCNT = 0;

	// Perspective table of the road path: {width, height} per 10 m step ahead
	private double[][] path_w_h_t = {
			{776.0, 343.0}, {424.0, 470.0}, {271.0, 518.0}, {204.0, 539.0}, {150.0, 556.0},
			{131.0, 562.0}, {118.0, 566.0}, {105.0, 570.0}, {100.0, 572.0}, {95.0, 574.0},
			{90.0, 576.0}, {85.0, 578.0}, {80.0, 580.0}, {75.0, 582.0}, {70.0, 584.0},
			{65.0, 586.0}, {60.0, 588.0}, {56.0, 590.0}, {53.0, 592.0}, {51.0, 594.0},
			{50.0, 596.0}, {49.0, 598.0}, {48.0, 600.0}, {47.0, 602.0}, {46.0, 604.0},
			{45.0, 605.5}, {44.0, 607.0}, {43.0, 608.5}, {42.0, 610.0}, {41.0, 611.5},
			{40.0, 613.0}, {39.0, 614.5}, {38.0, 616.0}, {37.0, 617.5}, {36.0, 619.0},
			{35.0, 620.5}, {34.0, 622.0}, {33.0, 623.5}, {32.0, 625.0}, {31.0, 626.5},
			{30.0, 628.0}, {29.0, 629.0}, {28.0, 630.0}, {27.0, 631.0}, {26.0, 632.0},
			{25.0, 633.0}, {24.0, 634.0}, {23.0, 635.0}, {22.0, 636.0}, {21.0, 637.0},
			{20.0, 638.0}, {19.0, 639.0}, {18.0, 640.0}, {17.0, 641.0}, {16.0, 642.0},
			{15.0, 643.0}, {14.0, 644.0}, {13.0, 645.0}, {12.0, 646.0}, {11.0, 647.0}};

	/* Process change of location by location manager */
	public final LocationListener mLocationListener01 = new LocationListener() {
		// Each fix runs one of two near-identical branches: with a target it measures distance and
		// bearing to parkPoint and sets the zoom; without one the distance stays 0. Both then
		// recentre, update the GPS course and format the distance text.
		public void onLocationChanged(Location location) {
			mLocation01 = location;
			if (mLocation01 != null) {
				// Converted to a microdegree GeoPoint so it can be compared exactly with parkPoint
				// and handed to the map controller.
				curPoint = getGeoByLocation(mLocation01);
				if (parkNull == false) {
					if (firstFix) {
						// Both checkpoints start at the first fix, so the 10 m and 3 m thresholds
						// below measure travel from here.
						checkPoint = curPoint;
						checkPoint2 = curPoint;
						Location.distanceBetween(curPoint.getLatitudeE6()/1e6,
								curPoint.getLongitudeE6()/1e6, parkPoint
								.getLatitudeE6()/1e6, parkPoint
								.getLongitudeE6()/1e6, results);
						// No movement has been seen yet, so the first course is the bearing toward
						// the target. distanceBetween gives -180..180 degrees; adding 360 and
						// taking the remainder maps it to 0..360, so -90 becomes 270.
						driveBearing = (360+results[1])%360;
						// View.setRotation is missing on older platforms, hence the version check;
						// the negative angle turns the map so the heading points up.
						if(directionMode==2 && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
									// rotate mapView to the driving heading
									mapView.setRotation(-driveBearing);
									mapView.invalidate();
						}						
						// The first fix hides the waiting prompt shown while no position is known.
						unparkNoGPS.setVisibility(View.INVISIBLE);
						firstFix = false;
					}

					// getSpeed is in metres per second; times 3.6 gives km/h, so 10 m/s becomes 36
					// km/h.
					driveSpeed = location.getSpeed() * 3.6;
					samePointFlag = false;
					if ((curPoint.getLatitudeE6() == parkPoint.getLatitudeE6())
							&& (curPoint.getLongitudeE6() == parkPoint
									.getLongitudeE6()))
						samePointFlag = true;
					//CalcBearing and distance
					if (samePointFlag) {
						nextDistance = 0;
						// The arrow keeps the current course instead of taking a bearing between
						// two identical points.
						nextBearing = driveBearing;
					}// end of if(samePointFlag)
					else {
						Location.distanceBetween(curPoint.getLatitudeE6()/1e6,
								curPoint.getLongitudeE6()/1e6, parkPoint
								.getLatitudeE6()/1e6, parkPoint
								.getLongitudeE6()/1e6, results);
						nextDistance = results[0];
						nextBearing = (360+results[1])%360;
					}

					// 決定Zoom level 大小, 使畫面穩定
					// ==> 靠近後自動放大, 或遠離後縮小
					int intZoomLevel=(int) (18-Math.log( 3.3*nextDistance/1.8/Math.sqrt(51200.0) )); // in 1.8 * 1.8m square. (51200 pix^2)
					if (intZoomLevel<16) intZoomLevel=16;
					else if (intZoomLevel>=20) intZoomLevel=20;
					if (intZoomLevel != old_intZoomLevel){
						mMapController.setZoom(intZoomLevel);
					    old_intZoomLevel = intZoomLevel;
					}

					// Get displace
					Location.distanceBetween(checkPoint.getLatitudeE6()/1e6,
							checkPoint.getLongitudeE6()/1e6, curPoint.getLatitudeE6()/1e6,
							curPoint.getLongitudeE6()/1e6, results);
					passDistance = results[0];					
					// The map is recentred only after at least 10 m of travel from the last
					// centre, and that fix becomes the new checkPoint.
					if(passDistance >= 10){ // 10 m
						mMapController.setCenter(curPoint);
						checkPoint = curPoint;
					}
					Location.distanceBetween(checkPoint2.getLatitudeE6()/1e6,
							checkPoint2.getLongitudeE6()/1e6, curPoint.getLatitudeE6()/1e6,
							curPoint.getLongitudeE6()/1e6, results);
					passDistance2 = results[0];					
					// Movements under 3 m are ignored, so jitter between nearby fixes does not
					// swing the course; a longer step sets driveBearing to the bearing of that
					// step.
					if(passDistance2 >= 3){ // 3 m
						driveBearing = (360+results[1])%360;
						if(directionMode==2 && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							// rotate mapView to the driving heading
							mapView.setRotation(-driveBearing);
							mapView.invalidate();
						}						
						checkPoint2 = curPoint;
					}

					// US and GB get miles and feet, every other country code km and m; the same
					// test picks the units in onCreate and in the road-path text.
					if ((countryCode.equals("US")) | (countryCode.equals("GB"))) {
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						// The threshold is 160.9344 m (0.1 mile): 500 m shows "0.3mi", 100 m shows
						// 100/0.3048 = 328.08, printed as "328ft".
						if (nextDistance > 1609.344/10) {
							// above 0.1 mile, show miles
							nextDistantStr = String.format("%.1f", nextDistance
									/ 1609.344)
									+ "mi";
						} else {
							nextDistantStr = mFormatter.format(nextDistance
									/ 0.3048)
									+ "ft";
						}// end of if(nextDistance > 0.1 mile)
						nextDistantText.setText(nextDistantStr);

					} else {
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";

						// 2500 m shows "2.5km" and 350 m shows "350m"; String.format uses the
						// default locale, so the decimal mark can be a comma.
						if (nextDistance > 1000) {
							// unit km., 1 km
							nextDistantStr = String.format("%.1f",
									nextDistance / 1000)
									+ "km";
						} else {
							nextDistantStr = mFormatter.format(nextDistance)
									+ "m";
						}// end of if(nextDistance > 1 km)
						nextDistantText.setText(nextDistantStr);
					}// end of if(country code == US)
				}// end if(parkNull == false)
				else {
					// With no target, the first course comes from the compass heading if a sensor
					// sample has already arrived; otherwise driveBearing keeps its previous value.
					if (firstFix) {
						checkPoint = curPoint;
						checkPoint2 = curPoint;
						if(mValues!=null)
							driveBearing = mValues[0];
						
						if(directionMode==2 && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							// rotate mapView to the driving heading
							mapView.setRotation(-driveBearing);
							mapView.invalidate();
						}					
						unparkNoGPS.setVisibility(View.INVISIBLE);
						firstFix = false;
					}
					driveSpeed = location.getSpeed() * 3.6;
					// Without a target the distance is always 0 and nextBearing follows the GPS
					// course, so the text below always reads "0ft" or "0m".
					nextDistance = 0;
					nextBearing = driveBearing;

					// Get displace
					Location.distanceBetween(checkPoint.getLatitudeE6()/1e6,
							checkPoint.getLongitudeE6()/1e6, curPoint.getLatitudeE6()/1e6,
							curPoint.getLongitudeE6()/1e6, results);
					passDistance = results[0];					
					if(passDistance >= 10){ // 10 m
						mMapController.setCenter(curPoint);
						checkPoint = curPoint;
					}
					Location.distanceBetween(checkPoint2.getLatitudeE6()/1e6,
							checkPoint2.getLongitudeE6()/1e6, curPoint.getLatitudeE6()/1e6,
							curPoint.getLongitudeE6()/1e6, results);
					passDistance2 = results[0];					
					if(passDistance2 >= 3){ // 3 m
						driveBearing = (360+results[1])%360;
						if(directionMode==2 && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							// rotate mapView to the driving heading
							mapView.setRotation(-driveBearing);
							mapView.invalidate();
						}					
						checkPoint2 = curPoint;
					}

					if ((countryCode.equals("US")) | (countryCode.equals("GB"))) {
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";
						if (nextDistance > 1609.344/10) {
							// above 0.1 mile, show miles
							nextDistantStr = String.format("%.1f", nextDistance
									/ 1609.344)
									+ "mi";
						} else {
							nextDistantStr = mFormatter.format(nextDistance
									/ 0.3048)
									+ "ft";
						}// end of if(nextDistance > 0.1 mile)
						nextDistantText.setText(nextDistantStr);

					} else {
						speedStr = speedFormatter.format(driveSpeed);
						nextInfoStr = "";

						if (nextDistance > 1000) {
							// unit km., 1 km
							nextDistantStr = String.format("%.1f",
									nextDistance / 1000)
									+ "km";
						} else {
							nextDistantStr = mFormatter.format(nextDistance)
									+ "m";
						}// end of if(nextDistance > 1 km)
						nextDistantText.setText(nextDistantStr);
					}// end of if(country code == US)
				}
			}// end of if(mLocation01 !=null)
		}// end of onLocationChanged

		public void onProviderDisabled(String provider) {
			// Clearing the last location does not reset curPoint or the overlays; they keep their
			// last values until the next fix.
			mLocation01 = null;
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so the window flags and title
		// removal come first.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// disable auto-rotation, stay on landscape
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Load layout.
		setContentView(R.layout.mqunpark);
		mRadar = (RadarView) findViewById(R.id.radar);
		parkM = new Parking(this);
		alfM =  new AngleLowpassFilter();// filter of rotation
		// Get From Caller's intent.
		Bundle bul_Extra = getIntent().getExtras();
		if (bul_Extra != null) {
			// If the caller sends an empty country code, the code stored by Parking is used
			// instead; it picks units throughout.
			countryCode = bul_Extra.getString("countryCode");
			if (countryCode.equals(""))
				countryCode = parkM.getParkCountryCode();
		}
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		editText = (EditText) findViewById(R.id.txtEdit);
		latText = (TextView) findViewById(R.id.lat);
		lonText = (TextView) findViewById(R.id.lon);
		speedUnit = (TextView) findViewById(R.id.speedUnit);
		unparkNoGPS = (TextView) findViewById(R.id.unparkNoGPS);
		nextDistantText = (TextView) findViewById(R.id.nextDistant);
		unpark_direction_prompt = (TextView) findViewById(R.id.unpark_direction_prompt);
		mapView = (MapView) findViewById(R.id.MapViewCur); 

		// Show zoom control
		mapView.setBuiltInZoomControls(true);
		mMapController = mapView.getController();
		mapView.setSatellite(true);
		editText.setEnabled(false);
		
		// The target is copied into a new GeoPoint once; all later distance work uses this copy.
		parkPoint = new GeoPoint(parkM.getLocation().getLatitudeE6(), parkM.getLocation().getLongitudeE6());
		// Both coordinates equal to -0.000001 act as the no-target marker: parkNull turns off the
		// coordinate labels, the radar target and map centring on it, and switches the location
		// listener to heading-only mode.
		if (parkPoint.getLatitudeE6()/1e6 == -0.000001 && parkPoint.getLongitudeE6()/1e6 == -0.000001) parkNull = true;

		if(!parkNull){
			latText.setText(getString(R.string.pos_lat_str) + ":\n" + String.valueOf(parkPoint.getLatitudeE6()/1e6));
			lonText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lon_str) + ":\n" + String.valueOf(parkPoint.getLongitudeE6()/1e6));
			mRadar.setTarget(parkPoint.getLatitudeE6(), parkPoint.getLongitudeE6());
			mRadar.setDistanceView((TextView) findViewById(R.id.distance));
		}
		editText.setText(parkM.getFloorAreaSlot());
		unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
		curApiVersion = Build.VERSION.SDK_INT;
		
		// A saved metric preference wins; without one, US and GB default to standard units and
		// everyone else to metric.
		mPrefs = getSharedPreferences(RADAR, MODE_PRIVATE);
		// Default to standard units for US and GB, metric for everyone else.
		boolean useMetric;
		if( (countryCode.equals("US")) | (countryCode.equals("GB")) ){
			useMetric = mPrefs.getBoolean(PREF_METRIC, false);						
		}else{
			useMetric = mPrefs.getBoolean(PREF_METRIC, true);						
		}
		mRadar.setUseMetric(useMetric);
		if(!parkNull) mMapController.setCenter(parkPoint);

		context = getApplicationContext();
		// Starts at zoom 20, the same value held in old_intZoomLevel, so the first fix only calls
		// setZoom if its level differs.
		mMapController.setZoom(old_intZoomLevel); // show park point and env.

		// Drawing the designated path.
		mViewRoadFix = new DrawRoadPathFix(this);
		// Added views stack over the layout in call order: road path first, then the compass ring,
		// then the red drive arrow on top.
		addContentView(mViewRoadFix, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		// Drawing the compass arrow and ring.
		mView = new DrawOnTop(this);
		addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		// Draw the driving heading direction
		mViewDrive = new DrawDriveDirection(this);
		addContentView(mViewDrive, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		// Init area
		mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    curPoint = null;
		// Must run before requestLocationUpdates below, since it sets strLocationProvider; it also
		// seeds mLocation01 with the last known fix, which may be null.
		getLocationProvider();
	    if (mLocation01 != null) curPoint = getGeoByLocation(mLocation01);	    
	    myLocationOverlay = new MyLocationOverlay(this, mapView);
	    mapView.getOverlays().add(myLocationOverlay);	
	    
		// Create the camera preview.
		mSurfaceView = (SurfaceView) this.findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Push buffers are the surface type needed for camera preview on old Android versions;
		// newer versions ignore the setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Init compass detection
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Listen for location updates of the best provider.
		mLocationManager01.requestLocationUpdates(strLocationProvider, 300, 0, mLocationListener01);
		// Use to let RadarView.onLocationChanged know.
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Button actions
		final ImageButton image_button = (ImageButton)findViewById(R.id.map_button);		
		// Cycles satellite, street map and hidden map. Hiding the map also forces compass mode and
		// its icon and prompt, and the direction button ignores clicks while the map is hidden.
		image_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				mapMode=mapMode+1;
				if(mapMode > mapModeMax){
					mapMode = 1; //1st mode
				} 
				switch (mapMode){
				case 1: // satellite mode
					image_button.setImageResource(R.drawable.ic_tab_map);
					mapView.setSatellite(true);
					mapView.setVisibility(View.VISIBLE);
					break;
				case 2: // normal map
					image_button.setImageResource(R.drawable.ic_bot_ar);
					mapView.setSatellite(false);
					mapView.setVisibility(View.VISIBLE);
					break;
				case 3: // hide map
					mapView.setVisibility(View.INVISIBLE);
					image_button.setImageResource(R.drawable.ic_tab_earth2);
					unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
					unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));// compass
					directionMode = 1;
					break;
				default:
					break;
				}
			}
        });	

		flashlight_button = (ImageButton)findViewById(R.id.flashlight);
		flashlight_button.setOnClickListener(new View.OnClickListener() {
			// The counter advances before the camera check, so it still moves when no camera is
			// open; nothing else changes then.
			public void onClick(View v) { 
				flashMode=flashMode+1;
				if(flashMode > flashModeMax){
					flashMode = 1; //1st mode
				} 
				// doing the following also need "hardware.camera.flash" and "hardware.camera"			    
				if (mCamera == null) return;
				p = mCamera.getParameters();
				List<String> flashModes = p.getSupportedFlashModes();
				// A null list means the camera reports no flash support; the click then changes
				// neither the torch nor the icon.
				if (flashModes != null) { // to do nothing if no flash support
					switch (flashMode){
					case 1: // flash off
						flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(p);
						break;
					case 2: // torch on
						flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(p);
						break;
					default:
						break;
					}
				}
		}});

		unpark_direction = (ImageButton)findViewById(R.id.unpark_direction);
        unpark_direction.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) { 
        		// In hidden-map mode the direction mode stays at compass; otherwise clicks toggle
        		// between compass heading and GPS course.
        		if (mapMode!=3){ //this is the setting if no map, no changes
        			directionMode=directionMode+1;
        			if(directionMode > directionModeMax){
        				directionMode = 1; //1st mode
        			} 
        			switch (directionMode){
        			case 1: 
        				unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
        				unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));// compass
        				break;
        			case 2: 
        				unpark_direction_prompt.setText(getString(R.string.unpark_gps_str));// gps
        				unpark_direction.setImageResource(R.drawable.ic_bot_directiongps);
        				break;
        			default:
        				break;
        			}
        		}
        	}});

		// Button actions
        okButton.setOnClickListener(new View.OnClickListener() {				
        	// Returns RESULT_OK with an empty intent and calls parkM.unPark before closing; cancel
        	// below closes without either.
        	public void onClick(View v) {
        		final Intent result = new Intent();
        		setResult(RESULT_OK, result);
        		parkM.unPark();
        		finish();
        	}
        });

		cancelButton.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Asks for a fine-accuracy provider with bearing and speed, allowing cost and preferring low
	 * power. Any exception is printed and leaves strLocationProvider and mLocation01 as they were.
	 */
	public void getLocationProvider(){
		try{
			Criteria mCriteria01 = new Criteria();
			mCriteria01.setAccuracy(Criteria.ACCURACY_FINE); 
			mCriteria01.setAltitudeRequired(false);
			mCriteria01.setBearingRequired(true); // azimuthal angle
			mCriteria01.setSpeedRequired(true); // unit meter/s
			mCriteria01.setCostAllowed(true);
			mCriteria01.setPowerRequirement(Criteria.POWER_LOW); 	          
			strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);
			// With every provider off, the best one is taken anyway; it gives fixes once it is switched on.
			if (strLocationProvider == null) strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, false);
			mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Turns degrees into truncated microdegrees: 25.0339631 becomes 25033963. A null location, or
	 * any exception, gives null.
	 */
	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				double geoLatitude = location.getLatitude()*1E6;
				double geoLongitude = location.getLongitude()*1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}
		
	/* Get Geo point by address.*/
	private GeoPoint getGeoPointByAddress(String strAddress){
		GeoPoint mGPoint = null;
		List<Address> lsAddress;
		try {
			Geocoder mGcoder = new Geocoder(this, Locale.getDefault());
			lsAddress = mGcoder.getFromLocationName(strAddress, 1);
			int j=0;
			while ((lsAddress.size() == 0) & (j<20) ) { // try to get address many times, if any
				lsAddress = mGcoder.getFromLocationName(strAddress, 1);
				j++;
			}

			if (!lsAddress.isEmpty()) {
				Address mLocation = lsAddress.get(0);
				mGPoint = new GeoPoint((int) (mLocation.getLatitude() * 1E6),(int) (mLocation.getLongitude() * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mGPoint;
	}

	/**
	 * Reverse-geocodes one result and joins all of its address lines, each followed by a newline.
	 * Returns an empty string for a null point, no result or any exception.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp){
		String strReturn = "";
		try {
			if (gp!= null) {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = (gp.getLatitudeE6()/1e6);
				double geoLongitude = (gp.getLongitudeE6()/1e6);
				List<Address> lstAddress = gc.getFromLocation(geoLatitude,geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++){
						sb.append(adsLocation.getAddressLine(i)).append("\n");
					}
				}
				strReturn = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}

	// surface view preview
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			// The camera opens when the preview surface exists and is released in
			// surfaceDestroyed, so it is held only while the surface lives.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			// If opening or setPreviewDisplay fails the camera is released so other apps can open it.
			if (mCamera != null) mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,int h) {		
		// Without a surface or an open camera there is nothing to restart, so the callback returns
		// early.
		if (surfaceholder.getSurface() == null || mCamera == null)
			return;
		try {
			// The preview is stopped before the surface is reattached; stopPreview can throw when
			// no preview is running, which is ignored here.
			mCamera.stopPreview();
		} catch (Exception e) {
		}

		p = mCamera.getParameters();	    
		List<String> flashModes = p.getSupportedFlashModes();
		// The flashlight button is hidden when the camera reports no flash modes, since its clicks
		// could never change anything.
		if (flashModes == null)   {
			flashlight_button.setVisibility(View.INVISIBLE);
			flashlight_button.invalidate();
		}

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
		}

		try {
			mCamera.setPreviewDisplay(surfaceholder);
		} catch (IOException e) {
			e.printStackTrace();
		}

  		// Restarts the preview on the resized surface; this call sits outside any try, so a
  		// failure here propagates.
  		mCamera.startPreview();
	}

	// when onPause() called.	
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The preview is stopped before release, and the field is cleared so the flashlight click
		// and surfaceChanged see no camera.
		stopCamera();
		if (mCamera != null) mCamera.release();
		mCamera = null;
	}

	// set picture format and size, then start the preview
	private void initCamera() {
		// Requests 1024×768 JPEG pictures and starts the preview; setParameters throws for sizes
		// the camera lacks, which is caught and printed.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.setPictureSize(1024, 768);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// stop the camera preview
	private void stopCamera() {
		// stopPreview exceptions are caught and printed, so surfaceDestroyed still reaches
		// release.
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All four sensors go to the same listener, but its type checks only read accelerometer
		// and magnetic-field events; gyroscope and orientation events pass without effect.
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscop = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor ore = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, gyroscop, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener, ore, SensorManager.SENSOR_DELAY_GAME);
		// The radar gets its own orientation events through the older integer-based registration
		// and location updates from both GPS and network every 1000 ms or 1 m.
		mSensorManager.registerListener(mRadar, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);

		mRadar.startSweep();
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);
		    
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		// Sensor and radar updates stop while paused; mLocationListener01 keeps running until
		// onDestroy.
		mSensorManager.unregisterListener(sensorEventListener);
		mSensorManager.unregisterListener(mRadar);
		mLocationManager.removeUpdates(mRadar);
		mRadar.stopSweep();
		super.onPause();
		myLocationOverlay.disableMyLocation(); // 省電 ;    
	}
	
	@Override
	public void onDestroy() {
		// Stop receiving location updates whenever the Activity becomes
		// inactive.
		mLocationManager01.removeUpdates(mLocationListener01);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

    /**
     * Saves the unit choice with a synchronous commit, then passes it to the radar so the display
     * matches the stored preference.
     */
    private void setUseMetric(boolean useMetric) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putBoolean(PREF_METRIC, useMetric);
        e.commit();
        mRadar.setUseMetric(useMetric);
    }

	/**
	 * Red arrow pointing at the target, or along the heading when there is none. It shares the
	 * translation and pivot of DrawOnTop, so both arrows turn around the same ring centre.
	 */
	class DrawDriveDirection extends View {
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private long mNextTime;
		private boolean mAnimate;

		public DrawDriveDirection(Context context) {
			super(context);
			// Construct a wedge-shaped path
			mPath.moveTo(0, -13);
			mPath.lineTo(-5, 15);
			mPath.lineTo(0, 13);
			mPath.lineTo(5, 15);
			mPath.close();
		}

		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);

			int w = 480;
			int h = 320;
			int cx = w / 4;
			int cy = h / 3;

			// Fixed position of the compass widget, in the same place as DrawOnTop's ring.
			canvas.translate(33, 123);

			//driving heading direction
			if(firstFix!=true ){
				if(parkNull == false){				    
					// With a target it turns clockwise by the absolute bearing to the target; the
					// bounds check skips rotation for values outside 0..360.
					if((nextBearing>=0) && (nextBearing<=360)) canvas.rotate((float)nextBearing, 0, 13); // 朝向目的地
				}else{
					// Without a target it follows the compass heading in mode 1 and the GPS course
					// in mode 2.
					if (mValues!=null) {
						if(directionMode==1)
							canvas.rotate((float)mValues[0], 0, 13);                          
						else
							canvas.rotate((float)driveBearing, 0, 13);
					}
				}
			}				
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;	//此为 动画开启的标志
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}

	//=== Sensor event listener
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		float[] mGravity,mGeomagnetic,mGyroscop;
		float deltaAngle[] = new float[3];
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// The latest accelerometer and magnetometer arrays are kept; no orientation is
			// computed until one sample of each has arrived.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				mGravity = event.values; // TYPE_ACCELEROMETER
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mGeomagnetic = event.values; // TYPE_MAGNETIC_FIELD

			if (mGravity != null && mGeomagnetic != null) {
				float[] R = new float[16];
				float[] I = new float[16];
				float[] outR = new float[16];
				// getRotationMatrix returns false for unusable readings, and then the event
				// changes nothing.
				boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
				if (success) {
					float[] angle = new float[3];
					// Axes are remapped for the forced landscape hold before the azimuth, pitch
					// and roll are read in radians.
					SensorManager.remapCoordinateSystem(R,SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X,outR);
					SensorManager.getOrientation(outR,angle);

					// exclude the first timestamp
					float angleSpeed = -1; // default
					if (timestamp != 0) {
						// Seconds since the last accepted sample; the rate is measured against
						// that sample, not the previous event.
						final float dT = (event.timestamp - timestamp) * NS2S;
						// Degrees of turn from the current filtered heading, wrapped to the
						// shorter way round: from 350 to 10 gives 340, reduced to 20. Turning 20
						// degrees in 0.02 s is 1000 deg/s and is accepted.
						float dA = Math.abs((float) ((360 + angle[0] / 3.1415926 * 180) % 360) - values[0]);
						if (dA > 180.0)
							dA = 360.0f - dA;
						if (dT > 0.0) 
							angleSpeed = dA / dT;
					}
					// The first event only sets the timestamp; its angleSpeed of -1 keeps it out
					// of the filter.
					if (timestamp == 0) timestamp = event.timestamp;

					// Turn rates of 3000 deg/s or more, and the first sample (angleSpeed stays
					// -1), are dropped, so values[0] keeps its previous heading for that event;
					// the next rate is then taken against the last accepted reading.
					if (angleSpeed < 3000 && angleSpeed >= 0) {
						alfM.add(angle[0]); // only filter hand-held motion
						timestamp = event.timestamp;
					    // alfM.average() is converted from radians to 0..360 degrees the same way
					    // as angle[0]: -π/2 becomes 270.
					    values[0] = (float) ((360 + (alfM.average()) / 3.1415926 * 180) % 360);
					}
					
					// Pitch and roll are stored unfiltered in degrees on every successful event,
					// even when the heading sample is dropped.
					values[1] = (float) (angle[1] / 3.1415926 * 180); // dip angle
					values[2] = (float) (angle[2] / 3.1415926 * 180);

					double squared = Math.pow(mGravity[0], 2) + Math.pow(mGravity[1], 2) + Math.pow(mGravity[2], 2); // Sum of the (acceleration)^2 along each axis
					// The magnitude is rounded to whole m/s², so at rest about 9.81 becomes 10 and
					// currentAcceleration reads 0.2; maxAcceleration keeps the peak.
					double a = Math.round(Math.sqrt(squared));                                    // Take the square root so a equals 1G (of gravity) when not moving
					currentAcceleration = Math.abs((float) (a - 9.8));              // Measure the absolute difference in acceleration between these two states
					if (currentAcceleration > maxAcceleration)
						maxAcceleration = currentAcceleration;

					if (errDisChkFlag) {
					}

					// mValues points to the same array as values, so the views read the live
					// filtered heading; it also marks that a sample exists.
					mValues = values;
					if (mViewRoadFix != null)
						mViewRoadFix.invalidate();
					if (mView != null)
						mView.invalidate();
					if (mViewDrive != null)
						mViewDrive.invalidate();
					// rotate mapView to the compass heading
					if(directionMode==1 && curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						mapView.setRotation(-mValues[0]);
						mapView.invalidate();
					}
				}
			}
		}		
	};

	/**
	 * Green arrow and compass ring; the arrow follows the compass heading in mode 1 and the GPS
	 * course in mode 2, while the ring and labels stay upright.
	 */
	class DrawOnTop extends View {
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private Paint textPaint;
		private Paint textPaint2;
		private Paint textPaint3;
		private Paint circlePaint;
		private long mNextTime;
		int[] glassGradientColors;
		float[] glassGradientPositions;
		int[] borderGradientColors;
		float[] borderGradientPositions;
		private boolean mAnimate;

		public DrawOnTop(Context context) {
			super(context);
			// Construct a wedge-shaped path
			mPath.moveTo(0, -13);
			mPath.lineTo(-5, 15);
			mPath.lineTo(0, 13);
			mPath.lineTo(5, 15);
			mPath.close();
		}

		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			paint.setAntiAlias(true);
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.FILL);

			int w = 480;
			int h = 320;
			int cx = w / 4;
			int cy = h / 3;
			float text_fix_ang=0;
			canvas.translate(33, 123);
			// Until the first sensor sample the arrow stays unrotated and text_fix_ang stays 0.
			if (mValues != null) {
				if(directionMode==1){
					canvas.rotate((float)mValues[0], 0, 13);
					text_fix_ang = (float)(-mValues[0]);
				}else{
					canvas.rotate((float)driveBearing, 0, 13);
					text_fix_ang = (float)(-driveBearing);
				}
			}
			canvas.drawPath(mPath, mPaint);

			circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePaint.setColor(Color.RED);
			circlePaint.setStyle(Paint.Style.STROKE);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint2.setColor(0xffffa500);
			textPaint2.setFakeBoldText(true);
			textPaint2.setSubpixelText(true);
			textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint3.setColor(0xff00ff00);
			textPaint3.setFakeBoldText(true);
			textPaint3.setSubpixelText(true);
			
			// Ring centre at (0,13), the arrow's pivot; a radius of 30 with ring width 5 gives an
			// inner oval from (-25,-12) to (25,38).
			Point center = new Point(0, 13);
			int radius = 30;
			int ringWidth = 5;
			RectF innerBoundingBox = new RectF(center.x - radius + ringWidth, center.y - radius + ringWidth, 
					                           center.x + radius - ringWidth, center.y + radius - ringWidth);

			glassGradientColors = new int[5];
			glassGradientPositions = new float[5];
			// Draw the glass of the compass ring
		    int glassColor = 0xf5;
			// A red-tinted glass in street-map mode, a near-white one otherwise.
			if (mapMode==2){
				glassGradientColors[4] = Color.argb(0xa5, glassColor, 0x00, 0x00);
		        glassGradientColors[3] = Color.argb(0xc8, glassColor, 0x00, 0x00); 
		        glassGradientColors[2] = Color.argb(0x96, glassColor, 0x00, 0x00); 
		        glassGradientColors[1] = Color.argb(0x64, glassColor, 0x00, 0x00); 
		        glassGradientColors[0] = Color.argb(0x64, glassColor, 0x00, 0x00); 
			}else{
				glassGradientColors[4] = Color.argb(0xa5, glassColor, glassColor, glassColor);
				glassGradientColors[3] = Color.argb(0xc8, glassColor, glassColor, glassColor); 
				glassGradientColors[2] = Color.argb(0x96, glassColor, glassColor, glassColor); 
				glassGradientColors[1] = Color.argb(0x64, glassColor, glassColor, glassColor); 
				glassGradientColors[0] = Color.argb(0x64, glassColor, glassColor, glassColor);
			}
			// Colour stops run from the centre (0) to the edge (1); the shader radius equals the
			// inner oval radius of 25.
			glassGradientPositions[4] = 1.0f;
			glassGradientPositions[3] = 0.94f;
			glassGradientPositions[2] = 0.9f;
			glassGradientPositions[1] = 0.8f;
			glassGradientPositions[0] = 0.0f;
			RadialGradient glassShader = new RadialGradient(center.x, center.y, radius-ringWidth, glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);
            Paint glassPaint = new Paint(); 
        	glassPaint.setShader(glassShader); 
            canvas.drawOval(innerBoundingBox, glassPaint);
			circlePaint.setStrokeWidth(2);
			canvas.drawOval(innerBoundingBox, circlePaint);

			// Finally, draw the top text
			canvas.rotate(text_fix_ang, 0, 13);
			canvas.drawText(getString(R.string.argps_north_str), -5, center.y - radius, textPaint);
			canvas.drawText(getString(R.string.unpark_east_str), 25, center.y, textPaint);
			canvas.drawText(getString(R.string.unpark_navdir_str), -25, center.y + radius + 10, textPaint);
			canvas.drawText(getString(R.string.unpark_mydir_str), 0, center.y + radius + 10, textPaint3);
		}

		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;	//此为 动画开启的标志
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}

	/**
	 * Draws a perspective wedge on the ground ahead, from 5 m in front of the device toward the
	 * target. Sizes come from path_w_h_t indexed by 10 m steps of forward distance; the text is
	 * drawn only in hidden-map mode.
	 */
	class DrawRoadPathFix extends View {
		private Paint mPaint = new Paint();
		private Paint paintNR1;
		private Paint paintNR1_f;
		private Paint paintNR2;
		private Paint paintNR2_f;

		private Paint paintDirPath;
		private Paint paintDirPath2;
		private Paint paintDirPath3;
		private Paint paintNR3;
		private Paint paintNR3_f;
		private Path mPath = new Path();
		private Path mPath2 = new Path();
		private Path mPath3 = new Path();
		private Path dirPath = new Path();
		private Path dirPath2 = new Path();
		private Path dirPath3 = new Path();

		private Path mPath2_2 = new Path();
		private Path mPath3_2 = new Path();

		private Paint textPaint;
		private Paint textPaintSpeed;

		private long posX;

		public DrawRoadPathFix(Context context) {
			super(context);
		}

		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;

			// Paths and paints are rebuilt on every draw, so no geometry carries over between
			// frames.
			mPath = new Path();
			mPath2 = new Path();
			mPath3 = new Path();
			dirPath = new Path();
			dirPath2 = new Path();
			dirPath3 = new Path();
			mPath2_2 = new Path();
			mPath3_2 = new Path();

			int pathW = 5;
			double roadW = 3.5; // road is 3.5 m wide

			paintNR1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1.setStrokeWidth(pathW);
			paintNR1.setStyle(Paint.Style.STROKE);
			paintNR1_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1_f.setStrokeWidth(pathW);
			paintNR1_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintNR3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3.setStrokeWidth(pathW);
			paintNR3.setStyle(Paint.Style.STROKE);
			paintNR3_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3_f.setStrokeWidth(pathW);
			paintNR3_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintDirPath = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath.setStrokeWidth(1.0f);
			paintDirPath.setStyle(Paint.Style.STROKE);
			paintDirPath.setColor(0xAAFFFFFF);

			paintDirPath2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath2.setStrokeWidth(1.0f);
			paintDirPath2.setStyle(Paint.Style.STROKE);
			paintDirPath2.setColor(Color.RED);
			paintDirPath3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath3.setStrokeWidth(1.0f);
			paintDirPath3.setStyle(Paint.Style.STROKE);
			paintDirPath3.setColor(Color.GREEN);

			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextSize(20);

			textPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaintSpeed.setColor(0x00ff4200);
			textPaintSpeed.setFakeBoldText(true);
			textPaintSpeed.setSubpixelText(true);
			textPaintSpeed.setTextSize(72);

			if (mapMode!=3) // mapMode have map
				textPaintSpeed.setShadowLayer(10.0f, 5.0f, 5.0f, Color.BLACK); // Add shadow

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			paintNR2_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2_f.setStrokeWidth(pathW);
			paintNR2_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintNR2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2.setStrokeWidth(pathW);
			paintNR2.setStyle(Paint.Style.STROKE);

			int w = 380;
			// Half-widths never go below round(0.005859375 * 380) = round(2.23) = 2 px.
			long xw_min = Math.round(0.005859375 * w); // minimum half width of the path
			paintNR1.setColor(0xffff9900);
			paintNR1_f.setColor(0x88ff9900);
			paintNR1.setShadowLayer(5.0f, 2.0f, 2.0f, 0xff00bfff); // Add shadow
			paintNR1_f.setShadowLayer(5.0f, 2.0f, 2.0f, 0xff00bfff); // Add shadow			
			paintNR2.setColor(0x88ff9900);
			paintNR2_f.setColor(0x8887cefa);
			paintNR2.setShadowLayer(5.0f, 2.0f, 2.0f, 0xff00bfff); // Add shadow
			paintNR2_f.setShadowLayer(5.0f, 2.0f, 2.0f, 0xff00bfff); // Add shadow

			paint.setColor(0x00ff9900);
			paintNR3.setColor(0x88ff9900);
			paintNR3_f.setColor(0x88ff9900);
			// Other colors when the map is shown
			if (mapMode!=3){
				paintNR1.setColor(0x00ff9900);
				paintNR1_f.setColor(0x00ff9900);
				paintNR2.setColor(0x00ff9900);
				paintNR2_f.setColor(0x0087cefa);
				paint.setColor(0x00ff9900);
				paintNR3.setColor(0x00ff9900);
				paintNR3_f.setColor(0x00ff9900);
			}
			int h = 320;
			int cx = w / 2;
			int cy = (h * 2) / 5;
			int xzRatio = 2; // x/z ratio
			// After the translation x = 0 is the horizontal centre of the 380 px drawing width.
			canvas.translate(cx, 0);
			canvas.drawPath(mPath, paint);			

			// 繪制  drive direction
			if(mValues!=null && !firstFix){
				posX = 100;

				long x2=0, x2_w=0, x2_p1=0, x2_p2=0, z2_p1=0, z2_p2=0;
				double z = cy;
				Y_EXTEND = (long) (0.2 * z);
				X_EXTEND = cx;
			    if(!firstFix && nextBearing>=0 && nextBearing<=360){
			    	// Bearing to the target relative to where the device points, in 0..360: a
			    	// target at 30 with heading 350 gives 40.
			    	double deltaBearing = (360 + nextBearing - mValues[0])%360;
					int ary_pos = 0;
					// near end of the path
					z = path_w_h_t[ary_pos][1]/1920.0*h;
					NR1D_X = 0;
					NR1D_Y = 5;
					long x = Math.round(path_w_h_t[ary_pos][0]/2.0/2560.0*w);
					if(x<xw_min) x = xw_min;
					double z2;

					if(nextDistance > 0){ // Show next distance                                                          	
						// All four branches give X = d·sin δ and Y = 5 + d·cos δ in metres. For d
						// = 100 and δ = 40: X = 64, Y = 5 + 77 = 82.
						if(deltaBearing>=0 && deltaBearing<=90){
								NR2D_X = NR1D_X + Math.round(nextDistance*Math.sin(Math.toRadians(deltaBearing)));
								NR2D_Y = NR1D_Y + Math.round(nextDistance*Math.cos(Math.toRadians(deltaBearing)));								
						}else if(deltaBearing>270 && deltaBearing<=360){
							   NR2D_X = NR1D_X - Math.round(nextDistance*Math.cos(Math.toRadians((deltaBearing-270))));
							   NR2D_Y = NR1D_Y + Math.round(nextDistance*Math.sin(Math.toRadians((deltaBearing-270))));							   
						}else if(deltaBearing>90 && deltaBearing<=180){
							   NR2D_X = NR1D_X + Math.round(nextDistance*Math.cos(Math.toRadians((deltaBearing-90))));
							   NR2D_Y = NR1D_Y - Math.round(nextDistance*Math.sin(Math.toRadians((deltaBearing-90))));							   
						}else if(deltaBearing>180 && deltaBearing<=270){
							   NR2D_X = NR1D_X - Math.round(nextDistance*Math.cos(Math.toRadians((270-deltaBearing))));
							   NR2D_Y = NR1D_Y - Math.round(nextDistance*Math.sin(Math.toRadians((270-deltaBearing))));							   
						}
						absNR2D_Y = Math.abs(NR2D_Y);
						absNR2D_X = Math.abs(NR2D_X);						
						// Forward distance picks a table row per 10 m: 82 m gives row 8. From 600
						// m on, row 59 is used.
						if((absNR2D_Y>=0) && (absNR2D_Y<600)){							   
							   ary_pos = (int) absNR2D_Y / 10;
						}else{
							ary_pos = 59;
						}
						// far end of the path, beyond the table keep going up slowly
						if (absNR2D_Y > 600)
							z2 = (path_w_h_t[59][1] + 1L*(absNR2D_Y-600)/10L)/1920.0*h;
						else
							z2 = path_w_h_t[ary_pos][1]/1920.0*h;

						// Lateral offset in pixels is the row half-width times the sideways metres
						// over the 3.5 m road width: 7.42*64/3.5 = 135.7, rounded to 136, with
						// x2_w = 7.
						x2 = Math.round(path_w_h_t[ary_pos][0]/2.0/2560.0*w*absNR2D_X/roadW);
						x2_w = Math.round(path_w_h_t[ary_pos][0]/2.0/2560.0*w);
						if(x2_w<xw_min) x2_w = xw_min;
						// The sign of the metre offsets is reapplied, so targets to the left get
						// negative x2 and targets behind get negative z2.
						if(NR2D_X>=0) x2 = Math.round(x2);
						else x2 = -Math.round(x2);
						if(NR2D_Y>=0) z2 = Math.round(z2);
						else z2 = -Math.round(z2);
					}else{
						// With no distance the far end sits at the near end, giving a zero span
						// below.
						z2 = z;
					}
					z = Math.round(z);
					z2 = Math.round(z2);
					// Vertical pixel span between near and far ends: |95 - 57| = 38 in the
					// example.
					long x_ex = (long) Math.abs(z2-z);

			        if(nextDistance > 0){ // Show next distance                                                          	
						// Every branch gives about Y_EXTEND = x_ex·cos δ, with the far-end side
						// points at x2 ∓ x2_w·cos δ and z ± (x2_w/2)·sin δ. x2_w/xzRatio is
						// integer division, so 7/2 = 3. For δ = 40: Y_EXTEND = 29, side points
						// (131,126) and (141,122).
						if(deltaBearing>=0 && deltaBearing<=90){
							Y_EXTEND = Math.round(x_ex*Math.sin(Math.toRadians((90-deltaBearing))));
							x2_p1 = Math.round(x2 - x2_w*Math.cos(Math.toRadians(deltaBearing)));
							z2_p1 = Math.round(Y_EXTEND + z2 + x2_w/xzRatio*Math.sin(Math.toRadians(deltaBearing)));
							x2_p2 = Math.round(x2 + x2_w*Math.cos(Math.toRadians(deltaBearing)));
							z2_p2 = Math.round(Y_EXTEND + z2 - x2_w/xzRatio*Math.sin(Math.toRadians(deltaBearing)));
						}else if((deltaBearing>270) && (deltaBearing<=360)){
							Y_EXTEND = Math.round(x_ex*Math.sin(Math.toRadians((deltaBearing-270))));							    
							x2_p1 = x2 - Math.round(x2_w*Math.sin(Math.toRadians((deltaBearing-270))));
							z2_p1 = Math.round(Y_EXTEND + z2 - x2_w/xzRatio*Math.cos(Math.toRadians((deltaBearing-270))));
							x2_p2 = x2 + Math.round(x2_w*Math.sin(Math.toRadians((deltaBearing-270))));
							z2_p2 = Math.round(Y_EXTEND + z2 + x2_w/xzRatio*Math.cos(Math.toRadians((deltaBearing-270))));
						}else if((deltaBearing>90) && (deltaBearing<=180)){
							Y_EXTEND = -Math.round(x_ex*Math.sin(Math.toRadians((deltaBearing-90))));							   
							x2_p1 = Math.round(x2 + x2_w*Math.sin(Math.toRadians((deltaBearing-90))));
							z2_p1 = (long) (Y_EXTEND + z2) + Math.round(x2_w/xzRatio*Math.cos(Math.toRadians((deltaBearing-90))));
							x2_p2 = Math.round(x2 - x2_w*Math.sin(Math.toRadians((deltaBearing-90))));
							z2_p2 = (long) (Y_EXTEND + z2) - Math.round(x2_w/xzRatio*Math.cos(Math.toRadians((deltaBearing-90))));
						}else if((deltaBearing>180) && (deltaBearing<=270)){
							Y_EXTEND =  -Math.round(x_ex*Math.sin(Math.toRadians((270-deltaBearing))));							   
							x2_p1 = x2 + Math.round(x2_w*Math.cos(Math.toRadians((deltaBearing-180))));
							z2_p1 = (long) (Y_EXTEND + z2) - Math.round(x2_w/xzRatio*Math.sin(Math.toRadians((deltaBearing-180))));
							x2_p2 = x2 - Math.round(x2_w*Math.cos(Math.toRadians((deltaBearing-180))));
							z2_p2 = (long) (Y_EXTEND + z2) + Math.round(x2_w/xzRatio*Math.sin(Math.toRadians((deltaBearing-180))));
						}								   
						// The far tip sits at the target's lateral offset; with no distance left
						// the tip stays centred 10 px up.
						X_EXTEND = x2;							
			        }else{ // no distance left
						Y_EXTEND = 10;
						X_EXTEND = 0;
			        }

			        // Beyond 120 m the wedge has a steady colour (transparent with the map, orange
			        // without); nearer than that it blinks.
			        if(nextDistance > 120) {
						if(mapMode!=3){ // 彩色UI 				    
					    	  dirColor_2=0x0000ff00;
					    	  dirColor=0x0000ff00;
					    }else{
					    	  dirColor = 0x88ff6600;
					    	  dirColor_2 = 0x88ff6600;
					    }
			        }else{
			        	// blink the path when close to the car
			    	    light_sleep_cnt=light_sleep_cnt+1;
			    	    // Every 15th redraw swaps between the two colours; other redraws keep the
			    	    // last colour unless it is one of the two checked values.
			    	    if(light_sleep_cnt>=15)				    	    	
			    	    {
						    if(light_off) {
						    	  dirColor=0x88ff6600;
						    	  dirColor_2=0x88ff6600;
						    	  light_off = false;
						    }else{
						    	  dirColor=0x88ff0000;
						    	  dirColor_2=0x88ff0000;
						    	  light_off = true;
						    }
			    	        light_sleep_cnt = 0;
						}else if(dirColor==0x0000ff00){
					    	  dirColor_2=0x8800ff00;
					    	  dirColor=0x8800ff00;
						}else if(dirColor==0x00ff6600){
					    	  dirColor=0x88ff6600;
					    	  dirColor_2=0x88ff6600;
				    	}
			        }
			        paintNR2_f.setStyle(Paint.Style.FILL);
			        // Only hidden-map mode uses the blink colours; with the map the wedge stays
			        // transparent.
			        if(mapMode!=3){
				    	  paintNR2.setColor(0x00ff9900);
				    	  paintNR2_f.setColor(0x0087cefa);
				    }else{
				    	  paintNR2_f.setColor(dirColor);
				    	  paintNR2.setColor(dirColor_2);
			        }

					if(nextDistance != 0 && nextDistance > 0){
						// The far tip is at (X_EXTEND, h - z2 - Y_EXTEND), e.g. (136, 196).
						mPath2.moveTo(X_EXTEND, (float) (h-z2-Y_EXTEND));
						if(( deltaBearing >= 0 ) && (deltaBearing < 180)){
								// Near vertices scale the far side points by x/x2_w/3 in long
								// arithmetic: (141-136)*58/7/3 = 13. A middle point at one seventh
								// of the span (X_EXTEND/7 = 19) compensates the trapezoid shape.
								mPath2.lineTo(0L+(x2_p2-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
								mPath2.lineTo(X_EXTEND/7L,(float) (h-z- ((h-z-(h-z2-Y_EXTEND))/7.0))); // 為梯形路線做補償
								mPath2.lineTo(0L+(x2_p1-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
						}else if(( deltaBearing >= 180 ) && (deltaBearing <= 360)){
								mPath2.lineTo(0L+(x2_p2-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
								mPath2.lineTo(X_EXTEND/7L, (float) (h-z - ((h-z-(h-z2-Y_EXTEND))/7.0))); // 為梯形路線做補償
								mPath2.lineTo(0L+(x2_p1-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
						}else if((deltaBearing > 340) || (deltaBearing < 20)){
								mPath2.lineTo(x/3L, (float) (h-z));
								mPath2.lineTo(-x/3L, (float) (h-z));
						}else{
		                        mPath2.lineTo(-x/3L, (float) (h-z));
								mPath2.lineTo(x/3L, (float) (h-z));
						}
						mPath2.close();

						// The filled wedge is drawn first; mPath2_2 repeats the outline and is
						// stroked over it with paintNR2.
						canvas.drawPath(mPath2, paintNR2_f);

						mPath2_2.moveTo(X_EXTEND, (float) (h-z2-Y_EXTEND));
						if(( deltaBearing >= 0 ) && (deltaBearing < 180)){
								mPath2_2.lineTo(0L+(x2_p2-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
	    						mPath2_2.lineTo(X_EXTEND/7L, (float) (h-z- ((h-z-(h-z2-Y_EXTEND))/7.0))); // 為梯形路線做補償
								mPath2_2.lineTo(0L+(x2_p1-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
						}else if(( deltaBearing >= 180 ) && (deltaBearing <= 360)){
								mPath2_2.lineTo(0L+(x2_p2-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
								mPath2_2.lineTo(X_EXTEND/7L, (float) (h-z- ((h-z-(h-z2-Y_EXTEND))/7.0))); // 為梯形路線做補償
								mPath2_2.lineTo(0L+(x2_p1-X_EXTEND)*x/x2_w/3L,(float) (h-z+(h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));			
						}else if((deltaBearing > 340) || (deltaBearing < 20)){
								mPath2_2.lineTo(x/3L, (float) (h-z));
	    						mPath2_2.lineTo(0.0f, (float) (h-z-10.0));
								mPath2_2.lineTo(-x/3L, (float) (h-z));
						}else{
								mPath2_2.lineTo(-x/3L, (float) (h-z));
	    						mPath2_2.lineTo(0.0f, (float) (h-z-10.0));
								mPath2_2.lineTo(x/3L, (float) (h-z));
						}
						mPath2_2.close();

						canvas.drawPath(mPath2_2, paintNR2);

					}// if(nextDistance !=0)	

					//Show next distance text
					if(mapMode==3){
						if((deltaBearing>=50 && deltaBearing<=130)){
							if((countryCode.equals("US")) | (countryCode.equals("GB")))	{
								canvas.drawText(mFormatter.format(nextDistance  / (0.3048)), -((x2/2L)+60L), (float) (h-z2-Y_EXTEND+2.0), textPaint);
							}else{
								canvas.drawText(mFormatter.format(nextDistance), -((x2/2L)+60L), (float) (h-z2-Y_EXTEND+2.0), textPaint);
							}//end if US or GB
						}else{
							if((countryCode.equals("US")) | (countryCode.equals("GB")))	{
								canvas.drawText(mFormatter.format(nextDistance / (0.3048)), (x2/2L)+20L, (float) (h-z2-Y_EXTEND+2.0), textPaint);
							}else{
								canvas.drawText(mFormatter.format(nextDistance), (x2/2L)+20L, (float) (h-z2-Y_EXTEND+2.0), textPaint);
							}//end if US or GB
						}// if (50<=deltaBearing<=130)
					}//end-if mapMode 3
				}// if(nextBearing in range)
			}// end of if(mValues!=null && !firstFix)
		}
		
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}


		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}// end of DrawRoadPathFix
}
