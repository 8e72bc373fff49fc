/*
 * Lets the user save the device's current position as a named favourite, over a live camera
 * preview with a map on top. onCreate seeds curPoint from a cached GPS or network fix, prefills
 * the name field by reverse geocoding, and registers the location listener. The listener then
 * keeps curPoint and the lat/lon labels current for the OK, address and street-view buttons. Both
 * the location listener and the sensor listener rotate the map, but only the one matching
 * directionMode does so: GPS travel bearing or compass azimuth. OK stores the trimmed name and E6
 * coordinates in table_fav_addr4 and returns the name to the caller.
 */
package com.w.argps2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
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
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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

/**
 * Implementing SurfaceHolder.Callback ties the camera's open, preview and release steps to the
 * preview surface registered in onCreate.
 */
public class inputCurFav extends MapActivity implements SurfaceHolder.Callback{

	/**
	 * Sensor event timestamps are in nanoseconds; multiplying by this gives seconds, e.g. a
	 * 20,000,000 ns gap becomes 0.02 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Smooths raw azimuth readings in radians; values[0] is always read back from its average,
     * never from a single reading.
     */
    private AngleLowpassFilter alfM;
    /**
     * Latest position in microdegrees, written in onCreate and by each location fix and read by
     * the buttons; it stays null until some fix is known.
     */
    private GeoPoint curPoint;
	/**
	 * Point the map was last centred on by the listener; distances are measured from it so
	 * recentring waits for 10 m of movement.
	 */
	private GeoPoint checkPoint;
	
	private EditText editText;
	private TextView latText ;
	private TextView lonText ;
	private TextView unparkNoGPS;
	private TextView fav_direction_prompt;
    private double passDistance;
	/**
	 * Stays true until the first live fix, which swaps the startup marker for the my-location
	 * overlay and hides the no-GPS label.
	 */
	private boolean firstFix = true;
	private Button okButton;
	private Button cancelButton;
	private Button update_address;

	private LocationManager mLocationManager01;
	private String strLocationProvider;
	private Location mLocation01; 
	/**
	 * Output array for Location.distanceBetween: [0] distance in metres, [1] initial bearing, [2]
	 * final bearing.
	 */
	private float results[] = new float[3];
	
    /**
     * Database fields are created only when OK saves a record, and the helper is closed in the
     * same click.
     */
    private FavAddrDatabaseHelper mDatabase = null;
	private Cursor mCursor = null;
	private SQLiteDatabase mDB = null;
	
	/**
	 * Time in nanoseconds of the last accepted compass reading; 0 means no event has been seen
	 * yet.
	 */
	private long timestamp;
	private SurfaceHolder holder;
	
	private MapController mMapController;
	private MapView mapView;
	
	private RotatingLinearLayout rMapView;
	
    
	private MyLocationOverlay myLocationOverlay ;
	private SensorManager mSensorManager;
	/**
	 * Null until the first orientation is computed, then the same array object as values, so later
	 * writes to values show through it.
	 */
	private float[] mValues;
	private float driveBearing;
	/**
	 * Chooses between rotating the MapView itself (Ice Cream Sandwich and later) and passing the
	 * bearing to the rotating layout.
	 */
	private int curApiVersion;

	/**
	 * Opened in surfaceCreated and released in surfaceDestroyed; it is null whenever opening
	 * failed, which the flash button and surfaceChanged check.
	 */
	private Camera  mCamera ;
	private Camera.Parameters cameraParameters;
	private Camera  mCamera2 ;
	
