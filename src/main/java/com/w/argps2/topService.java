package com.w.argps2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * A started service that cannot be bound. It is also the preview surface callback, so the camera
 * follows the overlay SurfaceView's lifetime, and the text-to-speech init listener, so onInit
 * fixes the speech mode that the camera announcements use.
 */
public class topService extends Service  implements SurfaceHolder.Callback, TextToSpeech.OnInitListener {
	
    // TTS object
    private TextToSpeech mTts;
    // Random number generator
    private static final Random RANDOM = new Random();


    /**
     * Adds every overlay view in onCreate and removes the same views in onDestroy.
     */
    private WindowManager windowManager;
    /**
     * Chooses units (US and GB use miles, feet and mi/h) and enables the camera readout (TW only).
     * It is seeded from the saved camCountryCode preference, then filled in by the geocoder, with
     * the network country as the last fallback.
     */
    private String countryCode="";
    /**
     * Upper-cased ISO country of the mobile network, used only when the geocoder gives no country
     * code.
     */
    private String ntCountryCode="";
 
    /**
     * Gates the second geocoder attempt. onCreate sets it to 0 and then 7, and the location
     * listener allows a retry while it is at most 8 and then sets it to 9. So the listener can
     * retry once after onCreate, whether or not onCreate had a location, and never again.
     */
    private int countryCodeChkCnt=0;
	 /**
	  * Tapping toggles recording through videoStatusChange; its image switches between the idle
	  * and recording icons.
	  */
	 private ImageView videoButton; 
	 /**
	  * speedText shows whole-number speed, speedUnitText its unit, distanceInfo the distance to
	  * endPoint, timeInfo the clock and cam1 the metres to the nearest camera.
	  */
	 private TextView speedText, distanceInfo ,timeInfo, speedUnitText, cam1;   
	 /**
	  * Camera marker and speed-limit sign shown beside cam1; they are added as overlays only when
	  * the country is TW.
	  */
	 private ImageView imgCam, imgCam_s;    

	 /**
	  * driveInfo holds the formatted distance to endPoint and driveInfo2 the formatted speed; both
	  * are rebuilt on every location update.
	  */
	 private String driveInfo , driveInfo2;
	 /**
	  * Latest location from the listener or the last known location; set to null when the provider
	  * is disabled.
	  */
	 private Location mLocation01;
	 private LocationManager mLocationManager01;
	 private String strLocationProvider = "";

	 
	 /**
	  * Heading of the latest location in degrees clockwise from north. camLocCheck compares it
	  * with the bearing to each camera and with each camera's direction values.
	  */
	 private float driveBearing ;
	    /**
	     * No decimals, so 57.6 km/h is shown as 58.
	     */
	    private NumberFormat speedFormatter = new DecimalFormat("####");
	    private NumberFormat timeFormatter = new DecimalFormat("00");

	 
    /**
     * Current speed in km/h, converted from the location's metres per second.
     */
    private double driveSpeed = 0.0;
    private boolean navStart = false;
    
    /**
     * Bounding box in degrees around the current point, rebuilt by each camLocCheck.
     */
    private double lonMax,  latMin;
	 private double  lonMin;
    private double   latMax =0.0;
	 /**
	  * Positions in microdegrees (degrees times one million), as GeoPoint stores them; startPoint
	  * and curPoint both hold the latest location.
	  */
	 private GeoPoint startPoint, curPoint;
	 /**
	  * Metres from the latest location to endPoint.
	  */
	 private double nextDistance;
	 
    /**
     * Created on the thread that runs onCreate, so updateTimer runs there and may touch the
     * overlay views.
     */
    private Handler handler = new Handler();
    /**
     * Service start time in milliseconds, used to delay auto-recording by three seconds.
     */
    private Long startTime;
    
	 
	   //variable for camera
    private MediaRecorder mMediaRecorder;
    /**
     * Opened in surfaceCreated and released in surfaceDestroyed; recording can start only while it
     * is non-null.
     */
    private Camera mCamera;

    private SurfaceHolder holder;

    private String mCamId;
    
    private SurfaceView mSurfaceView;
    
    private SensorManager mSensorManager;

	/**
	 * H selects the high camcorder profile and any other value the low one; an empty preference
	 * becomes H.
	 */
	private String recQua;
 
	/**
	 * The preSet preferences hold recording quality, auto-record, camera alarm, destination and
	 * the saved country code.
	 */
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	 /**
	  * Paths of finished clips, written at videoRecCnt modulo 1000 so the index wraps inside the
	  * array.
	  */
	 private String[] videoPaths; //save video path	
    /**
     * True while a MediaRecorder is started. It decides whether a tap stops or starts recording,
     * and whether surfaceDestroyed must stop a clip.
     */
    private boolean isRecording;
    
    /**
     * Destination in microdegrees from the preferences; with nothing saved it is 0,0.
     */
    private GeoPoint endPoint;  

    /**
     * Output file of the clip being recorded. old_path keeps the finished clip for the media
     * scanner while path is reused for the next one.
     */
    private String path;
    private String old_path;

    private String name;
    /**
     * Output of Location.distanceBetween: index 0 is metres, index 1 the initial bearing and index
     * 2 the final bearing. It needs three slots to receive the bearings.
     */
    private float[] results = new float[3] ;

   /**
    * Clip length limit; when it is reached, the info listener stops the clip and starts the next
    * one.
    */
   private  final int maxDurationInMs = 120000; //Millisecond two minutes	

   /**
    * Number of clips counted so far. A tap that starts recording resets it to the folder's file
    * count, and it is compared with maxVideoRecCnt before old files are deleted.
    */
   private int videoRecCnt = 0;
   /**
    * Limit on kept clips in the ARGPS2 folder.
    */
   private int maxVideoRecCnt = 15;
   private Context context;

   
	private double currentAcceleration;
	private double maxAcceleration =0.0;
	
	 // text to speech
    private static final String TAG = "TextToSpeechDemo";

    // Voice example strings
    private static final String[] HELLOS = {
        " 1 2 3 4 5 6 7 8 9 10 SPEECH TEST"
    };


	
   //video format
    

	private boolean framRatesCheck=false;
	/**
	 * Preview frame rate picked once in surfaceChanged: 30 if supported, otherwise the maximum.
	 */
	private int preferFRP = 0, maxSuppFRP = 0;
	/**
	 * Set after the first preview-size pick, so later surfaceChanged calls skip the pick.
	 */
	private boolean videoSizeCheck =false;
	private boolean sizeFound =false;
	/**
	 * Preview size picked once in surfaceChanged.
	 */
	private int preferWidth = 0, preferHeight=0;

   //setting display density to adjust display text size
     private float pd2PixOrg, pd2Pix; 
     
     /**
      * Whole numbers only, used for metres, feet and the camera distance.
      */
     private NumberFormat mFormatter = new DecimalFormat("#######"); 
     private NumberFormat kmFormatter = new DecimalFormat("######.#"); 
   /**
    * Lets the auto-record in updateTimer fire only once per service start.
    */
   private boolean firstPlay =true; 
	/**
	 * Y turns on auto-recording; the default single space never matches.
	 */
	private String recAutoStr=" ";
   
   
   //camera location 
    private boolean cam_alarming_flag = false;
    
    /**
     * A new helper is created on every camLocCheck and closed at its end.
     */
    private CamLocDatabaseHelper camDatabase =null;
    private Cursor camCursor = null;
    private SQLiteDatabase camDB= null;
    private String passedCamLocStr = "";
    private int camAlarmCnt =0;
    /**
     * Y turns on camera checks; the default single space never matches.
     */
    private String camAlarmStr=" ";
    private String timeInfoStr="";
    
	private double camDis,  foundLat, foundLon;
	private double camBearing;
    /**
     * Location of the nearest camera at the previous check; a different camera resets the
     * announcement flags.
     */
    private double foundLatOld=0.0 , foundLonOld=0.0;
        
    //speech flag
    
