/*
 * Activity where the user records where the car is parked: it shows a camera preview behind a
 * satellite map centred on the latest position, takes an optional note, and on OK saves the
 * position, the note and the country code through Parking before finishing with RESULT_OK. The
 * position comes first from the best provider's last known fix, then from the network provider,
 * and later from updates delivered to mLocationListener01, which refreshes curPoint, the lat/lon
 * labels and the map centre. The map turns with the compass heading from accelerometer and
 * magnetometer events in directionMode 1, or with the GPS bearing between fixes in directionMode
 * 2. Sensor listening and the location overlay follow onResume/onPause, while location updates are
 * removed only in onDestroy.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.w.driving.MyOverlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Park  extends MapActivity implements SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;	 
	private SurfaceHolder holder;
	private Camera mCamera;
	private Camera mCamera2;
	private Button okButton, cancelButton;
	private ImageButton flashlight_button,park_direction;
	private TextView latText, lonText, unparkNoGPS, park_direction_prompt;
	private EditText editText;
	private Location  mLocation01;
	private LocationManager  mLocationManager01;
	private String  strLocationProvider;
	/**
	 * curPoint stays null until some fix is known; the OK and street view handlers both branch on
	 * that. checkPoint is the point the map was last recentred on.
	 */
	private GeoPoint curPoint, checkPoint, shiftPoint; // current point,point checked, shift point
	private double passDistance; // passed distance
	private float driveBearing; // driving bearing
	/**
	 * Stays true until the listener's first fix, which also sets checkPoint, so checkPoint is
	 * non-null before the listener passes it to distanceBetween.
	 */
	private boolean firstFix=true;
	/**
	 * Output of Location.distanceBetween: [0] is the distance in metres, [1] the initial bearing
	 * and [2] the final bearing, both in degrees.
	 */
	private float results[]=new float[3];
	private Location shiftLoc; // shift location
	private MapController mMapController; 
	private MapView mapView;
	private RotatingLinearLayout rMapView;
	private MyLocationOverlay myLocationOverlay;
	private float angle[] = new float[3];	
	private float values[] = new float[3];	
	/**
	 * Only index 0 is used: it holds the smoothed compass heading plus 90 degrees, which drives
	 * compass-mode map rotation and the street view heading.
	 */
	private float mValues[] = new float[3];	
	private Parameters p;
	/**
	 * flashMode cycles 1..flashModeMax, where 1 means torch off and 2 means torch on;
	 * directionMode cycles the same way, where 1 means compass rotation and 2 means GPS-bearing
	 * rotation.
	 */
	private int flashMode=1,flashModeMax=2;
	private int directionMode=1,directionModeMax=2;
	
	/** Favorite Address DataBase */	
	private FavAddrDatabaseHelper mDatabase = null;
	/** Cursor */
	private Cursor mCursor = null;
	/** DataBase */
	private SQLiteDatabase mDB = null;
	/** Parking Object */
	private Parking parkM;
	private AdView av;
	private AngleLowpassFilter alfM;
	private SensorManager mSensorManager;
	
	private final float[] mRotationM = new float[9];
	private final float[] mRotationV = new float[3];
	private float[] mAccelV = new float[3];
	private float[] mMagnetV = new float[3];
	private static final float NS2S = 1.0f / 1000000000.0f;
	private float timestamp;
	private String countryCode="";//Default Country/Region Code,not null
	private int curApiVersion;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This has to run before setContentView, because Android throws if a window feature is
		// requested after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		// The flag is cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.park);
		
		// add the AdMob
		av = (AdView) findViewById(R.id.parkAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		av.loadAd(adRequest);
		
		Bundle bul_Extra = this.getIntent().getExtras();
		if (bul_Extra != null)
		{
			countryCode=bul_Extra.getString("countryCode");
			// An empty code is stored as a single space, which is the same value
			// Parking.getParkCountryCode returns when no code is stored.
			if(countryCode.equals(""))countryCode=" ";
		}		
		okButton = (Button) findViewById(R.id.btn_ok);	
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		editText= (EditText) findViewById(R.id.txtEdit);		
		latText = (TextView) findViewById(R.id.lat);
		lonText = (TextView) findViewById(R.id.lon);
		unparkNoGPS = (TextView) findViewById(R.id.parkNoGPS);
		rMapView = (RotatingLinearLayout) findViewById(R.id.rotating_layout_cur);
		park_direction_prompt = (TextView) findViewById(R.id.park_direction_prompt);
		mapView = (MapView) findViewById(R.id.MapViewCur);
		mMapController = mapView.getController();
		mapView.setSatellite(true);		
		parkM=new Parking(Park.this);
		// The location listener compares this with ICE_CREAM_SANDWICH to choose between rotating
		// the MapView itself and rotating the wrapping RotatingLinearLayout.
		curApiVersion = Build.VERSION.SDK_INT;
		alfM = new AngleLowpassFilter(); // Angular low-pass filter
		mLocationManager01= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		curPoint=null;		
		// Sets strLocationProvider and mLocation01 as side effects; mLocation01 may still be null
		// if that provider has never had a fix.
		getLocationProvider();
		if(mLocation01 != null){		
			curPoint= getGeoByLocation(mLocation01);
			// GeoPoint keeps microdegree integers, so dividing by 1E6 gives degrees, e.g. 25033000
			// becomes 25.033.
			latText.setText(getString(R.string.car_pos_str)+" "+getString(R.string.pos_lat_str)+":\n"+String.valueOf(curPoint.getLatitudeE6()/1E6));
			lonText.setText(getString(R.string.pos_lon_str)+":\n"+String.valueOf(curPoint.getLongitudeE6()/1E6));	
		}
		mMapController.setZoom(19);		
		// set myLocationOverlay
		myLocationOverlay=new MyLocationOverlay(this, mapView);
		if(curPoint != null){
			mMapController.setCenter(curPoint);
			// The first fix from the listener removes every overlay, this marker included, and
			// puts myLocationOverlay in its place.
			mapView.getOverlays().add(new MyOverlay(null,null,null,curPoint,true));
		}else{
			if(curPoint == null){
				// Get the location from a non-gps location provider
				mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mLocation01 != null) {
					curPoint= getGeoByLocation(mLocation01);
					latText.setText(getString(R.string.car_pos_str)+" "+getString(R.string.pos_lat_str)+":\n"+String.valueOf(curPoint.getLatitudeE6()/1E6));
					lonText.setText(getString(R.string.pos_lon_str)+":\n"+String.valueOf(curPoint.getLongitudeE6()/1E6));	
				}
			}
			if(curPoint != null){
				mMapController.setCenter(curPoint);
				mapView.getOverlays().add(new MyOverlay(null,null,null,curPoint,true));
			}
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);		
		// Push buffers are what the camera preview needs on older Android versions; newer versions
		// ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);	
		
		// A minimum time of 300 ms and a minimum distance of 0 let almost every fix through, so
		// recentring and GPS-bearing rotation are decided in the listener rather than by the
		// provider.
		mLocationManager01.requestLocationUpdates(strLocationProvider, 300, 0,mLocationListener01);	
	
		final ImageButton  image_button = (ImageButton) findViewById(R.id.map_button);
		image_button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
					if (mapView.isSatellite())
					{
						image_button.setImageResource(R.drawable.ic_tab_earth2);
						mapView.setSatellite(false);
					}else{
						image_button.setImageResource(R.drawable.ic_tab_map);
						mapView.setSatellite(true);
					}	
				}					
		});
		
		final ImageButton  streeV_button = (ImageButton) findViewById(R.id.streeView_button);
		streeV_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// no position yet, nothing to show
					if(curPoint == null) return;
					// The street view URI puts the position in cbll and the compass heading from
					// mValues[0] in the cbp field, so the view opens facing the way the device
					// points.
					String uri_str="google.streetview:cbll="+ curPoint.getLatitudeE6()/1E6+","+curPoint.getLongitudeE6()/1E6+"&cbp=1,"+ mValues[0] +",,0,1.0";
					Uri uri = Uri.parse(uri_str);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}						
		});
		
		flashlight_button = (ImageButton) findViewById(R.id.flashlight);
		flashlight_button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The mode advances before the camera check, so with no camera the stored mode
				// still changes even though nothing is applied.
				flashMode++;
				if(flashMode>flashModeMax) flashMode=1;
				if (mCamera == null) return;
				p = mCamera.getParameters();
				// check if flash mode is supported
				List<String> flashModes = p.getSupportedFlashModes();
				// A null list means the camera reports no flash support; surfaceChanged hides this
				// button in that case.
				if (flashModes != null) {
					switch(flashMode){
					case 1:	
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
							p.setFlashMode(Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(p);
							break;
					case 2:								
							flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
							p.setFlashMode(Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(p);
							break;
					}
				}
			}			
		});
		
		park_direction = (ImageButton) findViewById(R.id.park_direction);
		park_direction.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only the prompt and icon change here; the mode is read on each later sensor
				// event and each later location fix to choose the rotation source.
				directionMode++;
				if(directionMode>directionModeMax) directionMode=1;
				switch(directionMode){
				case 1:		
							park_direction.setImageResource(R.drawable.ic_bot_directioncomp);
							park_direction_prompt.setText(getString(R.string.unpark_compass_str));
							break;
				case 2:
							park_direction_prompt.setText(getString(R.string.unpark_gps_str));
							park_direction.setImageResource(R.drawable.ic_bot_directiongps);
							break;							
				}
			}
		});

		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// An error shows only when there is neither a note nor a position; either one
				// alone is enough to save.
				if((editText.getText().toString().trim().length() <= 0)&&curPoint ==null) {
					// Neither a note nor a position: show an error prompt.
					LayoutInflater inflater = getLayoutInflater();
			        View layout = inflater.inflate(R.layout.customtoast,null);
			        TextView tv = (TextView) layout.findViewById(R.id.toasttext);
			        Context context = getApplicationContext();
					Toast toast = new Toast(context);
					tv.setText(getString(R.string.unpark_no_position_str));					
					toast.setView(tv);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0); 
					toast.show();							
				} else {
					Intent result = new Intent();
			        // The trailing space keeps the returned text from ever being empty, even when
			        // the note is blank.
			        result.putExtra("inputTXT",editText.getText().toString().trim()+" ");
					setResult(Activity.RESULT_OK,result);
					if(curPoint==null){
						// With no fix, the point (-1,-1) is stored. This is the same value
						// Parking.getLocation returns when no position exists, yet isParked will
						// report true because both keys are written.
						parkM.park(new GeoPoint(-1,-1),editText.getText().toString().trim(), countryCode);								
					}else{
						// A new GeoPoint built from the coordinates is stored, so the record does
						// not hold on to curPoint itself.
						parkM.park(new GeoPoint(curPoint.getLatitudeE6(),curPoint.getLongitudeE6()),editText.getText().toString().trim(),countryCode);								
					}
					finish();
				    }
				}	
		});        

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }
	/**
	 * MapActivity requires this method; no route is drawn on this map.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
	/** Get location provider */
	public void getLocationProvider(){
		   try {
			   Criteria mCriteria01 = new Criteria();
			   mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
			   mCriteria01.setAltitudeRequired(false);
			   mCriteria01.setBearingRequired(true);
			   mCriteria01.setSpeedRequired(true);
			   mCriteria01.setCostAllowed(true);
			   mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
			   strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);
			   // With every provider off, the best one is taken anyway; it gives fixes once it is switched on.
			   if (strLocationProvider == null) strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, false);
			   mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
		   }catch (Exception e) {
			   e.printStackTrace();
		   }
	}
	
	/** Location listener*/
	public final LocationListener mLocationListener01 =new LocationListener(){
		public void onLocationChanged(Location location) {
			mLocation01 = location;
			if (mLocation01 != null)
			{
				curPoint= getGeoByLocation(mLocation01);
				latText.setText(getString(R.string.car_pos_str)+" "+getString(R.string.pos_lat_str)+":\n"+String.valueOf(curPoint.getLatitudeE6()/1E6));
				lonText.setText(getString(R.string.pos_lon_str)+":\n"+String.valueOf(curPoint.getLongitudeE6()/1E6));
				if(firstFix){
					mapView.getOverlays().removeAll(mapView.getOverlays());
					mapView.invalidate();
					mapView.getOverlays().add(myLocationOverlay);					
					checkPoint=curPoint;
					mMapController.setCenter(curPoint);
					unparkNoGPS.setVisibility(View.INVISIBLE);
					firstFix=false;
				}
				// Measures from the last recentring point, not from the previous fix, so many
				// small moves add up until they pass the threshold.
				Location.distanceBetween((double)checkPoint.getLatitudeE6()/1E6, (double)checkPoint.getLongitudeE6()/1E6, 
						(double)curPoint.getLatitudeE6()/1E6, (double)curPoint.getLongitudeE6()/1E6, results);
				passDistance=(double) results[0];
				// For example, 7 m from checkPoint leaves the map where it is, while 12 m
				// recentres it and makes curPoint the new checkPoint.
				if (passDistance>=10){
					mMapController.setCenter(curPoint);
					checkPoint=curPoint;
				}	
				// distanceBetween gives bearings from -180 to 180; adding 360 and taking the
				// remainder maps them into 0 to 360, e.g. -90 becomes 270 and 45 stays 45.
				driveBearing=(results[1]+360)%360;	
				if(directionMode==2){
					if(curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						// Rotating by the negated bearing turns the direction of travel to the top
						// of the screen.
						mapView.setRotation(-driveBearing);
						mapView.invalidate();
					}else{
						rMapView.setBearing(driveBearing);
						rMapView.invalidate();
					}
				}
			}
		}

		public void onProviderDisabled(String provider) {
			// Only the raw location is cleared; curPoint keeps the last position, so OK can still
			// save it.
			mLocation01 = null;
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/** Location To GeoPoint */
	private GeoPoint getGeoByLocation(Location location){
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

	/**     
	 * Get GeoPoint Info via Address Name */
	private GeoPoint getGeoPointByAddress(String strAddress){
		Geocoder mGcoder;
		GeoPoint mGPoint = null;
		try{			
			mGcoder = new Geocoder(Park.this, Locale.getDefault());
			List<Address>  lsAddress = mGcoder.getFromLocationName(strAddress, 1);	
			int j=0;
			while (lsAddress.size() == 0 && j<20) {
				lsAddress = mGcoder.getFromLocationName(strAddress, 1);
			    j++;
			}	
			if(!lsAddress.isEmpty()){
				Address mLocation=lsAddress.get(0);
				mGPoint=new GeoPoint((int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return mGPoint;
	}
	/**
	 * Get Address Name via GeoPoint Info
	 */
	public String getAddressbyGeoPoint(GeoPoint gp){
		String strReturn = "";
		try {
			if (gp != null) {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = (double) gp.getLatitudeE6() / 1E6;
				double geoLongitude = (double) gp.getLongitudeE6() / 1E6;
				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					// The bound is inclusive because getMaxAddressLineIndex returns the last
					// index, or -1 when there are no lines, in which case the loop is skipped.
					for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++)
						sb.append(adsLocation.getAddressLine(i)).append("\n");
				}
				strReturn = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}
	  /**Camera */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			if (mCamera != null) mCamera.release();
			mCamera = null;
		}
	}
	/**
	 * Returns early without a surface or a camera. Otherwise it stops the preview, hides the
	 * flashlight button when flash modes are missing, reattaches the holder and restarts the
	 * preview.
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {	
			// If your preview can change or rotate, take care of those events here.             
		    // Make sure to stop the preview before resizing or reformatting it.
		    if (surfaceholder.getSurface() == null || mCamera == null){
		      return;
		    }
		    try {
		      // stopPreview can throw when no preview is running, as on the first call after
		      // surfaceCreated, so that case is ignored.
		      mCamera.stopPreview();
		    }catch (Exception e) {
		    }
		    p = mCamera.getParameters();
		    List<String> flashModes = p.getSupportedFlashModes();
		    if (flashModes == null) {
		    	//Set button invisible if flashlight is not supported
		    	flashlight_button.setVisibility(View.INVISIBLE);
		    	flashlight_button.invalidate();
		    }
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    {
		    }
		    try {
		      mCamera.setPreviewDisplay(surfaceholder);		      
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
	    mCamera.startPreview();
	    
	}

	/**
	 * Releasing the camera here lets other apps use it; the next surfaceCreated opens it again.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		stopCamera();
		if (mCamera != null) mCamera.release();
		mCamera = null;
	}

	private void initCamera() {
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

	private void stopCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
	}
	
	/**
	 * These flags record whether each sensor has reported since the last onResume, so a heading is
	 * never built from readings taken before a pause.
	 */
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	/**
	 * Smoothed compass heading in degrees, kept between -180 and 180.
	 */
	private float mCurRotation;
	private final SensorEventListener sensorEventListener = new SensorEventListener()
	{
		float[] deltaAngle = new float[3];
		float[] mGravity;
		float[] mGeomagnetic;
		float[] mGyroscop;
	    @Override
	    public void onSensorChanged(SensorEvent event)
	    {
	        SensorManager.getRotationMatrixFromVector (mRotationM, event.values);
			SensorManager.getOrientation(mRotationM, mRotationV);
	        // Gyroscope and orientation events, which onResume also registers, fall through to
	        // default and return without changing the heading.
	        switch(event.sensor.getType())
	        {	        	
	            // copy new accelerometer data into mAccelV
	            case Sensor.TYPE_ACCELEROMETER:
	        	    System.arraycopy(event.values, 0, mAccelV, 0, event.values.length);
	                mLastAccelerometerSet = true;
	                break;
	            
	            // copy new magnetometer data into mMagnetV
	            case Sensor.TYPE_MAGNETIC_FIELD:
	                System.arraycopy(event.values, 0, mMagnetV, 0, event.values.length);
	                mLastMagnetometerSet = true;
	                break;

	            // other sensors do not update the heading
	            default:
	                return;
	        }
	        // The heading needs both a gravity vector and a magnetic vector, so nothing is
	        // computed until each sensor has delivered at least once.
	        if(mLastAccelerometerSet && mLastMagnetometerSet) 
	        {
	        	// compute rotation matrix
	        	SensorManager.getRotationMatrix(mRotationM, null, mAccelV, mMagnetV);
	        	// get device's orientation from rotation matrix
				SensorManager.getOrientation(mRotationM, mRotationV);		        	
                // get device's heading in degrees
	        	float rotation = (float) Math.toDegrees(mRotationV[0]);
                // Example: with mCurRotation 170 and a reading of -170, the difference is -340,
                // which wraps to 20. Adding 0.05 × 20 moves the heading to 171 instead of swinging
                // the long way round.
                float diff = rotation - mCurRotation;
                // if diff > 180, subtract 360 since it's faster to rotate opposite dir
                if (diff > 180.0f)
                    diff -= 360.0f;
                // if diff < -180, add 360 since it's faster to rotate opposite dir
                else if (diff < -180.0f)
                    diff += 360.0f;
                // move mCurRotation toward rotation by a fraction of the difference
                // so that rotation animates smoothly from one degree to the next
                mCurRotation += (float) (0.05*diff);
                // keep mCurRotation between -180 and 180
                if (mCurRotation > 180.0f)
                    mCurRotation -= 360.0f;
                else if (mCurRotation < -180.0f)
                    mCurRotation += 360.0f;
                // The heading is shifted by 90 degrees, so for example a smoothed -90 becomes 0,
                // and the street view button reuses the same value.
                mValues[0]=mCurRotation+90f;
                if(directionMode==1){
                	// Compass mode negates the heading, so the direction the device points is
                	// turned to the top of the screen.
                	mapView.setRotation(-mValues[0]);                	
                    mapView.invalidate();		                  
                }
	        }
	    }
	    public void onAccuracyChanged(Sensor sensor, int accuracy)
	    {
	    }
	};

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscop = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor ore = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	    mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	    mSensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);
	    mSensorManager.registerListener(sensorEventListener, gyroscop, SensorManager.SENSOR_DELAY_UI);
	    mSensorManager.registerListener(sensorEventListener, ore, SensorManager.SENSOR_DELAY_UI);
	    mLastAccelerometerSet = false;
	    mLastMagnetometerSet = false;
		myLocationOverlay.enableMyLocation();		
		av.resume();
	 }

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(sensorEventListener);
		av.pause();		
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	@Override
	public void onDestroy() {
		// This is the only place location updates are removed.
		mLocationManager01.removeUpdates(mLocationListener01);		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		av.destroy();
		super.onDestroy();
	}
}