    private float[] angle = new float[3];
	/**
	 * [0] is the smoothed azimuth in degrees from 0 up to 360, [1] and [2] are unfiltered pitch
	 * and roll in degrees.
	 */
	private float[] values = new float[3];
    private ImageButton flashlight_button;
    private ImageButton fav_direction;
    private int flashMode = 1;  //1: light off    2: light on
    private int flashModeMax = 2;   //flashMode min:  1  max = 2
    private int directionMode = 1;  //1: compass    2: GPS
    private int directionModeMax = 2;   //directionMode min:  1  max = 2
   
    
	private SurfaceView mSurfaceView;
    private AdView av;
 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView at the next steps,
		// since requestWindowFeature fails once content has been added.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		setContentView(R.layout.input_cur_fav);
		av = (AdView)findViewById(R.id.curFavAdView);
	    AdRequest adRequest = new AdRequest.Builder().build(); 
      // 執行載入廣告
	    av.loadAd(adRequest);  	
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
        editText = (EditText)findViewById(R.id.txtEdit);
        latText = (TextView)findViewById(R.id.lat);
		lonText = (TextView)findViewById(R.id.lon);
		fav_direction_prompt = (TextView)findViewById(R.id.fav_direction_prompt);
		rMapView = (RotatingLinearLayout)findViewById(R.id.rotating_layout_cur);
		unparkNoGPS = (TextView)findViewById(R.id.parkNoGPS);
        mapView = (MapView)findViewById(R.id.MapViewCur);
        mapView.setBuiltInZoomControls(true);   
        mMapController = mapView.getController();

        mapView.setSatellite(true); 

        curApiVersion = android.os.Build.VERSION.SDK_INT;
        alfM = new AngleLowpassFilter(); 


        // getLocationProvider fills strLocationProvider and, from the provider's cached fix,
        // mLocation01, which decides the startup path below.
        mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		curPoint = null;
		getLocationProvider();
		if (mLocation01!=null) 
		{
			curPoint = getGeoByLocation(mLocation01);
			
			 // The address is looked up a second time only when the first lookup finds nothing.
			 String tmpStr = getAddressbyGeoPoint(curPoint);
			 if(tmpStr.length()>0)
			 {
				 editText.setText(tmpStr); 
			 }
			 else
			 {
				 tmpStr = getAddressbyGeoPoint(curPoint); 
				 if(tmpStr.length()>0)
				 {
					 editText.setText(tmpStr);	 
				 }
			 }	
			 // E6 values are divided by 1,000,000 for display, e.g. 25033964 shows as 25.033964.
			 latText.setText(getString(R.string.pos_lat_str)+":"+String.valueOf(curPoint.getLatitudeE6()/1000000.0)); //curPoint
			 lonText.setText(getString(R.string.pos_lon_str)+":"+String.valueOf(curPoint.getLongitudeE6()/1000000.0)); 
		}
		mMapController.setZoom(19); 

		// Created here but added to the map only at the first live fix, and switched on and off in
		// onResume and onPause.
		myLocationOverlay = new MyLocationOverlay(this, mapView); 
   