    private boolean v2000_flag =false; 
    /**
     * Each band flag lets the announcement for its distance band play once per camera. camLocCheck
     * clears them when the nearest camera changes.
     */
    private boolean v1000_flag =false;
    private boolean v800_flag =false;
    private boolean v700_flag =false;
    private boolean v600_flag =false;
    private boolean v500_flag =false;
    private boolean v400_flag =false;
    private boolean v350_flag =false;
    private boolean v300_flag =false;
    private boolean v250_flag =false;    
    private boolean v200_flag =false;
    private boolean v150_flag =false;
    private boolean v100_flag =false;
    private boolean v50_flag =false;
    private boolean v20_flag =false;
    /**
     * True until the first announcement for the current camera. The bands from 700 m down to 150 m
     * and the under-50 m band require it, while the 100 m and 50 m bands do not.
     */
    private boolean camFirstAlarm = true;
    
    private int light_mode =1;
    /**
     * Whole metres for speech.
     */
    private NumberFormat speechFormatter = new DecimalFormat("######"); 
        /**
         * camDis1 is the distance to the camera found by the latest camLocCheck; 0.0 means none
         * was found.
         */
        double camDis1 =0.0,camDis2=0.0;
        /**
         * Name and number of the matched camera; a D anywhere in the number picks the alternative
         * spoken phrase and sound clip.
         */
        private String cam_loc_name = "";
        private String cam_loc_no ="";
        
   /**
    * Counts camLocCheck calls. Announcements play only on calls where it is 0, and it wraps to 0
    * at max_sleep_cycle, so starting from 0 the first, eleventh, twenty-first and later calls may
    * announce.
    */
   private int sleep_cycle = 0;  
   private int max_sleep_cycle =10;
   
	/**
	 * Speech mode set by onInit: US, CHINA, JAPAN, or CHINA_S, which plays bundled clips instead
	 * of using text-to-speech.
	 */
	private String mTts_lan_str ="US";

	/**
	 * Root of external storage; the ARGPS2 clip folder lives under it.
	 */
	private String externalpath = "";
	/**
	 * firstFlag and rCnt control how many location updates show placeholders before real values
	 * appear.
	 */
	private boolean firstFlag=true;
	private int rCnt=0;


    /**
     * Returns null, so clients cannot bind; the service runs only when started.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Builds every overlay, reads the preferences, decides the country, attaches the preview
     * surface, and then starts the timer and location updates. The views are created before the
     * timer and listener start, because both write to them.
     */
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        
        //create video button
        videoButton = new ImageView(this);  
        videoButton.setImageResource(R.drawable.ic_bot_icon_video);  

        //create speed text
        speedText = new TextView(this);   
        
        // create speed unit text
        speedUnitText = new TextView(this); 
        speedUnitText.setTypeface(speedUnitText.getTypeface(), Typeface.BOLD_ITALIC);
        //create drive info text
        distanceInfo = new TextView(this);   
        distanceInfo.setTypeface(distanceInfo.getTypeface(), Typeface.BOLD_ITALIC);

        //setting display density to adjust display text size

        pd2PixOrg = this.getResources().getDisplayMetrics().density;
        pd2Pix    = pd2PixOrg;
        timeInfo = new TextView(this);   
        timeInfo.setTypeface(timeInfo.getTypeface(), Typeface.BOLD_ITALIC);
        
        cam1 = new TextView(this);   
        
        imgCam = new ImageView(this);
        imgCam.setImageResource(R.drawable.scamred);

        imgCam_s = new ImageView(this);
        imgCam_s.setImageResource(R.drawable.cam_s50_s);
        
        //setting display density to adjust display text size
        
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the display size in pixels; heightPixels divided by density below gives
        // the height in dp.
        windowManager.getDefaultDisplay().getMetrics(dm);
        
        // Initialize text-to-speech. This is an asynchronous operation.
        // The OnInitListener (second argument) is called after initialization completes.
        mTts = new TextToSpeech(this, this);
        // Initialize SoundPool
        sound = new SoundPoolPlayerRec(this);            
        
        //setting display density to adjust display text size
        if ( (dm.heightPixels / pd2PixOrg) >= 480 ) {
            // On screens at least 480 dp tall, text scales with the pixel height: 1920 px at
            // density 3 is 640 dp, so pd2Pix becomes 6 and the speed text 360 sp. Shorter screens
            // keep fixed sizes, and pd2Pix stays at the density, which still scales shadows and
            // the button.
            pd2Pix    = ((float) dm.heightPixels) / 320;
            speedText.setTextSize(60 * pd2Pix);  
            speedUnitText.setTextSize(14 * pd2Pix); 
            distanceInfo.setTextSize(16*pd2Pix);    
            cam1.setTextSize(16*pd2Pix);    
            timeInfo.setTextSize(14*pd2Pix);        	
        } else {
            // Fixed sizes in sp for screens under 480 dp tall.
            speedText.setTextSize(90);  
            speedUnitText.setTextSize(24);  
            distanceInfo.setTextSize(26);    
            cam1.setTextSize(26);    
           timeInfo.setTextSize(24);        

        }
 
        //set speed font color and shadow color
        speedText.setTextColor(Color.RED);  
        // Shadow blur and offsets scale with pd2Pix so they stay in proportion to the text.
        speedText.setShadowLayer(5*pd2Pix,3f*pd2Pix,3f*pd2Pix, Color.BLACK); 
        // set unit font color and shadow color
        speedUnitText.setTextColor(Color.RED);  
        speedUnitText.setShadowLayer(5*pd2Pix,3f*pd2Pix,3f*pd2Pix, Color.BLACK);         
        //set info font color and shadow color
        distanceInfo.setTextColor(Color.WHITE);  
        distanceInfo.setShadowLayer(5*pd2Pix,3f*pd2Pix,3f*pd2Pix, Color.BLACK); 
        // ARGB colour with alpha 0xaa, so the box is partly transparent.
        distanceInfo.setBackgroundColor(0xaaaaaaaa);    
        // From KitKat on, the distance box is hidden until the first real distance is shown.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
           distanceInfo.setVisibility(View.INVISIBLE);
        }

        
        cam1.setTextColor(Color.RED);  
        cam1.setShadowLayer(5*pd2Pix,3f*pd2Pix,3f*pd2Pix, Color.BLACK); 
        
        timeInfo.setTextColor(Color.WHITE);  
        timeInfo.setShadowLayer(5*pd2Pix,3f*pd2Pix,3f*pd2Pix, Color.BLACK); 
        
	    //read setting
        
	    SPS	= this.getSharedPreferences("preSet", Context.MODE_PRIVATE); 
	    SPSEditor = SPS.edit();	
		// A missing quality defaults to H, the high profile.
		recQua	= SPS.getString("recQua",	"");
	    
	    if ( recQua.length() < 1 ) {
	    recQua = "H";
	    }
		
		// Auto-record and camera alarm default to a single space, so neither is on until its
		// preference says Y.
		recAutoStr  = SPS.getString("recAuto",  " ");
		camAlarmStr  = SPS.getString("camAlarm",  " ");
		
		// Destination coordinates are stored as integer microdegree strings; Integer.parseInt
		// throws on anything else.
		endPoint = new GeoPoint(Integer.parseInt(SPS.getString("endPointLat", "0")),Integer.parseInt(SPS.getString("endPointLong","0")));
		// A saved code skips the geocoder lookups below.
		countryCode = SPS.getString("camCountryCode", "");
		
		//get network country code
	    TelephonyManager tm = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

	        // Upper-cased to match the US, GB and TW comparisons.
	        ntCountryCode = tm.getNetworkCountryIso().toUpperCase();
	        countryCodeChkCnt=0;


	        // get current location information
	    mLocationManager01 = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

	    
        // Seeds mLocation01 with the best provider's last known location, so the country can be
        // looked up before any update arrives.
        getLocationProvider();
        if (mLocation01 != null){
			startPoint = getGeoByLocation(mLocation01);

			// Tries the geocoder twice; the second try runs because the counter is still 0 here.
			if (countryCode.equals("")){
				countryCode = getAddressbyGeoPoint(startPoint);
				if (countryCode.equals("") && countryCodeChkCnt <=6){
					countryCode = getAddressbyGeoPoint(startPoint);
				}
			}
			// Marks onCreate's lookup as done; the listener still allows one more retry while the
			// counter is at most 8.
			countryCodeChkCnt=7;
			}
	    
        // Initial unit labels; the listener resets the speed unit on every location update.
        if ((countryCode.equals("US"))|| (countryCode.equals("GB"))) {
        	 
             distanceInfo.setText("0000.0"+getString(R.string.argps_mi_str));  
             speedUnitText.setText("mi/h ");  	        

        }else {
        	distanceInfo.setText("0000.0"+getString(R.string.argps_km_str));  
            speedUnitText.setText("km/h "); 


        }	
        
        // The camera readout exists only for TW. cam1, imgCam and imgCam_s are added to the window
        // only in that case, and onDestroy removes them only if they were added.
        if (countryCode.equals("TW")) {
        	// Placeholder camera distance; the view stays hidden until camLocCheck finds a camera.
        	cam1.setText("0000m");  

        }
        speedText.setText("000"); 
        
       
        // TYPE_PHONE draws above other apps and needs the overlay permission; FLAG_NOT_FOCUSABLE
        // keeps key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,            
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        // With right-bottom gravity, x and y are pixel offsets from the lower-right corner.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;     
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            params.x = 0;
            params.y = 63;   
        } else {
            params.x = 0;
            params.y = 70;    
        }

        //setting display density to adjust button size
        if ((dm.heightPixels / pd2PixOrg) >= 480 ) {
            // Button size in pixels, scaled by pd2Pix; tall screens use a smaller multiplier
            // because pd2Pix is already larger there.
            params.height = (int) (20 * pd2Pix);
            params.width  = (int) (30 * pd2Pix);        
        } else {
            params.height = (int) (30 * pd2Pix);
            params.width  = (int) (40 * pd2Pix);            
        }
        
        windowManager.addView(videoButton, params);
        
        //create speed text layout and add to windows
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,            
                WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
                   
       params.gravity = Gravity.LEFT |Gravity.BOTTOM ;
        params.x = 0;
        params.y = 80; 
        windowManager.addView(speedText, params);
        
        
        
        //create speed unit text layout and add to windows

        
        params.gravity = Gravity.LEFT |Gravity.BOTTOM ;     
        // The speed unit reuses the speed text's params object with a smaller y offset, which
        // places it below the speed.
        params.x = 0;
        params.y = 60; 
        windowManager.addView(speedUnitText, params);

        
//   create drive info text layout and add to windows        
        
        
        params.gravity = Gravity.LEFT |Gravity.BOTTOM ;     
        params.x = 80;
        params.y = 50; 

        // The distance box sits 80 px to the right of the speed readout.
        windowManager.addView(distanceInfo, params);

        // Only TW gets the camera readout; onDestroy detects this through cam1's parent.
        if (countryCode.equals("TW")) {
            params.gravity = Gravity.RIGHT|Gravity.BOTTOM ;     
        	params.x = 60;
            params.y = 35;
 
        
        windowManager.addView(cam1, params);
        // The camera views start hidden and are shown only when camLocCheck finds a camera.
        cam1.setVisibility(View.INVISIBLE);
        
        //cam image
            params.gravity = Gravity.RIGHT|Gravity.BOTTOM ;     
        	params.x = 60;
            params.y = 70;
                        
            windowManager.addView(imgCam, params);
            imgCam.setVisibility(View.INVISIBLE);
        
            params.gravity = Gravity.RIGHT|Gravity.BOTTOM ;     
        	params.x = 110;
            params.y = 70;
                
            windowManager.addView(imgCam_s, params);
            imgCam_s.setVisibility(View.INVISIBLE);

        }              

        
        //initial  mSurfaceView variable
        mSurfaceView = new SurfaceView(this);
        // surfaceCreated, surfaceChanged and surfaceDestroyed on this holder open, configure and
        // release the camera.
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are needed for camera preview on older Android versions; newer
        // versions set the type themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        
        
        //create surface layout and add to windows
 
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;     
    	// Fixed 68 by 50 pixel preview, reusing the previous params object with its gravity
    	// replaced.
    	params.height = 50;
      params.width = 68;
 
        
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
        
          params.x = 0;
          params.y = 140;   

      }else {

          params.x = 0;
          params.y = 160; 
    
      }
       
        windowManager.addView(mSurfaceView, params);  

        