        if (curPoint!=null)
        { 

        	mMapController.setCenter(curPoint); 
			// Marks the startup position; the first live fix removes every overlay, this one
			// included.
			mapView.getOverlays().add(new MyOverlay(null,null,null,curPoint,true)); 
        }
        else {
			if (curPoint==null)
			{
			  // Without a cached fix from the chosen provider, the network provider's last
			  // position is tried instead.
			  mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);      	
			  if (mLocation01!=null)
			  {
  					curPoint = getGeoByLocation(mLocation01);
  					
  					String tmpStr = getAddressbyGeoPoint(curPoint);
  					 if(tmpStr!=null)
  					 {
  						 editText.setText(tmpStr);
  					 }
  					 else
  					 {
						 tmpStr = getAddressbyGeoPoint(curPoint); 
						 if(tmpStr!=null)
						 {
							 editText.setText(tmpStr);
						 }
  					 }	

			  }
    		  else      		  
    		  {       			  
    			  // With no position at all a toast is shown and the activity closes; finish()
    			  // does not return from onCreate, so the setup below still runs first.
    			  LayoutInflater inflater01 = getLayoutInflater();
                  View layout = inflater01.inflate(R.layout.customtoast, null);             
    		 	  TextView tv = (TextView) layout.findViewById(R.id.toasttext); 
    		 	  Context context = getApplicationContext();
    		      Toast toast = new Toast(context);
    		      tv.setText("請移動至室外接收GPS訊號!!");  
    		      toast.setView(tv);
    		      toast.setDuration(Toast.LENGTH_SHORT);
    		      toast.setGravity(Gravity.CENTER,0,0);
    		      toast.show();
    		      finish();
    		      
    		  } 
			} 
    		  if (curPoint!=null){
    		     mMapController.setCenter(curPoint);
    			 mapView.getOverlays().add(new MyOverlay(null,null,null,curPoint,true));    		  
    		     
    		  }
    	}

		// Camera setup is driven by the surface callbacks; push-buffer type is what older
		// platforms need for a camera preview.
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);   
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);   
        // Only fetched here; the sensor listener is registered in onResume, which runs after
        // onCreate.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);       
        // Asks for updates at most every 300 ms with no minimum distance, delivered to
        // mLocationListener01 until onDestroy removes them.
        mLocationManager01.requestLocationUpdates(strLocationProvider, 300, 0,mLocationListener01); 
        	final ImageButton image_button = (ImageButton)findViewById(R.id.map_button);
    	  // Each tap toggles between satellite and map view and swaps the button icon to match.
    	  image_button.setOnClickListener(new View.OnClickListener() {
     		   public void onClick(View v) {
               if(mapView.isSatellite()==true)
               {
      			 	image_button.setImageResource(R.drawable.ic_tab_earth2);
      			 	mapView.setSatellite(false);
               }
      			 	
               else
               {
      			 	image_button.setImageResource(R.drawable.ic_tab_map);       			 	
      			 	mapView.setSatellite(true);
               }	
      		  }
      	  });  
  	      		
    	  final ImageButton streeV_button = (ImageButton)findViewById(R.id.streeView_button);
    	  streeV_button.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {

				   // Needs both a position and a compass reading; the azimuth mValues[0] goes in
				   // the heading slot of cbp, so a reading of 90 faces the view east.
				   if (curPoint == null || mValues == null) return;
				   String uri_str="google.streetview:cbll="+(curPoint.getLatitudeE6()/1000000.0)+","
                                  +(curPoint.getLongitudeE6()/1000000.0)+"&cbp=1,"+mValues[0]+",,0,1.0";	   
                   Intent intent = new Intent().setClass(inputCurFav.this, StreeViewDisp.class);
                   intent.putExtra("street_view_uri",uri_str);
                   startActivity(intent);                  
			  }
		  });
    	  
    	  
    	  flashlight_button = (ImageButton)findViewById(R.id.flashlight);
    	  flashlight_button.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   
				   // The mode advances and wraps (2 becomes 3, then resets to 1) before the camera
				   // check, so without a camera it changes but no flash or icon change follows.
				   flashMode++;
				   
				   if (flashMode>flashModeMax)
				   {
					   flashMode = 1;
				   }
 				   
				   if (mCamera == null) return;
				   cameraParameters = mCamera.getParameters();
				   List<String> flashModes = cameraParameters.getSupportedFlashModes();
				   // A null list means the camera reports no flash modes; surfaceChanged hides
				   // this button in that case.
				   if (flashModes!=null)
				   {
					   switch (flashMode)
					   {
					      case 1: //1: light off    2: light on
						      flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
		   				      cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);												
							  mCamera.setParameters(cameraParameters);
							  break;
					      case 2: //1: light off    2: light on	  
						      flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);	
		   				      cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
   				              mCamera.setParameters(cameraParameters);
					          break;
			    	   }
			       }
			  }
		  });
    	  
    	  fav_direction = (ImageButton)findViewById(R.id.fav_direction);
    	  fav_direction.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   // Cycles 1, 2, 1; the change takes effect at the next sensor event or fix,
				   // because each listener rotates the map only when the mode is its own.
				   directionMode++;
				   
				   if (directionMode>directionModeMax)
				   {
					   directionMode = 1;
				   }
                   switch (directionMode)
                   {
				      case 1: //1: compass    2: GPS 
					      fav_direction.setImageResource(R.drawable.ic_bot_directioncomp);
					      fav_direction_prompt.setText(getString(R.string.unpark_compass_str));		
						  break;
				      case 2: //1: compass    2: GPS  
					      fav_direction_prompt.setText(getString(R.string.unpark_gps_str));
					      fav_direction.setImageResource(R.drawable.ic_bot_directiongps);	
				          break;
		    	  }
			  }
		  });   
    	  
    	  update_address = (Button) findViewById(R.id.btn_address);
    	  update_address.setOnClickListener(new View.OnClickListener() {
    		   public void onClick(View v) {

    			   // The field is blanked first, so with no curPoint it stays blank; the OK toast
    			   // below is shown either way.
    			   editText.setText(" ");
    				
    			   if (curPoint!=null)
				   {  	
  				       String tmpStr = getAddressbyGeoPoint(curPoint);
  					   if(tmpStr!=null)
  					   {
  						   editText.setText(tmpStr); 
  					   }
  					   else
  					   {
  						   tmpStr = getAddressbyGeoPoint(curPoint); 
  						   if(tmpStr!=null)
  						   {
  							  editText.setText(tmpStr);
  						   }
  					   }		  
    			   }
    			   LayoutInflater inflater01 = getLayoutInflater();
                   View layout = inflater01.inflate(R.layout.customtoast, null);             
    		 	   TextView tv = (TextView) layout.findViewById(R.id.toasttext); 
    		 	   Context context = getApplicationContext();
    		       Toast toast = new Toast(context);
    		       tv.setText("OK!!");  
    		       toast.setView(tv);
    		       toast.setDuration(Toast.LENGTH_SHORT);
    		       toast.setGravity(Gravity.CENTER,0,0);
    		       toast.show();
    	 	  }
         });	
    	  
    	 
    	  
    	  okButton.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View v) {
    		 // A name is required after trimming; both the result extra and the stored name carry
    		 // the trimmed text plus one trailing space.
    		 if (editText.getText().toString().trim().length()>0)
    		 {
    				   
  			   Intent result = new Intent();
                   result.putExtra("inputTXT",editText.getText().toString().trim()+" ");	
  		       inputCurFav.this.setResult(RESULT_OK,result); 
  		       
  		       // A new helper is opened for each save and closed in the finally block.
  		       mDatabase = new FavAddrDatabaseHelper(getApplicationContext());
               mDB = mDatabase.getWritableDatabase();
 
      		       mDB.beginTransaction();
      		    try
      		    {	
      		        ContentValues addrRecordToAdd = new ContentValues();
      		         /*
      		    	   "addr_name VARCHAR(20)," +
       				   "addr_type VARCHAR(20)," +
       				   "latitude INTEGER," +
       				   "longitude INTEGER," +
       				   "_id Integer PRIMARY KEY AUTOINCREMENT);";	  
      		           */

      		       addrRecordToAdd.put("addr_name",editText.getText().toString().trim()+" ");
      		       // Each saved row has type "H" and integer E6 coordinates, matching the column
      		       // list above.
      		       addrRecordToAdd.put("addr_type","H");
      		       addrRecordToAdd.put("latitude",curPoint.getLatitudeE6());
      		       addrRecordToAdd.put("longitude",curPoint.getLongitudeE6());
         	       mDB.insert("table_fav_addr4", null, addrRecordToAdd); 
              
      	            // endTransaction commits only once this has been reached; an exception before
      	            // it makes endTransaction roll the insert back.
      	            mDB.setTransactionSuccessful();
                    LayoutInflater inflater01 = getLayoutInflater();
                    View layout = inflater01.inflate(R.layout.customtoast, null);             
     		 	    TextView tv = (TextView) layout.findViewById(R.id.toasttext); 
     		 	    Context context = getApplicationContext();
     		        Toast toast = new Toast(context);
     		        tv.setText("OK!!");  
     		        toast.setView(tv);
     		        toast.setDuration(Toast.LENGTH_SHORT);
     		        toast.setGravity(Gravity.CENTER,0,0);
     		        toast.show();
      		   	}
   		           finally
   		         {
     		 		   // Runs whether or not the block completed, so the transaction is always
     		 		   // ended and the helper closed.
     		 		   mDB.endTransaction();
     		 		   mDatabase.close();
    		         }
    		      // Closes the screen with the RESULT_OK intent set earlier in this click.
    		      finish(); 	
    			} 
    			  else
    			  {
         			  LayoutInflater inflater01 = getLayoutInflater();
                      View layout = inflater01.inflate(R.layout.customtoast, null);             
        		 	  TextView tv = (TextView) layout.findViewById(R.id.toasttext); 
        		 	  Context context = getApplicationContext();
        		      Toast toast = new Toast(context);
        		      tv.setText("Must input place name!!");  
        		      toast.setView(tv);
        		      toast.setDuration(Toast.LENGTH_SHORT);
        		      toast.setGravity(Gravity.CENTER,0,0);
        		      toast.show();
    			  }
    		  }
    	  });
    	  
    	  cancelButton.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View v) {

    		       inputCurFav.this.finish();
    		  }
    	  });

	}

	/**
	 * Required by MapActivity; false reports that no route is shown on the map.
	 */
	public boolean isRouteDisplayed() {
		return false;
	}	

	/** 
	 * 取得可用的Location Provider 
	 */  
	public void getLocationProvider() {  
		try {     
			// Asks for fine accuracy with bearing and speed at low power; any exception is printed
			// and leaves the provider and location fields as they were.
			Criteria mCriteria01 = new Criteria();
			mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);  // 高精確度
			mCriteria01.setAltitudeRequired(false);         // 不要求海拔
			mCriteria01.setBearingRequired(true);           // 要求方位
			mCriteria01.setSpeedRequired(true);             // 要求速度
			mCriteria01.setCostAllowed(true);               // 允許有花費
			mCriteria01.setPowerRequirement(Criteria.POWER_LOW); // 低功耗     	    

			strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);			 
			// With every provider off, the best one is taken anyway; it gives fixes once it is switched on.
			if (strLocationProvider == null) strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, false);
			// Null when the provider has no cached fix, which sends onCreate to the network
			// fallback.
			mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);    
		} catch (Exception e) {  
			e.printStackTrace();     
		} 
	} 

	/**
	 * Each fix refreshes curPoint and the labels; the map is recentred and its GPS bearing taken
	 * relative to checkPoint.
	 */
	public final LocationListener mLocationListener01 = new LocationListener() 
	{
		public void onLocationChanged(Location location)   // 當地點改變時 
		{
			mLocation01 = location;
			if (mLocation01!=null) 
			{
				curPoint = getGeoByLocation(mLocation01);
				latText.setText(getString(R.string.pos_lat_str)+":"+String.valueOf(curPoint.getLatitudeE6()/1000000.0)); //curPoint
				lonText.setText(getString(R.string.pos_lon_str)+":"+String.valueOf(curPoint.getLongitudeE6()/1000000.0)); 
				if (firstFix==true)
				{
				   // Clears the startup marker and shows the live my-location overlay instead;
				   // checkPoint starts at this fix, so the first distance is 0.
				   mapView.getOverlays().removeAll(mapView.getOverlays());
				   mapView.invalidate();
			       mapView.getOverlays().add(myLocationOverlay);
			       checkPoint = curPoint;
			       mMapController.setCenter(curPoint);
			        
			       unparkNoGPS.setVisibility(View.INVISIBLE);
			       firstFix=false;
				}
				
				// Distance and bearing run from the last centre, not from the previous fix; with
				// fixes 4 m apart in a line, the third (12 m) recentres.
				Location.distanceBetween(checkPoint.getLatitudeE6()/1000000.0,
						  checkPoint.getLongitudeE6()/1000000.0,
						  curPoint.getLatitudeE6()/1000000.0,
						  curPoint.getLongitudeE6()/1000000.0,results);			 
				passDistance = (double)results[0];	 
				if (passDistance>=10.0)
				{
					mMapController.setCenter(curPoint); 
					checkPoint = curPoint;
				}
				// results[1] is the initial bearing from checkPoint to curPoint, from -180 to 180;
				// this maps it to 0..360 (e.g. -45 becomes 315).
				driveBearing = (float) ((results[1]+360)%360);
	 			if (directionMode==2)//1: compass    2: GPS
                {
                    // The map is turned by minus the bearing so the travel direction points up,
                    // e.g. bearing 90 (east) turns it -90 degrees.
                    if (curApiVersion>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
        			   mapView.setRotation(- driveBearing);
        			   mapView.invalidate();
                    }
                    else
                    {
                       rMapView.setBearing(driveBearing);        			
        	           rMapView.invalidate();  
                    }
                }  
			}
		}

		public void onProviderDisabled(String provider)   // 當GPS或網路定位功能關閉時
		{
			// Only the cached Location is cleared; curPoint keeps the last point for the map and
			// buttons.
			mLocation01=null;
		}

		public void onProviderEnabled(String provider)    // 當GPS或網路定位功能開啟
		{

		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}
	};

	/**
	 * Degrees are scaled by 1E6 and truncated to int, e.g. 121.5654177 becomes 121565417; a null
	 * location, or an exception, gives null.
	 */
	private GeoPoint getGeoByLocation(Location location)
	{
		GeoPoint gp = null;
		try
		{
			if (location!=null)
			{
				double geoLatitude=location.getLatitude()*1E6;
				double geoLongitude=location.getLongitude()*1E6;
				gp = new GeoPoint((int)geoLatitude,(int)geoLongitude);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return gp;
	}

	
	
	/**
	 * Forward geocoding: one lookup plus up to 20 retries, stopping at the first non-empty answer;
	 * the first match is converted to E6 and null means nothing was found.
	 */
	private GeoPoint getGeoPointByAddress(String strAddress) 
	{		

		GeoPoint mGPoint=null;
		try 
		{

			Geocoder mGcoder = new Geocoder(this, Locale.getDefault());  

			List<Address> lsAddress;  

			lsAddress = mGcoder.getFromLocationName(strAddress, 1); 
			for (int j=0;lsAddress.size()==0&&j<20;j++) //重複取20次的位址
			{
				lsAddress = mGcoder.getFromLocationName(strAddress, 1); 
			} 

			if(!lsAddress.isEmpty()) 
			{
				Address mLocation = lsAddress.get(0);			
				mGPoint  = new GeoPoint( (int)(mLocation.getLatitude()*1E6),(int)(mLocation.getLongitude()*1E6));		
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();  
		} 
		
		return mGPoint;

	} 

    /**
     * Joins every address line of the first reverse-geocoding match, each followed by a newline,
     * e.g. two lines give "line0\nline1\n"; a null point gives "".
     */
    public String getAddressbyGeoPoint(GeoPoint gp) { 
    	// If the geocoder fails or finds nothing, this returns an empty string, not null.
    	String strReturn="" ;
    	try
    	{ 
    		
    		if (gp!=null)
    		{
    		   Geocoder gc = new Geocoder(this, Locale.getDefault());    	
    		   double  geoLatitude = (double)(gp.getLatitudeE6()/1E6);
    		   double  geoLongitude = (double)(gp.getLongitudeE6()/1E6);

    		   List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);

    		   StringBuilder sb = new StringBuilder(); 
    		   if (lstAddress.size() > 0) 
    		   {  
    			   Address adsLocation = lstAddress.get(0);  
    			   for (int i=0; i<=adsLocation.getMaxAddressLineIndex(); i++) 
    			   {  
    				   sb.append(adsLocation.getAddressLine(i)).append("\n"); 

    			   }  
    		   }  
    		   strReturn=sb.toString();
    		} 
    	} catch (Exception e) 
    	{ 
    		e.printStackTrace(); 
    	}
    	
    	return strReturn; 
    } 
    

    /**
     * Opens the default camera and binds it to the holder; on failure any opened camera is
     * released and mCamera left null.
     */
    @Override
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
	 * Runs after surfaceCreated whenever the surface size or format changes; the preview is
	 * stopped, the flash button hidden if no flash modes exist, and the preview restarted on the
	 * new surface.
	 */
	@Override 
    public void surfaceChanged(SurfaceHolder surfaceholder, int format,   int w, int h) { 
       
        if(surfaceholder.getSurface() == null || mCamera == null){ 
           return;  
        } 
       
      try { 
         mCamera.stopPreview(); 
       } catch (Exception e){}

         cameraParameters = mCamera.getParameters();
		 List<String> flashModes = cameraParameters.getSupportedFlashModes();
		 if (flashModes==null)
		 {
			 flashlight_button.setVisibility(View.INVISIBLE);
             flashlight_button.invalidate();
		 }
         if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.HONEYCOMB)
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
     * Stops the preview, then releases and nulls the camera so later callbacks and the flash
     * button skip it.
     */
    @Override 
    public void surfaceDestroyed(SurfaceHolder surfaceholder) { 

    	stopCamera();
    	if (mCamera != null) mCamera.release();
 		mCamera = null;

    } 
    
    /**
     * Sets JPEG pictures at 1024x768 and starts the preview; it does nothing without an open
     * camera, and errors are printed.
     */
    private void initCamera(){ 

         if (mCamera != null){ 

           try{ 
               Camera.Parameters parameters = mCamera.getParameters(); 
               parameters.setPictureFormat(PixelFormat.JPEG); 
               parameters.setPictureSize( 1024, 768 );

               mCamera.setParameters(parameters);
               mCamera.startPreview(); 
          } catch (Exception e){ 
          e.printStackTrace(); 
         } 

       } 

     } 

    /**
     * Stops the preview if a camera is open; any error is printed, not thrown.
     */
    private void stopCamera(){ 

        if(mCamera != null){ 

          try{ 
           mCamera.stopPreview(); 
          } catch (Exception e) { 
           e.printStackTrace();

          } 
        } 
  
  } 

	/**
	 * Accelerometer and magnetometer arrays are kept between events, and orientation is computed
	 * only once both have arrived.
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
        
		float[] mGravity;
		float[] mGeomagnetic;
		float[] mGyroscop;
		float[] deltaAngle = new float[3];
	    
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			
	        // Gyroscope and orientation events match neither type; they only re-run the
	        // computation with the stored arrays.
	        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	            mGravity = event.values;
	        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
	            mGeomagnetic = event.values;
	        
	        if (mGravity != null && mGeomagnetic != null) { 
	        	// 16-element arrays are accepted by getRotationMatrix as 4x4 matrices; the remap
	        	// adapts the axes to the landscape orientation this activity forces before azimuth
	        	// is read.
	        	float R[] = new float[16];
	        	float I[] = new float[16];
	        	float J[] = new float[16];
	        	boolean success = SensorManager.getRotationMatrix(R, I, mGravity,mGeomagnetic);
	        	if (success) {         
	        		float orientation[] = new float[3];
	        		SensorManager.remapCoordinateSystem(R,SensorManager.AXIS_Z,SensorManager.AXIS_MINUS_X,J);
	        		SensorManager.getOrientation(J, orientation);           
	        	
	        		float dT,dA,speed;
	        		speed=-1.0f;
	        		if (timestamp!=0) 
	        		{  
			            // event.timestamp表示當前事件的時間戳記 
	        			// NS2S = 1.0f / 1000000000.0f;納秒到秒
			            dT = (event.timestamp-timestamp) * NS2S;				          
			            // Change in degrees from the last accepted azimuth, folded to at most 180,
			            // e.g. 350 against 10 gives 340 and then 20; 20 degrees over 0.02 s is
			            // 1000 deg/s.
			            dA = Math.abs((float) ((360+orientation[0]/3.1415926*180)%360)- values[0]);
			            if (dA>180.0f) dA=360.0f-dA; 
	        			if (dT>0) speed = dA/dT; 			
			        }	
	              
	        		// The next event measures the time since the last accepted reading, the one
	        		// that values[0] holds.
	        		if (timestamp == 0) timestamp = event.timestamp; 

				   
	        		// Readings turning at 3000 deg/s or more are rejected. On the first event
	        		// speed stays -1, so that reading only sets timestamp.
	        		if (speed<3000.0f&&speed>=0.0f)
				    {
				        alfM.add(orientation[0]);					   
				        timestamp = event.timestamp;
				        // The radian average is converted to degrees and shifted into 0..360, e.g.
				        // -0.5 rad is -28.6, giving 331.4.
				        values[0] = (float) (((360+(alfM.average()/3.1415926*180))%360));
				    } 
				   
				    values[1] = (float) (orientation[1]/3.1415926*180);	        	    
				    values[2] = (float) (orientation[2]/3.1415926*180);
				   
				  /*  
				              values[0] ： z 軸，即方向角 
                           	  values[1]： x 軸，即傾斜角度 
 			                  values[2]： y 軸，即旋轉角度 
 			                  values[0] : 0 --  360.0       北:0, 東:90, 南:180, 西:270
				   */
				    mValues = values;
				    // Compass mode turns the map by minus the azimuth, so the facing direction
				    // points up.
				    if (directionMode==1)//1: compass    2: GPS
	                {
                        if (curApiVersion>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        {
            			   mapView.setRotation(-(float) mValues[0]);
            			   mapView.invalidate();
                        }
                       else
                        {
                           rMapView.setBearing((float) mValues[0]);        			
        	               rMapView.invalidate();        		  		
        	            } 
                    }
	        	}	
	         }
	     }
    };  
    
    /**
     * Registers one listener for all four sensor types at game rate, and enables the my-location
     * overlay and the ad after the activity resumes.
     */
    @Override
	protected void onResume() {
		super.onResume(); 
		
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor gyroscop = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);	
		Sensor orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		mSensorManager.registerListener(sensorEventListener,accelerometer,SensorManager.SENSOR_DELAY_GAME); 
		mSensorManager.registerListener(sensorEventListener,magField,SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener,gyroscop ,SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(sensorEventListener,orientationSensor,SensorManager.SENSOR_DELAY_GAME);
		
		myLocationOverlay.enableMyLocation();
		av.resume();	
	}

	/**
	 * One unregister call removes the listener from all four sensors; location updates keep
	 * running until onDestroy.
	 */
	@Override
	protected void onPause() {
	
		mSensorManager.unregisterListener(sensorEventListener);

		av.pause();
		super.onPause(); 
		myLocationOverlay.disableMyLocation();
	}
	
	/**
	 * Stops location updates and drops the keep-screen-on flag before the ad view is destroyed.
	 */
	@Override
	public void onDestroy(){
		
		mLocationManager01.removeUpdates(mLocationListener01); 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //清除螢幕恆亮
		av.destroy();		
		super.onDestroy();
	}
}