//create time info text layout and add to windows
        
        
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,            
                WindowManager.LayoutParams.TYPE_PHONE,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
                   
        // timeInfo uses the same offsets as the preview surface, so the clock is drawn at the
        // preview's corner.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;     
        
        
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
        
          params.x = 0;
          params.y = 140;   

      }else {

          params.x = 0;
          params.y = 160; 
    
      }
      windowManager.addView(timeInfo, params);

       
      // Room for 1000 paths; the writer wraps the index.
      videoPaths = new String[1000];

      isRecording = false;
        
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {	  
            	// A tap stops a running recording or starts a new one.
            	videoStatusChange();
            }
            
        });
        // externalpath must be set before any clip path is built.
        getExternalMounts();
        
        // The first tick comes after one second; updateTimer then reschedules itself.
        startTime = System.currentTimeMillis();
        handler.postDelayed(updateTimer, 1000);    
        
		    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
	    
        // Updates every 500 ms with no distance filter.
        mLocationManager01.requestLocationUpdates(strLocationProvider, 
        		500,0 , mLocationListener01);

    }
    
    
    /**
     * Stores the primary external storage root in externalpath; if an exception is thrown, the
     * value stays empty.
     */
    public void getExternalMounts() {
    try
    {   
            externalpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    catch ( Exception e )
    {
        e.printStackTrace();
        }
    
    }
    /**
     * Returns the first back-facing camera from Camera.open(), or null when opening throws.
     */
    public static Camera getCameraInstance(){
    Camera c = null;
    try {
    c = Camera.open(); // attempt to get a Camera instance
    }
    catch (Exception e){
    // Camera is not available (in use or does not exist)
    }
    return c; // returns null if camera is unavailable
    } 
    
    /**
     * Creates the ARGPS2 folder when it is missing and returns a path named by local time to the
     * second, in the form yyyyMMdd_HHmmss.mp4, so names sort in recording order. It also sets name
     * as a side effect.
     */
    private String createFilePath() {

    File dir = new File(externalpath);
    File appDir = new File(dir,"ARGPS2");
    if (!appDir.exists()) {
            appDir.mkdir();
             }

    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());   
    name = timeStamp+".mp4";
    return new File(appDir, name).getAbsolutePath();
    }
    
    /**
     * Resets before release so the recorder drops its configuration, then locks the camera back to
     * this process so the preview and the next recording can use it. Expects mCamera to be
     * non-null whenever a recorder exists.
     */
    private void releaseMediaRecorder(){
                    if (mMediaRecorder != null) {

                                    mMediaRecorder.reset();   // clear recorder configuration

                                    mMediaRecorder.release(); // release the recorder object

                                    mMediaRecorder = null;

                                    mCamera.lock();           // lock camera for later use

                    }

   }

   /**
    * Frees the camera for other apps and clears the field, so later checks treat it as closed.
    */
   private void releaseCamera(){
                   if (mCamera != null){
                                   mCamera.release();        // release the camera for other applications

                                   mCamera = null;

                    }

   }	
   
    /**
     * Hands the unlocked camera to a new MediaRecorder and configures it in the order
     * MediaRecorder requires: camera, sources, profile (which sets format and encoders), output
     * file and limit, then prepare. It returns false when prepare throws, and the caller then
     * releases the recorder. A new output path is built on each call.
     */
    private boolean prepareVideoRecorder2(){

            // Unlocking lets MediaRecorder use the camera; releaseMediaRecorder locks it again.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra)
            {
                // Only the two-minute limit is handled. The finished clip is closed and scanned,
                // old files are trimmed and a new clip starts at once, so recording continues in
                // two-minute pieces.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) 
                {

                		mMediaRecorder.stop();
   			
                		releaseMediaRecorder();
                		
                		// Keeps the finished path, because prepareVideoRecorder2 below overwrites
                		// path.
                		old_path = path;

                	// The client creates and connects its own scanner in an instance initializer,
                	// scans old_path once connected and disconnects when the scan completes.
                	new MediaScannerConnection.MediaScannerConnectionClient()
                	{

                	    private MediaScannerConnection msc = null;
                	    {
                	        msc = new MediaScannerConnection(getApplicationContext(), this);
                	        msc.connect();
                	    }
                	    public void onMediaScannerConnected()
                	    {
                	        msc.scanFile(old_path , null);
                	    }
			    public void onScanCompleted(String path, Uri uri)
			      {
			                  msc.disconnect();
			      }
			    };


			   // For example, the clip counted as 1000 lands in slot 0.
			   videoPaths[videoRecCnt % videoPaths.length] = old_path;


			   // Once the count reaches fifteen, each rollover deletes the single oldest file in
			   // the folder by modification time.
			   if (videoRecCnt >= maxVideoRecCnt) {
			      File dir = new File(externalpath);
			      File appDir = new File(dir,"ARGPS2");
			      File[] files =appDir.listFiles();
			      // Sorts ascending by last-modified time, so index 0 is the oldest file.
			      Arrays.sort(files, new Comparator<File>() {
			      @Override
			      public int compare(File f1, File f2) {
			      return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			      }
			      });
			      File file2 = new File(files[0].getAbsolutePath());
			      file2.delete();
			   }
			            
			   // Cleared first, so a failed prepare leaves the state as not recording.
			   isRecording = false;
			   // The new recorder gets its own copy of this listener, so the rollover repeats
			   // every two minutes.
			   if (prepareVideoRecorder2()) {
			     mMediaRecorder.start();
			     videoRecCnt++;
			     isRecording = true;	
			   } else {
			     // On failure the recorder is released and the button shows the idle icon.
			     releaseMediaRecorder();
			     videoButton.setImageResource(R.drawable.ic_bot_icon_video);
			   }
               }
               }
           });
            
            mMediaRecorder.setCamera(mCamera);


            // Sources must be set before setProfile, which sets the output format and encoders.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); 
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);      

            // High or low profile from the recQua preference.
            if (recQua.equals("H")) {
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            }else {
            	mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            }
            
            this.path = createFilePath();
            mMediaRecorder.setOutputFile(path);
            // Triggers the info listener after two minutes.
            mMediaRecorder.setMaxDuration(maxDurationInMs);

           
            try {
                            mMediaRecorder.prepare();
            } catch (IllegalStateException e) {
                            e.printStackTrace();
                            // A failed prepare leaves the recorder for the caller to release.
                            return false;
            } catch (IOException e) {
                            e.printStackTrace();
                            return false;
            }
            return true;
   } 
    
    
    /**
     * Opens the camera as soon as the preview surface exists. If that fails the camera is
     * released and mCamera stays null.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder)    
    {    
        // The Surface has been created, acquire the camera and tell it where    
        // to draw.    
    	
            try {
                // Camera.open() with no id opens the first back-facing camera.
                mCamera = Camera.open();
                
            // Uses the field holder, which is the holder this callback was registered on.
            mCamera.setPreviewDisplay(holder);	
            } catch (Exception e) {
                if (mCamera != null) mCamera.release();
                mCamera = null;
            }
    	
    }    
        
    /**
     * Picks a frame rate and preview size once per service run, then re-attaches the preview and
     * starts it. Returns early when there is no camera or surface.
     */
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h)    
    { 

        
        if (surfaceholder.getSurface() == null || mCamera == null){
          // preview surface does not exist, or no camera is open
          return;
        }

        // stop preview before making changes

        
            try {
        		
                // The preview is stopped before the surface or parameters change.
                mCamera.stopPreview();
                
            } catch (Exception e){
              // ignore: tried to stop a non-existent preview
            }
  
            
            Camera.Parameters p = mCamera.getParameters();
            
            //check support frame rates
            if (framRatesCheck ==false) {

            	preferFRP = 0;

            	List<Integer> frameRates= p.getSupportedPreviewFrameRates();

            	// Collections.max throws on an empty list, so the camera must report at least one
            	// rate.
            	maxSuppFRP = Collections.max(frameRates);

            	// Starting from the maximum, the loop ends with 30 when it is supported and with
            	// the maximum otherwise. For example, rates 15, 24 and 60 give 60; rates 15, 30
            	// and 60 give 30.
            	preferFRP = maxSuppFRP;
            	
            	if (maxSuppFRP !=30) {      		
                    for(int i=0;i<frameRates.size();i++ ){ 

                    	switch (frameRates.get(i)){
                    	case 20:
                    		if (preferFRP < 20){
                    			preferFRP = 20;	
                    		}
                    		break;                   		
                    	case 25:
                    		if (preferFRP < 25){
                    			preferFRP = 25;	
                    		}
                    		break; 
                    	case 30:
                    		preferFRP = 30;	
                    		break; 

                    	default:
                            //do nothing
                            break;                    	
                    	}               	
                    	
                    	// 30 is the best result, so the scan stops there.
                    	if (preferFRP ==30) {
                    		break;
                    	}
                    }
            	}else {
            		preferFRP = 30;
            	}
                    framRatesCheck = true;
                 
                }                

                    //check support Preview Size
             if (videoSizeCheck ==false) {
                    
            	 List<Camera.Size> sizes = p.getSupportedPreviewSizes();  
               	// Sorts the supported sizes by width, widest first.
               	Collections.sort(sizes,new Comparator<Camera.Size>() {

            		@Override
            		public int compare(Camera.Size o1, Camera.Size o2) {
            		        return new Integer(o2.width).compareTo(o1.width);
            		}
            		});
                
                
                
                // The widest size is the fallback when no common width is found.
                preferWidth = sizes.get(0).width;
                preferHeight = sizes.get(0).height;
                
                // 1920 is taken at once; otherwise the scan below looks for 640, 720, 800, 1280 or
                // 1920.
                if (preferWidth !=1920) {


                    sizeFound = false;
                		                	
                    // For example, widths 2560, 1440, 1280 pick 1280; widths 1024, 704 stop at 704
                    // with no match and keep 1024; widths 1024, 960, 640 reach 640 and pick it.
                    for(Camera.Size size:sizes) {
                    	switch (size.width) {
                    	case 640:
                    	case 720:
                    	case 800:
                    	case 1280:
                    	case 1920:
                    		preferWidth = size.width;
                    		preferHeight =size.height;
                    		sizeFound = true;
                    		break;
                    		
                    	default:
                    //do nothing
                    		break;
                    		
                    	}
                    // stop at the first common width, or once widths drop below 720
                    if ((sizeFound ==true) || (size.width < 720) ) {
                    	break;
                    	}
                    }                	
                	
                }             
                 videoSizeCheck = true;
             }            
            
          if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
           }	

        
        try {
        	// Re-attaches the preview to the possibly new surface before restarting it.
        	mCamera.setPreviewDisplay(surfaceholder);
        } catch (IOException e) {
        	e.printStackTrace();
        }
        mCamera.startPreview();	        
    } 
    
    
    /**
     * Finishes and scans any clip in progress, because the camera is released at the end of this
     * method, then stops the preview and releases the camera.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceholder)    
    {   
                    if (isRecording == true) {
                                    mMediaRecorder.stop();
                                    releaseMediaRecorder();
                
                // Scans the finished clip so media apps can list it; the client disconnects after
                // the scan.
                new MediaScannerConnection.MediaScannerConnectionClient()
                {

                private MediaScannerConnection msc = null;
                {
                    msc = new MediaScannerConnection(getApplicationContext(), this);
                    msc.connect();
                }
                public void onMediaScannerConnected()
                {
                    msc.scanFile(path, null);
                }
                public void onScanCompleted(String path, Uri uri)
                {
                    msc.disconnect();
                }
                };	
                
                int currentVersion=Build.VERSION.SDK_INT;

                
                // Once the clip count has reached the limit, the storage is rescanned as well.
                // From KitKat on, the MEDIA_MOUNTED broadcast is reserved to the system, so a scan
                // of the storage root is requested instead.
                if (videoRecCnt >= maxVideoRecCnt) {
                	

                	//android 4.4 and above: scan the storage path
                	if(currentVersion >= Build.VERSION_CODES.KITKAT){

                		String[] temp = {Environment.getExternalStorageDirectory().getAbsolutePath()};
                        MediaScannerConnection.scanFile(getApplicationContext(),temp, null, null);

                	}else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
                    	        Uri.parse("file://" + externalpath)));
                	
                	}    	
                }
                            
                		isRecording = false;
                }	

                // Stops the preview before the camera is released; the release runs only when a
                // camera is open.
                stopCamera();
  
                if (mCamera != null) mCamera.release();        
                 mCamera = null;  

    }
    
    /**
     * Sets JPEG still pictures of 1024 by 768 and starts the preview; errors are printed and
     * ignored.
     */
    private void initCamera() {
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setPictureSize(1024, 768);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
             } catch (Exception e) {
                e.printStackTrace();
             }
         }
     }

    /**
     * Stops the preview, ignoring errors, and leaves the camera open.
     */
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
     * Multiplies degrees by one million and truncates toward zero with the int cast, so 25.0330
     * becomes 25033000. Returns null for a null location.
     */
    private GeoPoint getGeoByLocation(Location location)
    {       
        GeoPoint gp = null;
        try{
	        if (location != null) { 
		          double geoLatitude = location.getLatitude()*1E6;  
		          double geoLongitude = location.getLongitude()*1E6;
		          gp = new GeoPoint((int) geoLatitude,(int) geoLongitude);	        

	        }
        }catch (Exception e) {
        	e.printStackTrace();
        }        
        return gp;  
    }    
    
    /**
     * Asks the platform geocoder for one address and returns its ISO country code, or an empty
     * string for a null point, no result, or any exception. The lookup is synchronous and may use
     * the network on the calling thread.
     */
    public String getAddressbyGeoPoint(GeoPoint gp)
    {              
    	String strReturn ="";      
    	try {       
	        if (gp!=null){   
	            String cStr = "";  

	            Geocoder gc = new Geocoder(this, Locale.getDefault());  

	            double geoLatitude = gp.getLatitudeE6()/1E6; 
	            double geoLongitude = gp.getLongitudeE6()/1E6; 

	            List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);  
	            if (lstAddress.size() >0) {  
	    
		            Address adsLocation = lstAddress.get(0);   

		            cStr = adsLocation.getCountryCode();	

	            }
	            strReturn = cStr;	 
	        }
    	} catch (Exception e) {
        	e.printStackTrace();
        }   
        return strReturn;  
    }  
    
    /**
     * Picks the best enabled provider for fine, low-power fixes with bearing and speed, and seeds
     * mLocation01 with its last fix.
     */
    public void getLocationProvider()
    {

    	// Asks for fine accuracy with bearing and speed, since the listener uses both, and prefers
    	// low power.
    	try{
	        Criteria mCriteria01 = new Criteria();
	        mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
	        mCriteria01.setAltitudeRequired(false);
	        mCriteria01.setBearingRequired(true);
	        mCriteria01.setSpeedRequired(true);
	        mCriteria01.setCostAllowed(true);
	        mCriteria01.setPowerRequirement(Criteria.POWER_LOW);
	        // Only enabled providers are considered here.
	        strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);
	        // With every provider off, the best one is taken anyway; it gives fixes once it is switched on.
	        if (strLocationProvider == null) strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, false);
	        // May be null when the provider has no cached location.
	        mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider); 
    	} catch (Exception e) {
        	e.printStackTrace();
        }  

    }

    
    /**
     * Each update sets speed, unit and distance to endPoint, fills in the country while it is
     * unknown, and, for TW with camera alarms on, calls camLocCheck while moving.
     */
    public final LocationListener mLocationListener01= new LocationListener(){

        @Override
        public void onLocationChanged(Location location){
        	// Stores even a null location; the guard below skips all work for it.
        	mLocation01 = location;
            if (mLocation01 != null) {

	            driveBearing = mLocation01.getBearing();

	            // Metres per second times 3.6, so 20 m/s becomes 72 km/h.
	            driveSpeed =location.getSpeed() * (3600.0/1000.0); 
	            if (driveSpeed > 1.0) {
	            	navStart = true;
	            }
	      
	            // Both points hold the same location: startPoint feeds camLocCheck and the
	            // geocoder, and curPoint feeds the destination distance.
	            startPoint = getGeoByLocation(mLocation01);
	            curPoint = getGeoByLocation(mLocation01);
	            
	            //use geocoder and network to determine country code
	            if (countryCode.equals("")){
	            	countryCode = getAddressbyGeoPoint(startPoint);
	   				// The retry runs once after onCreate, because the counter stays at most 8
	   				// until it is set to 9 below.
	   				if (countryCode.equals("") && countryCodeChkCnt <=8){
	   					countryCode = getAddressbyGeoPoint(startPoint);
	   				}
	   			}
	   			countryCodeChkCnt=9;
	   			
	            if (countryCode.equals("")){
	            	// The network country is the last resort, and it may itself be empty.
	            	countryCode = ntCountryCode;
	            }
	
	
				  if ((countryCode.equals("US"))|| (countryCode.equals("GB"))) {
					  // Converts km/h to mi/h, so 72 km/h becomes 44.7, shown as 45.
					  driveInfo2 = speedFormatter.format(driveSpeed / 1.609344);
	                  speedUnitText.setText("mi/h ");  	
				  }else {
					  driveInfo2 = speedFormatter.format(driveSpeed);
	                  speedUnitText.setText("km/h ");  	
				  }
	
	
	         // Distance in metres from the current location to endPoint, written into results[0].
	         Location.distanceBetween(curPoint.getLatitudeE6()/1E6, 
	                        curPoint.getLongitudeE6()/1E6, 
	                		endPoint.getLatitudeE6()/1E6,endPoint.getLongitudeE6()/1E6, results);
	         nextDistance = results[0];
	         if ((countryCode.equals("US"))|| (countryCode.equals("GB")))  {
	        	 
	        	   // Shows miles above a tenth of a mile (160.9344 m) and feet below, so 2500 m
	        	   // shows as 1.6 mi and 100 m as 328 ft.
	        	   if (nextDistance > 160.9344) {
	                   driveInfo = " "+String.format("%.1f", nextDistance/1609.344)+getString(R.string.argps_mi_str);

	        	   }else {
	                   driveInfo =" "+mFormatter.format(nextDistance/0.3048)+getString(R.string.argps_ft_str);
	        	   }
	         }else {

	        	   // Shows kilometres with one decimal above 1000 m and whole metres below, so
	        	   // 1500 m shows as 1.5 km and 800 m as 800 m.
	        	   if (nextDistance > 1000.0) {
	                   driveInfo = " "+String.format("%.1f", nextDistance/1000.0)+getString(R.string.argps_km_str);
	        	   }else {
	                   driveInfo = " "+mFormatter.format(nextDistance)+getString(R.string.argps_m_str);
	        	   }        	 
	         }
	            // The first ten updates show placeholders. The eleventh only clears the flag, so
	            // real values appear from the twelfth.
	            if (firstFlag) {
	                rCnt++;
	       	
	                if (rCnt <=10) {
	                	
	                	speedText.setText("000"); 
	                	
	                	 if ((countryCode.equals("US"))|| (countryCode.equals("GB"))) {
	           	        	         
	                          distanceInfo.setText("0000.0mi ");   

	           	 }else {

	                     distanceInfo.setText("0000.0km "); 

	           	 }
	       	
	                }else {
	                	firstFlag = false;
	                	rCnt=0;
	                }
	            }else {
              	
	                distanceInfo.setText(driveInfo);
	                // The distance box hidden in onCreate becomes visible with its first real
	                // value.
	                distanceInfo.setVisibility(View.VISIBLE);
	                speedText.setText(driveInfo2); 
				  
	                // Camera checks run only while moving at 1 km/h or more, in TW, with camAlarm
	                // set to Y.
	                if (driveSpeed >= 1  && countryCode.equals("TW")) {
	                if (camAlarmStr.equals("Y")){
	                
	                	  camLocCheck();
	                	
	                  }
	                }
                
	          }           
            }
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        	// The next location update overwrites this.
        	mLocation01 = null;
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }   
        
    } ;    
    
    
   /**
    * Toggles recording. Stopping finishes the clip, locks the camera, scans the file, and rescans
    * storage once the clip limit is reached. Starting needs an open camera: it prepares and starts
    * a recorder, then counts the files in the ARGPS2 folder and deletes the oldest down to
    * fourteen. With no camera, a tap does nothing.
    */
   public void videoStatusChange() {
        	
        	if (isRecording == true) {
        		        mMediaRecorder.stop();
                        videoButton.setImageResource(R.drawable.ic_bot_icon_video);  

                        releaseMediaRecorder();		
       
                        mCamera.lock();  
                
                new MediaScannerConnection.MediaScannerConnectionClient()
                {

                private MediaScannerConnection msc = null;
                {
                    msc = new MediaScannerConnection(getApplicationContext(), this);
                    msc.connect();
                }
                public void onMediaScannerConnected()
                {
                    msc.scanFile(path, null);
                }
                public void onScanCompleted(String path, Uri uri)
                {
                    msc.disconnect();
                }
                };	

                
              //get android version	
                int currentVersion=Build.VERSION.SDK_INT;

                // Uses the same storage rescan as surfaceDestroyed once the limit is reached.
                if (videoRecCnt >= maxVideoRecCnt) {

                	//android 4.4 and above: scan the storage path
                	if(currentVersion >= Build.VERSION_CODES.KITKAT){

                		String[] temp = {Environment.getExternalStorageDirectory().getAbsolutePath()};
                        MediaScannerConnection.scanFile(getApplicationContext(),temp, null, null);

                	}else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, 
                    	        Uri.parse("file://" + externalpath)));
                	
                	}     
                }
                            
                		isRecording = false;

        	}else if (mCamera != null) {

                // initialize video camera
                        if (prepareVideoRecorder2()){
                                      videoButton.setImageResource(R.drawable.ic_bot_icon_recording);  
                                        // Camera is available and unlocked, MediaRecorder is prepared,
                                        // now you can start recording 
                                            mMediaRecorder.start();
                                      
                                      // The count comes from the folder itself, so clips from
                                      // earlier runs are included.
                                      File dir = new File(externalpath);
								      File appDir = new File(dir,"ARGPS2");
								      File[] files =appDir.listFiles();
								      // Sorts oldest first; a single file needs no sorting.
								      if (files.length >= 2) {
			                              Arrays.sort(files, new Comparator<File>() {
			                              @Override
			                              public int compare(File f1, File f2) {
			                              return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			                              }
			                              });
								      }
                                            videoRecCnt = files.length; 
						               if (videoRecCnt >= maxVideoRecCnt) {

                                            // Deletes the count minus fifteen plus one files from
                                            // the oldest end, so with 17 files, indices 0 to 2 are
                                            // deleted and 14 remain.
                                            for(int fcnt=0 ;fcnt <= (videoRecCnt-maxVideoRecCnt);fcnt++) {
							                      File file2 = new File(files[fcnt].getAbsolutePath());
							                      file2.delete();                                           	                                        	
						               }
                               }
                                            isRecording = true;
                        } else {
                                        
                                            // prepare didn't work, release the recorder
                                              releaseMediaRecorder();
                         }	
            }    
    }    
   
   /**
    * Finds the nearest camera ahead within alarm range in the CamLocT table, updates the TW camera
    * overlays and plays at most one announcement per check. Relies on startPoint, driveBearing and
    * driveSpeed set by the location listener.
    */
   public void camLocCheck() {

		  int camCnt=0;
		  // A box of 0.009 degrees each way, about 1 km in latitude, limits the query before exact
		  // distances are computed.
		  latMin=(startPoint.getLatitudeE6()/1E6) - 0.009;
          latMax=(startPoint.getLatitudeE6()/1E6) + 0.009;
          lonMin=(startPoint.getLongitudeE6()/1E6) - 0.009;
          lonMax=(startPoint.getLongitudeE6()/1E6) + 0.009;
          Double curLat = startPoint.getLatitudeE6()/1E6;
          Double curLon = startPoint.getLongitudeE6()/1E6;
          String sqlStr;                
         // Orders rows by the sum of absolute degree differences, a cheap nearness measure, so the
         // loop meets the closest cameras first.
         sqlStr=" select loc_no,name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type,(abs(lat-" + curLat + ")+"
				  + "abs(lon-" + curLon + ")) as dis from CamLocT where lat between " + latMin + " and " + latMax + " and lon between " + lonMin
				  + " and " + lonMax + " order by  (abs(lat-" + curLat + ")+ abs(lon-" + curLon + ")) asc ";
          
		  camDatabase = new CamLocDatabaseHelper(this);

		  SQLiteDatabase camDB = camDatabase.getReadableDatabase();
		  Cursor camCursor = camDB.rawQuery(sqlStr, null);
		  
		  // Cleared on each check, so a check with no match hides the overlays.
		  cam_alarming_flag = false;
		  camDis1 = 0.0;
		  camDis2 = 0.0;
		  cam_loc_name = "";
		  cam_loc_no = "";
		  // Overwritten for each row; when the loop stops at a match, it holds that camera's
		  // limit.
		  String speed_limit ="?km/h";
		  //search location
		try {
            if (camCursor.moveToFirst()){
              // Walks the rows nearest first and stops at the first camera that passes the angle,
              // distance and direction tests.
              for( int i=0;  i<camCursor.getCount() ; i++ ) {
            	cam_loc_no = camCursor.getString(camCursor.getColumnIndex("loc_no"));
            	cam_loc_name = camCursor.getString(camCursor.getColumnIndex("name"));
            	
            	foundLat = camCursor.getDouble(camCursor.getColumnIndex("lat"));
            	foundLon = camCursor.getDouble(camCursor.getColumnIndex("lon"));
            	
            	speed_limit = camCursor.getString(camCursor.getColumnIndex("speed_limit"));
int dir_value1 = camCursor.getInt(camCursor.getColumnIndex("dir_value1"));       	
int dir_value2 = camCursor.getInt(camCursor.getColumnIndex("dir_value2")); 

    	Location.distanceBetween(startPoint.getLatitudeE6()/1E6, 
                startPoint.getLongitudeE6()/1E6,
                foundLat, foundLon, results);

    	camDis = (double)results[0];
         // distanceBetween gives the initial bearing in -180 to 180; adding 360 and taking the
         // modulo maps it to 0 to 360, so -90 becomes 270.
         camBearing = (results[1]+360.0f) %360f;
	     	
	         // Difference between the heading and the direction to the camera; values near 0 or
	         // near 360 both mean the camera is ahead.
	         double deltaAng = Math.abs(driveBearing - camBearing);

	     	    boolean camDirChkFlag = true;	     	      
	     	    // The direction test passes when the heading is within 30 degrees of dir_value1,
	     	    // or of dir_value2 when that value is at most 360; a larger dir_value2 means there
	     	    // is no second direction. For example, heading 90 with dir_value1 270 and
	     	    // dir_value2 85 passes through the second value.
	     	    double dirDeltaAng1 = Math.abs(driveBearing - dir_value1);
	     	    if ((dirDeltaAng1 > 30.0 ) && (dirDeltaAng1 < 330.0))
	     	    {
	     	      if (dir_value2 <= 360)
	     	      {
	     	    	  double dirDeltaAng2 = Math.abs(driveBearing - dir_value2);
	     	    	  
	     	        if ((dirDeltaAng2 > 30.0) && (dirDeltaAng2 < 330.0))
	     	        	
	     	        {
	     	          camDirChkFlag = false;
	     	        }
	     	      }else {
	     	        camDirChkFlag = false;
	     	      }
	     	    } 
	     	    
            	
            	// The camera must be ahead: within 45 degrees at 200 m or more, and within 75
            	// degrees closer in. For example, heading 10 and camera bearing 350 give 340,
            	// which is accepted through the wrap near 360.
            	if ((((deltaAng <= 45.0) || (deltaAng >= 315.0 )) && camDis >= 200 )  ||
            		 (((deltaAng <= 75.0 ) || (deltaAng >= 285.0 )) && camDis < 200 ) )    {

            	// The alarm range is 350 m below 70 km/h and 700 m from 70 km/h up.
            	if (((driveSpeed < 70 ) && (camDis <= 350.0)) || ((driveSpeed >= 70 ) && camDis <= 700.0) )    {         
            	if (camDirChkFlag){

                    cam_alarming_flag = true;
                    camCnt++;
           
                    	
                    // camCnt is 1 here, because the loop leaves at the first match.
                    switch (camCnt)  
                    {     
                    	case 1:
    
                        camDis1=camDis;
	
                    	// A different nearest camera restarts its announcement sequence.
                    	if (foundLat !=foundLatOld || ( foundLon != foundLonOld)) {
	    			     v700_flag =false;
	    			     v600_flag =false;
	    			     v500_flag =false;
	    			     v400_flag =false;
	    			     v350_flag =false;
	    			     v300_flag =false;
	    			     v250_flag =false;
	    			     
	    			     v200_flag =false;
	    			     v150_flag =false;
	    			     v100_flag =false;
	    			     v50_flag =false;
	    			     v20_flag =false;
	    			     camFirstAlarm=true;

                     }
				    foundLatOld = foundLat;
				    foundLonOld = foundLon;

		            
				    break;
                            	
                            	
                    } // end case
	    

                    // Leaves the row loop, keeping this camera's fields.
                    break;

                    }  //direction
                    }    //distance 
                    }  //angle

                    // Advances only after the current row has failed a test.
                    camCursor.moveToNext();
              } // end for

            }
			
        } catch (Exception e) {
        
        }		
		// The cursor and helper are closed whether or not the loop threw.
		camCursor.close();
		camDatabase.close();
        
// Wraps the announcement counter before it is tested below.
if (sleep_cycle >=max_sleep_cycle) {
            sleep_cycle = 0;
           
        }
       // A positive distance means a camera matched; exactly 0 m is treated as none.
       if (camDis1 > 0.0 ) {

		 cam1.setText(mFormatter.format(camDis1)+"m");         

		 cam1.setVisibility(View.VISIBLE);
		 imgCam.setVisibility(View.VISIBLE);
		 imgCam_s.setVisibility(View.VISIBLE);
     		
		 // Known limits select a sign icon; any other value hides the sign.
		 if (speed_limit.equals("50km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s50_s);  

		 } else if (speed_limit.equals("60km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s60_s);  

		 } else if (speed_limit.equals("70km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s70_s);  

		 } else if (speed_limit.equals("80km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s80_s);  

		 } else if (speed_limit.equals("90km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s90_s);  

		 } else if (speed_limit.equals("100km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s100_s);  

		 } else if (speed_limit.equals("110km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s110_s);  

		 } else if (speed_limit.equals("40km/h"))     {

		     imgCam_s.setImageResource(R.drawable.cam_s40_s);  
		 }else{

			 imgCam_s.setVisibility(View.INVISIBLE);
			 
		 }


		 
		 // Announcements happen only on every tenth check, while the distance text above updates
		 // on every check.
		 if (sleep_cycle == 0){

		     // Each band speaks once per camera through its flag. The bands from 700 m to 150 m
		     // and under 50 m also require camFirstAlarm, so after the first announcement only the
		     // 100 m and 50 m bands can still speak. Distances between bands, such as 650 m,
		     // announce nothing here.
		     if (camDis1 < 720 && camDis1 >=680) {
		         
		         if (camFirstAlarm ==true){

		         if (!v700_flag) {
		        	 v700_flag =true;
		        	 
                     if (mTts_lan_str.equals("CHINA_S")){
                         // CHINA_S plays a recorded distance clip and, after the given delay in
                         // milliseconds, a camera clip; the other modes speak through
                         // text-to-speech.
                         playingThreadSPL(R.raw.zh700m, 1450);     
                       } else {
		            	 playingVoice();     
                       }
		        	 camFirstAlarm=false;
		   
              	     }          
		         }	  
              
              } else if (camDis1 < 620 && camDis1 >=580) {              
                  if (camFirstAlarm ==true){
              
                      if (!v600_flag) {
                    	  v600_flag =true;
                   
                    	  if (mTts_lan_str.equals("CHINA_S")){
                              playingThreadSPL(R.raw.zh600m, 1450);     
                            } else {
		            	 playingVoice();     
                            }
		     		   camFirstAlarm=false;

                      }     
                  }   	     		                  

          } else if (camDis1 < 520 && camDis1 >=480) {              
              if (camFirstAlarm ==true){
              
                  if (!v500_flag) {
                 	  v500_flag =true;
                   
                	  if (mTts_lan_str.equals("CHINA_S")){
                          playingThreadSPL(R.raw.zh500m, 1450);     
                        } else {
		            	 playingVoice();     
                        }
                	  camFirstAlarm=false;

                  }      
              }  		     		                  

      } else if (camDis1 < 420 && camDis1 >=400) {                    
          if (camFirstAlarm ==true){
              
              if (!v400_flag) {
                 	  v400_flag =true;
                   
                 	  if (mTts_lan_str.equals("CHINA_S")){
                         playingThreadSPL(R.raw.zh400m, 1450);     
                       } else {
                	 playingVoice();     
                       }
                 	  camFirstAlarm=false;

              }       
          }	     		                  

      } else if (camDis1 < 400 && camDis1 >=350) {                    
          if (camFirstAlarm ==true){
              
              if (!v350_flag) {
                 	  v350_flag =true;
                   
                 	  if (mTts_lan_str.equals("CHINA_S")){
                          playingThreadSPL(R.raw.zh350m, 1900);     
                        } else {
                	 playingVoice();     
                        }
                 	  camFirstAlarm=false;

              }       
          }	     		                  

      }else if (camDis1 < 350 && camDis1 >=300) {                     
    	         	  if (camFirstAlarm ==true){
              if (!v300_flag) {
           	  v300_flag =true;
          		     		     
         	 if (mTts_lan_str.equals("CHINA_S")){
                 playingThreadSPL(R.raw.zh300m, 1350);     
               } else {
        	 playingVoice();     
               }
               camFirstAlarm=false;
         	  }
  } 
}else if (camDis1 < 300 && camDis1 >=250) {                     
	     
    if (camFirstAlarm ==true){

              if (!v250_flag) {
           	  v250_flag =true;
          		   
            	 if (mTts_lan_str.equals("CHINA_S")){
                    playingThreadSPL(R.raw.zh250m, 2050);     
                 } else {
   	                	 playingVoice();     
               }
               camFirstAlarm=false;
    }	     		                  
              
               	  }
}else if (camDis1 < 250 && camDis1 >=200) {                     
	     
    if (camFirstAlarm ==true){
    
              if (!v200_flag) {
           	  v200_flag =true;
          		   
            	 if (mTts_lan_str.equals("CHINA_S")){
                    playingThreadSPL(R.raw.zh200m, 1550);     
                 } else {
	                	 playingVoice();     
              }
               camFirstAlarm=false;     
    }	     		                  
              
               	  }
}else if (camDis1 < 200 && camDis1 >=150) {          
	     
    if (camFirstAlarm ==true){
    
              if (!v150_flag) {
           	  v150_flag =true;
          		   
            	 if (mTts_lan_str.equals("CHINA_S")){
                    playingThreadSPL(R.raw.zh150m, 1900);     
                 } else {
	                	 playingVoice();     
              }
               camFirstAlarm=false;      
    }	     		                  
              
               	  }
}else if (camDis1 < 150 && camDis1 >=100) {          
	     
              // There is no camFirstAlarm test here, so this band speaks even after an earlier
              // announcement for the same camera.
              if (!v100_flag) {
               
           	  v100_flag =true;
          		      
         	 if (mTts_lan_str.equals("CHINA_S")){
                  playingThreadSPL(R.raw.zh100m, 1350);     
               } else {
     	    		 playingVoice();     
              }
    camFirstAlarm=false;                    	 	
                 
              }                      	  
}else if (camDis1 < 100 && camDis1 >=50) {       
	     
              if (!v50_flag) {
               
           	  v50_flag =true;
                                    		     
         	 if (mTts_lan_str.equals("CHINA_S")){
                    playingThreadSPL(R.raw.zh50m, 1300);     
               } else {
	                	 playingVoice();     
              }
    camFirstAlarm=false;                	 

              }                      	  
}else if (camDis1 < 50 && camDis1 >=0) {       
	     
    if (camFirstAlarm ==true){
  
         if (!v20_flag) {
           	  v20_flag =true;
                                    		     
         	 if (mTts_lan_str.equals("CHINA_S")){
                    playingThreadSPL(R.raw.zh20m, 1300);     
               } else {
	                	 playingVoice();     
              }
    	  camFirstAlarm=false;
    }	     		                  

       }                	 

               	  }

		 // With text-to-speech, the first check that finds a camera speaks its distance at once,
		 // even outside every band; CHINA_S relies on the bands alone.
		 if (camFirstAlarm ==true && (!mTts_lan_str.equals("CHINA_S"))){
       	    playingVoice();     
       	    camFirstAlarm=false;
         }
		 }

        } else {

        	cam1.setVisibility(View.INVISIBLE);
        	imgCam.setVisibility(View.INVISIBLE);
        	imgCam_s.setVisibility(View.INVISIBLE);
        	
        	}
        // Counts every check, matched or not.
        sleep_cycle	++;   			 
    } 
   
   
    /**
     * Speaks the camera distance. CHINA uses metres with one of two fixed phrases, chosen by a D
     * in the camera number; US uses miles or feet for US, GB and MM, and metres elsewhere.
     */
    public void playingVoice(){
       	 
     	 if (mTts_lan_str.equals("CHINA")){
  	if (this.cam_loc_no.indexOf("D") !=-1){  	    

  	     sayHello(speechFormatter.format(camDis1)+" \u516c\u5c3a \u9055\u898f\u53d6\u7de0");
  	 }else {
  		 
  		 sayHello(speechFormatter.format(camDis1)+" \u516c\u5c3a \u6e2c\u901f\u7167\u50cf"); 
  	
  	 }
     	 }else if (mTts_lan_str.equals("US")){
  	
  	if ( (countryCode.equals("US")) || (countryCode.equals("GB")) || (countryCode.equals("MM"))) {  

          if ( camDis1 > 160.9344) {
          	
       		  // For example, 300 m is more than a tenth of a mile, so it is spoken as 0.2 mile;
       		  // 150 m is spoken as 492 feet.
       		  sayHello(String.format("%.1f",camDis1/1609.344) +" mile speed camera ");   

          }else {
          sayHello(mFormatter.format( camDis1/0.3048) +" feet speed camera ");    

          }
	  }else {	
 
		 sayHello(speechFormatter.format(camDis1)+" METER SPEED CAMERA ");

   	 }
	}
     	 
    }
    /**
     * Plays a distance clip, waits wavDelay milliseconds, then plays one of two camera clips
     * chosen by a D in cam_loc_no. It runs on its own thread, so the sleep does not hold up the
     * caller.
     */
    public void playingThreadSPL (final int rawWavID, final long wavDelay ){
        Thread thread = new Thread()
         {
            @Override
        public void run() {
            sound.playShortResource(rawWavID);

        try {
                 Thread.sleep(wavDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
           }
            
                   if (cam_loc_no.indexOf("D") !=-1){
              		 sound.playShortResource(R.raw.dspeedcam);
              	
                   }else {
                     sound.playShortResource(R.raw.speedcam);
                   } 
         }
        };
       thread.start();// Start a new message thread

    }
    

    /**
     * Chooses the speech mode from a localized string resource that follows the app's language.
     * The English text selects US. Either of two other fixed strings selects CHINA when
     * Locale.CHINA is available, and otherwise a US voice with CHINA_S clips. A third fixed string
     * selects JAPAN, or US when Japanese is unavailable. Any exception selects CHINA_S, and until
     * this runs the mode stays US.
     */
    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to match the app language.
            // Note that a language may not be available, and the result will indicate this.
            
        	try {
            if (getString(R.string.about_us_tab_str).equals("About Us") ) {
          		mTts.setLanguage(Locale.US);
            	mTts_lan_str ="US";
            	
            }else if (getString(R.string.about_us_tab_str).equals("\u95dc\u65bc\u6211\u5011") || (getString(R.string.about_us_tab_str).equals("\u5173\u4e8e\u6211\u4eec"))){

            int result = mTts.isLanguageAvailable(Locale.CHINA);
	        if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
	            // Language data is missing or the language is not supported.
	        	mTts.setLanguage(Locale.US);
	        	mTts_lan_str ="CHINA_S";

	        } else {
	        	mTts.setLanguage(Locale.CHINA);
	        	mTts_lan_str ="CHINA";

	        	} 	   
         }else if ((getString(R.string.about_us_tab_str).equals("\u304a\u554f\u3044\u5408\u308f\u305b")) ){
          		
                int result = mTts.isLanguageAvailable(Locale.JAPAN);
    	        if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
    	            // Language data is missing or the language is not supported.
    	        	mTts.setLanguage(Locale.US);
        	    	mTts_lan_str ="US";

    	        } else {        	     	
            	mTts.setLanguage(Locale.JAPAN);
            	mTts_lan_str ="JAPAN";

    	        	}      
               }else {
          		mTts.setLanguage(Locale.US);
            	mTts_lan_str ="US";
            	
              }
        	}catch (Exception e) {
        		
            	mTts_lan_str ="CHINA_S";
        		
        	}

        } else {
            // Initialization failed.
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    private void sayHello(String speechText) {
        // Select a random hello.
        int helloLength = HELLOS.length;
        String hello = HELLOS[RANDOM.nextInt(helloLength)];
        // QUEUE_FLUSH drops anything still being spoken, so a newer announcement replaces an older
        // one.
        mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
    }

    
    
	 private SoundPoolPlayerRec sound;
	 
	 /**
	  * Runs every second: refreshes the clock, reschedules itself, and, once three seconds have
	  * passed, starts recording a single time when auto-record is on.
	  */
	 private Runnable updateTimer = new Runnable() {
		 public void run() {  

	    	  long spentTime = System.currentTimeMillis() - startTime;


	  		     // Local time as hours and minutes, prefixed with a space.
	  		     String dateStr = " "+(new SimpleDateFormat("HH:mm")).format(new Date());
	  			     
	  		     timeInfoStr = dateStr;

	          timeInfo.setText(timeInfoStr);
    // Schedule another event 1 second from now.

		    handler.postDelayed(this, 1000);
	        
	    if (recAutoStr.equals("Y") ) {

    		// firstPlay is cleared before the call, so auto-record is attempted only once per
    		// service start.
    		if (spentTime >= 3000  && firstPlay  && !isRecording ){
 				firstPlay =false;
                videoStatusChange();
 			
    		}
    	}
	 
	    } // end run
    	 
	 };
	    /**
	     * Removes exactly the views added in onCreate. The TW-only views are removed only if they
	     * were added, since removing a view never added throws.
	     */
	    public void onDestroy() {
	        super.onDestroy();
	        
	        // Stops the timer first, so it cannot write to views after they are removed.
	        handler.removeCallbacks(updateTimer);
	        
	      //close windows
	          if ( videoButton !=null) {
	               windowManager.removeView(videoButton);
	           }
	          
	          if ( speedText !=null) {
	               windowManager.removeView(speedText);
	           }
	          if( speedUnitText!=null) {
	               windowManager.removeView(speedUnitText);	        	   
	           }
	           if ( mSurfaceView !=null) {
	               windowManager.removeView(mSurfaceView);
	           }
	            if (distanceInfo !=null) {        
	               windowManager.removeView(distanceInfo);
	           }
	            // cam1 has a parent only when onCreate added the TW views.
	            if(cam1.getParent() != null){
	            	if (cam1!=null) {
		               windowManager.removeView(cam1);
	            	}
	            	
	            	if (imgCam!=null) {
		               windowManager.removeView(imgCam);
	            	}
	            	
	            	if (imgCam_s!=null) {
		               windowManager.removeView(imgCam_s);
	            	}
	            }
	            
	            if (timeInfo!=null) {        
	               windowManager.removeView(timeInfo);
	           }
	            
	           //close text to speech
	            if (mTts !=null)   {
	            	
	        // Don't forget to shutdown!
	            mTts.stop();
	            // Frees the text-to-speech engine.
	            mTts.shutdown();
	        
	            }

	          // Stops location delivery to the listener.
	          mLocationManager01.removeUpdates(mLocationListener01);
	       
	    }               

	}
