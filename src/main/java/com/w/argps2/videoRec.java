/*
 * Records rolling video clips from the device camera while showing driving speed, clock, elapsed
 * time, battery, free storage and a compass overlay, and speaks or plays warnings as the driver
 * nears speed cameras stored in a local SQLite table. onCreate wires the views, reads saved
 * preferences, picks a location provider and starts a one-second timer; the SurfaceHolder
 * callbacks open the camera, choose a frame rate and size once, and release the camera again.
 * videoStatusChange starts or stops recording through prepareVideoRecorder2 (FROYO and later) or
 * prepareVideoRecorder, and each recorder's info listener closes a clip when it reaches two
 * minutes, prunes the oldest files and starts the next one. Location fixes update the speed
 * display and, in Taiwan with the alarm enabled, call camLocCheck, which shares distance and band
 * flags with playingVoice and playingThreadSPL. mCamera, mMediaRecorder, isRecording, path and
 * videoRecCnt are shared by the recording methods and must change together.
 */
package com.w.argps2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the surface callbacks, which open and close the camera as the preview surface comes
 * and goes, and the TTS init callback, which picks the spoken language once the engine is ready.
 */
public class videoRec extends Activity implements SurfaceHolder.Callback, TextToSpeech.OnInitListener { 
		LayoutInflater controlInflater = null;

		// TTS object
		private TextToSpeech mTts;
		private AudioManager audio;
		private ImageButton volume_button;
		private static final String TAG = "TextToSpeechDemo";
		private static final float GESTURE_THRESHOLD_DP = 16.0f;
		/**
		 * Holds "US", "CHINA", "CHINA_S" or "JAPAN" as set by onInit; "CHINA_S" makes camLocCheck
		 * play recorded sound clips in place of TTS speech, and it stays "US" until onInit
		 * succeeds.
		 */
		private String mTts_lan_str = "US";
		private static final Random RANDOM = new Random();
		private static final String[] HELLOS = {
			" 1 2 3 4 5 6 7 8 9 10 SPEECH TEST"
		};
		
		/**
		 * True from a successful MediaRecorder.start() until the matching stop; the timer,
		 * surfaceDestroyed, videoStatusChange and the delete dialog all branch on it.
		 */
		private boolean isRecording;
		/**
		 * Non-null only while a recorder is configured or running; releaseMediaRecorder sets it
		 * back to null and relocks the camera.
		 */
		private MediaRecorder mMediaRecorder;
		SurfaceHolder mSurfaceHolder;
		private Camera mCamera;
		private String mCamId;
		private SurfaceHolder holder;
		private SurfaceView mSurfaceView;
		/**
		 * Absolute path of the clip being written, set from createFilePath each time a recorder is
		 * prepared; the media scanner and the delete dialog read it.
		 */
		private String path;
		private ImageButton videoButton;
		private ImageView imgCam;
		private ImageView imgCam_s;
		private DrawOnTop mView;
		private Context context;
		private int apiVersion;
		private String countryCode = "";
		private SensorManager mSensorManager;
		private TextView mBatInfo,cam1,mem_space,sd_space,locInfo,locInfo_2,locInfo_3,timeInfo
		,opInfo,spentTimeInfo;
		private ImageButton mToolBarBattery;
		private LocationManager mLocationManager01 ;
		private String strLocationProvider = "";
		private String timeInfoStr ="";
		/**
		 * light_mode cycles 1 to 3 for the brightness button and volumeLevel cycles 0 to 3 for the
		 * volume button.
		 */
		private int light_mode=1,audioVolume,maxVolume,volumeLevel;
		private NumberFormat speedFormatter = new DecimalFormat("####");
		private NumberFormat timeFormatter = new DecimalFormat("00");
		/**
		 * driveSpeed is in km/h, converted from the m/s speed of each location fix.
		 */
		private double driveSpeed = 0 ,currentAcceleration;
		private String driveInfo2;
		private float driveBearing;
		boolean light_off = false;
		private double foundLat, foundLon;	//Found Cam Dot latitude,longitude
		private Location mLocation01;
		/**
		 * Number of clips counted in the ARGPS2 folder; videoStatusChange resets it from a file
		 * listing, each rollover adds one and the delete dialog sets it to 0.
		 */
		private int videoRecCnt = 0;
		/**
		 * Once videoRecCnt reaches this limit, the oldest clip is deleted each time a new one
		 * begins.
		 */
		private int maxVideoRecCnt = 15;
		private double maxAcceleration = 0;
		/**
		 * 120000 ms gives two-minute clips; the recorder reports MAX_DURATION_REACHED to its info
		 * listener when a clip hits this length.
		 */
		private final int maxDurationInMs = 120000;
		private Handler handler = new Handler();
		private boolean navStart = false;
		/**
		 * framRatesCheck and videoSizeCheck become true after surfaceChanged has chosen preferFRP
		 * and the preferred size, so the choice is made once per activity.
		 */
		private boolean framRatesCheck = false;
		private int preferFRP = 0,maxSuppFRP = 0;
		private boolean videoSizeCheck = false,sizeFound = false;
		private int preferWidth = 0,preferHeight = 0;
		/**
		 * Country from the mobile network, used as the country code when geocoding returns
		 * nothing.
		 */
		private String ntCountryCode = "";
		/**
		 * Gates the retry of the geocoder lookup: onCreate sets it to 7 and each location fix sets
		 * it to 9, so the listener's second attempt runs only before the first fix.
		 */
		private int countryCodeChkCnt = 0;
		/**
		 * Lets the timer start recording automatically at most once; it is cleared when that start
		 * happens.
		 */
		private boolean firstPlay = true;
		/**
		 * recQua "H" selects the high-quality camcorder profile and anything else the low one;
		 * recAutoStr "Y" turns on auto start.
		 */
		private String recQua ,recAutoStr = " " ; 
		private String target_name;
		private String[] videoPaths;
		private double nextBearing, nextDistance;
		
		/**
		 * Set by camLocCheck when a database camera passes the bearing, direction and distance
		 * checks.
		 */
		private boolean cam_alarming_flag = false;
		
		private CamLocDatabaseHelper camDatabase = null;	//Database
		private SQLiteDatabase camDB = null;			//Database (Read/Write)
		private Cursor camCursor =null;				//Database
		private String passedCamLocStr = "";			//Cam Location String
		private int camAlarmCnt = 0;					//If Camera Found ,check Cnt
		private double camDis ,camBearing;				//Distance, Bearing tuning
		/**
		 * Output of Location.distanceBetween: [0] is the distance in metres and [1] the initial
		 * bearing in degrees.
		 */
		private float[] results = new float[3];			
		/**
		 * Bounding box in degrees around the current position that limits the SQL query.
		 */
		private double latMin,latMax,lonMin,lonMax;
		/**
		 * Coordinates of the camera last accepted; when a different camera is found the distance
		 * band flags are reset so its prompts can play again.
		 */
		private double foundLatOld = 0;
		private double foundLonOld = 0;
		/**
		 * Screen density, used to turn dp sizes into pixels for the overlay arrow and ring; it
		 * must be set before DrawOnTop is built.
		 */
		private float pd2Pix;
		private NumberFormat mFormatter = new DecimalFormat("#######");
		private int startSpeed = 8,passSpeed = 15; //Cam Speaking start Speed
		
		/**
		 * One flag per distance band, set once that band has been announced for the current camera
		 * so later checks in the same band stay silent.
		 */
		private boolean v2000_flag = false,v1000_flag = false,v800_flag = false,
				v700_flag = false,v600_flag = false,v500_flag = false,
				v400_flag = false,v350_flag = false,v300_flag = false,v250_flag = false,
				v200_flag = false,v150_flag = false,v100_flag = false,
				v50_flag = false,v20_flag = false;
		/**
		 * True until the first prompt for the current camera is given; cleared by any band above
		 * 100 m or by the immediate TTS prompt.
		 */
		private boolean camFirstAlarm = true;
		private NumberFormat speechFormatter = new DecimalFormat("######");
		/**
		 * camDis1 holds the distance in metres to the camera accepted by camLocCheck, or 0 when
		 * none was found on this pass.
		 */
		double camDis1 = 0,camDis2 = 0;
		private String cam_loc_name= "" ;
		private String cam_loc_no = "";
		/**
		 * camLocCheck speaks only when sleep_cycle is 0; it counts calls and wraps at
		 * max_sleep_cycle, so prompts are considered on one call in ten.
		 */
		private int sleep_cycle = 0,max_sleep_cycle = 10;
		private String camAlarmStr = " " ;
		
		private GeoPoint startPoint,camLocPoint;

		private SoundPoolPlayerRec sound;	//Speaker Out SoundPool
		/**
		 * Receives battery broadcasts, writes the percentage, and picks an icon from the level
		 * band with a separate charging set; for example level 73 while not charging falls in 60
		 * to 79 and shows the 60 icon.
		 */
		private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra("level", 0);
				int status = intent.getIntExtra("status", 0);
				mBatInfo.setText("       "+Integer.toString(level) + "%  ");
				
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					if (level >= 100)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100c);
					else if (level >= 80 && level < 100)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80c);
					else if (level >= 60 && level < 80)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60c);
					else if (level >= 40 && level < 60)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40c);
					else if (level >= 20 && level < 40)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20c);
					else if (level >= 10 && level < 20)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10c);
					else if (level >= 0 && level < 10)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0c);
				} else {
					if (level >= 100)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat100);
					else if (level >= 80 && level < 100)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat80);
					else if (level >= 60 && level < 80)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat60);
					else if (level >= 40 && level < 60)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat40);
					else if (level >= 20 && level < 40)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat20);
					else if (level >= 10 && level < 20)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat10);
					else if (level >= 0 && level < 10)
						mToolBarBattery.setImageResource(R.drawable.ic_bot_icon_bat0);
				}
			}
		};
		/**
		 * Set in onCreate before the timer is first posted, since the timer subtracts it from the
		 * current time.
		 */
		private Long startTime;
		private SharedPreferences SPS;
		private SharedPreferences.Editor SPSEditor;
			
		/**
		 * Runs on the main thread each second to refresh elapsed time, clock and free storage; for
		 * example 3725000 ms elapsed gives 3725 s, so 1 hour, 125 s left, 2 minutes and 5 seconds,
		 * shown as 01:02:05.
		 */
		private Runnable updateTimer = new Runnable() {
			public void run() {
				long spentTime = System.currentTimeMillis() - startTime;
				long ihour = (spentTime / 1000) / 3600;
				long iminute = ((spentTime / 1000) % 3600) / 60;
				long isecond = (spentTime / 1000) % 60;
				spentTimeInfo.setText("  "+timeFormatter.format(ihour) + ":"
						            + timeFormatter.format(iminute)+ ":"
						            + timeFormatter.format(isecond)
						            + "  ");
				
				SimpleDateFormat sdFormat = new SimpleDateFormat(" HH:mm"); 
				Date date = new Date();
				String strDate = sdFormat.format(date);
				timeInfoStr = strDate;
				timeInfo.setText(timeInfoStr);
				sd_space.setText(SDFreeMemory()+" ");
				// Reposting itself keeps the tick going until onDestroy removes the callback.
				handler.postDelayed(this, 1000);
				
				// Auto start recording once, 3 seconds after launch
				if((recAutoStr.equals("Y")) && (spentTime >= 3000) && (firstPlay))  {
					// If recording is already on, firstPlay stays true and the check repeats on
					// later ticks; it is cleared only on the tick that starts recording.
					if (isRecording) {

					} else {
						firstPlay = false;
						videoStatusChange();
					}	
				}
			}
		};
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Any exception in setup leaves the remaining steps undone with nothing logged, so
			// views, listeners and the timer after that point are not set.
			try {
				super.onCreate(savedInstanceState);
			    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			    // requestWindowFeature has to come before setContentView, which Android enforces.
			    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Starts at full brightness, matching light_mode 1 of the brightness button.
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
				getWindow().setAttributes(lp);
				pd2Pix = getResources().getDisplayMetrics().density;
			
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
			
				setContentView(R.layout.videorec);
				videoButton = (ImageButton)findViewById(R.id.video_button);   
				imgCam = (ImageView)findViewById(R.id.img_cam);
				imgCam_s = (ImageView) findViewById(R.id.img_cam_s);
			
				// Built after pd2Pix is set, because the DrawOnTop constructor sizes its arrow
				// path from it.
				mView = new DrawOnTop(this);
				mBatInfo = (TextView)findViewById(R.id.batInfo);
				cam1 = (TextView)findViewById(R.id.cam1);
				mem_space = (TextView)findViewById(R.id.mem_space);
				sd_space = (TextView)findViewById(R.id.sd_space);
				opInfo =  (TextView)findViewById(R.id.opdoc);
				mToolBarBattery = (ImageButton) findViewById(R.id.toolBarBattery);
				addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
				// state right after registering and the battery text fills at once.
				registerReceiver(this.batteryInfoReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));   
				// Initialize TTS
				mTts = new TextToSpeech(this, this);	
				sound = new SoundPoolPlayerRec(this);
				// Reads the "preSet" preferences for recording quality, auto start and camera
				// alarm; an empty quality defaults to high.
				SPS = getSharedPreferences("preSet", Context.MODE_PRIVATE);
				SPSEditor = SPS.edit();
				recQua = SPS.getString("recQua", "");
				if (recQua.length() < 1) {
					recQua = "H";
				}
				recAutoStr = SPS.getString("recAuto", " ");
				camAlarmStr = SPS.getString("camAlarm", " ");
			
				TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				// Upper-cased so it compares directly with the two-letter codes used elsewhere,
				// such as "US" and "TW".
				ntCountryCode = manager.getNetworkCountryIso().toUpperCase(); 
				countryCodeChkCnt = 0;
				mLocationManager01= (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				// Sets strLocationProvider and mLocation01 to the last known fix, which may be
				// null.
				getLocationProvider();
				// With a last known fix, the country is looked up from it and retried once if
				// empty, then the counter is set to 7.
				if(mLocation01 != null)
				{
					startPoint=getGeoByLocation(mLocation01); 
					if (countryCode.equals("")){
						countryCode = getAddressbyGeoPoint(startPoint);
						if (countryCode.equals("") && (countryCodeChkCnt <= 6))
							countryCode = getAddressbyGeoPoint(startPoint); 	// try again
					} 
					countryCodeChkCnt = 7;
				}
				videoPaths= new String[1000];
			
			// Each click steps light_mode 1, 2, 3 and back to 1, setting window brightness 1.0,
			// 0.5 or 0.3 with the matching icon.
			ImageButton reroute_button = (ImageButton)findViewById(R.id.reroute_button);
			reroute_button.setOnClickListener
			(
				new View.OnClickListener()
		        	{
					public void onClick(View v)
					{							  
						light_mode++;
						if (light_mode > 3) light_mode = 1;	
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						switch (light_mode) {
							case 1:		//High
								lp.screenBrightness = 1.0f;
								reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_high_dark);			    
								break;
							case 2:		//Auto
								lp.screenBrightness = 0.5f;
								reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_auto_dark);
								break;
							case 3: //Low
								lp.screenBrightness = 0.3f;
								reroute_button.setImageResource(R.drawable.ic_bot_icon_brightness_low_dark);
								break;		
						}
						getWindow().setAttributes(lp);
											
						}
					}
			);
			    
			// Volume ---------------------------------------------------------------------
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
			volume_button = (ImageButton) findViewById(R.id.volume_button);
			// The starting icon comes from the current music stream volume as a fraction of its
			// maximum.
			audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC); 
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			double tmpAudioVolume = (double) audioVolume;
			double tmpMaxVolume =(double) maxVolume;
			// For example volume 10 of 15 gives 0.667, which is at least 0.45 but under 0.75, so
			// level 2.
			double volumeJudgeValue = (double)tmpAudioVolume / (double)tmpMaxVolume; 
			if (volumeJudgeValue >=0.75) {
				volumeLevel = 3;
			} else if (volumeJudgeValue >=0.45) {
				volumeLevel = 2;
			} else if (volumeJudgeValue > 0.05) {
				volumeLevel = 1;
			} else {
				volumeLevel = 0;
			}
			switch (volumeLevel) {
				case 0: volume_button .setImageResource(R.drawable.ic_bot_volume_muted);		//靜音
				break;
				case 1: volume_button .setImageResource(R.drawable.ic_bot_volume_low);		//低音				 
				break; 
				case 2: volume_button .setImageResource(R.drawable.ic_bot_volume_medium);	//中音
				break; 
				case 3: volume_button .setImageResource(R.drawable.ic_bot_volume_high);	//高音
				break;
			}
			volume_button.setOnClickListener
			(
				new View.OnClickListener()
		        	{
					public void onClick(View v)
					{							  
						// Each click steps 0, 1, 2, 3 and back to 0, setting the music stream to
						// 0, 35%, 60% or 100% of the maximum and speaking the level number as a
						// test; with a maximum of 15 the steps are 0, 5, 9 and 15.
						volumeLevel++;
						if (volumeLevel >= 4) volumeLevel = 0; 		
						switch (volumeLevel) {
						case 0: volume_button .setImageResource(R.drawable.ic_bot_volume_muted);		//靜音
								audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); 
			 				break;
						case 1: volume_button .setImageResource(R.drawable.ic_bot_volume_low);		//低音
								audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.35), 0);
								sayHello("1");
			 				break;
			 			case 2: volume_button .setImageResource(R.drawable.ic_bot_volume_medium);	//中音
			 					audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.6), 0);
			 					sayHello("2");	
			 				break;
			 			case 3: volume_button .setImageResource(R.drawable.ic_bot_volume_high);	//高音
			 					audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)maxVolume, 0);
			 					sayHello("3");	
			 				break;
			 			}				
					}   
		        }
			);
			ImageButton clear_button = (ImageButton)findViewById(R.id.clear_button);
			clear_button.setOnClickListener
			(
				new View.OnClickListener()
		        {
					public void onClick(View v)
					{	
						// showDialog calls onCreateDialog, which builds the delete-all dialog
						// through BuildDialog2.
						showDialog(DIALOG2);
					}
		        }
			);
			
			isRecording = false;
			videoButton.setOnClickListener
			(
				new View.OnClickListener()
				{
					public void onClick(View v){					
						// Toggles between starting and stopping recording.
						videoStatusChange();
					}	
				}
			);
			mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
			holder = mSurfaceView.getHolder();
			// The callbacks registered here open the camera in surfaceCreated and release it in
			// surfaceDestroyed.
			holder.addCallback(this);
			holder.setType(3);			
			///////////////////////////////////////////
			// Reading sensor data section
			///////////////////////////////////////////
			mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			locInfo_2 = (TextView) findViewById(R.id.locInfo2); //Speed
			locInfo_3 = (TextView)findViewById(R.id.locInfo3);
			timeInfo = (TextView)findViewById(R.id.timeInfo);
			spentTimeInfo = (TextView)findViewById(R.id.spentTimeInfo);
			// Sets externalpath before the timer is posted, since each tick reads it in
			// SDFreeMemory.
			getExternalMounts();
			startTime = System.currentTimeMillis();
			handler.postDelayed(updateTimer,1000);
			// Asks for fixes every 500 ms with no minimum distance; each fix goes to
			// mLocationListener01.
			mLocationManager01.requestLocationUpdates(strLocationProvider, 500, 0.0f, mLocationListener01);	
		} catch (Exception e) {
    	}
			
		}
		
		@SuppressWarnings("deprecation")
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
		
		
		
		///////////////////////////////////////////
		//recording Section
		///////////////////////////////////////////
		private String externalpath = "";
		private String internalpath = "";
		
		private String name;
		private String old_path;
		@SuppressWarnings("deprecation")
		private String createFilePath() {
			File dir = new File(externalpath);
			File appDir = new File(dir,"ARGPS2");
			if(!appDir.exists())
				appDir.mkdir();
			
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd_HHmmss"); 
			Date date = new Date();
			String strDate = sdFormat.format(date);
			
			
			name = strDate + ".mp4";
			String fileName = new File(appDir, name).getAbsolutePath();
			return fileName;
		}
		/**
		 * Resets and releases the recorder, then relocks the camera so the activity owns it again;
		 * mCamera must be non-null whenever a recorder exists.
		 */
		private void releaseMediaRecorder(){
		    if (mMediaRecorder != null) {
		    	mMediaRecorder.reset();   // clear recorder configuration
		        mMediaRecorder.release(); // release the recorder object
		        mMediaRecorder = null;
		        mCamera.lock();           // lock camera for later use
		    }
		}
		private void releaseCamera(){
		    if (mCamera != null){
		        mCamera.release();        // release the camera for other applications
		        mCamera = null;
		    }
		}
		/**
		 * Builds a recorder with explicit frame rate, size and encoders, and is used below FROYO;
		 * returns false when prepare fails, leaving the release to the caller.
		 */
		private boolean prepareVideoRecorder(){

			// The camera must be unlocked before MediaRecorder can use it.
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			// When the max duration is reached, save the file and continue recording into a new one
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
			
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch(what){
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						mMediaRecorder.stop();
						// Releasing also relocks the camera, which the following
						// prepareVideoRecorder call unlocks again.
						releaseMediaRecorder();
						// The finished clip's path is kept here because the next prepare
						// overwrites path with the new file name.
						old_path = path;
						
						// The client connects in its initializer, asks for the clip to be scanned
						// once connected, and disconnects when the scan completes, so the clip
						// shows up in media listings.
						new MediaScannerConnection.MediaScannerConnectionClient() {
			        		private MediaScannerConnection msc = null; 
				              { msc = new MediaScannerConnection(getApplicationContext(), this); msc.connect(); } 
				              public void onMediaScannerConnected() { 
				            	  msc.scanFile(old_path, null); 
				              }
				              
				              public void onScanCompleted(String path, Uri uri) 
				              { msc.disconnect(); } 
			    		};
			    		
			    		// videoPaths has 1000 slots, indexed by videoRecCnt wrapped to that size; the count
			    		// is reset only by the clear dialog and by videoStatusChange.
			    		videoPaths[videoRecCnt % videoPaths.length] = old_path;
			    		// Sorting by last-modified time puts the oldest file first; for example
			    		// with videoRecCnt at 15 and the limit 15, files[0] is deleted before the
			    		// next clip begins.
			    		if(videoRecCnt >= maxVideoRecCnt){
			    			File dir = new File(externalpath);
			    			File appDir = new File(dir,"ARGPS2");
			    			File[] files = appDir.listFiles();
			    			Arrays.sort(files, new Comparator<File>() {
								@Override
								public int compare(File f1, File f2) {
									return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
								}
			    			});
			    			File delFile = new File(files[0].getAbsolutePath());
		    				delFile.delete();
			    		}
			    		
			    		// isRecording is false while the next recorder is prepared and set true
			    		// after it starts; if prepare fails the button shows the idle icon and
			    		// recording ends.
			    		isRecording = false;
			    		if(prepareVideoRecorder()){
				            // Camera is available and unlocked, MediaRecorder is prepared,
				            // now you can start recording
			    			mMediaRecorder.start();
			    			
			    			videoRecCnt ++;
			    			
			    			isRecording = true;
				        } else {
				        	releaseMediaRecorder();
				        	videoButton.setImageResource(R.drawable.ic_bot_icon_video);
				        }
						break;
					}
					
				}
				
			});
			Method[] methods = mMediaRecorder.getClass().getMethods();
			// MediaRecorder needs the sources set before the output format, and the output file,
			// size, frame rate and encoders after it, all before prepare.
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			
	        path = createFilePath();
			mMediaRecorder.setOutputFile(path);
	        mMediaRecorder.setMaxDuration(maxDurationInMs);
			// Uses the rate chosen in surfaceChanged, or 30 fps with preferFRP set to match if no
			// choice has been made yet.
			if (framRatesCheck){
				mMediaRecorder.setVideoFrameRate(preferFRP);
			} else {
				mMediaRecorder.setVideoFrameRate(30);
				preferFRP = 30;
			}
			
			// The size is the preview size chosen in surfaceChanged, or 1920x1080 if none has been
			// chosen.
			if (videoSizeCheck){
				mMediaRecorder.setVideoSize(preferWidth, preferHeight);
			} else {
				mMediaRecorder.setVideoSize(1920, 1080);
			}
			
			// Apply optional encoder settings only where the recorder offers them
			for(Method method : methods){
				try {
					// Each method is matched by name and invoked by reflection; an exception from
					// any invoke is printed and the loop goes on to the next method.
					if(method.getName().equals("setAudioChannels")){
						method.invoke(mMediaRecorder, String.format("audio-param-number-of-channels=%d", 1));                        
					}
					else if(method.getName().equals("setAudioEncodingBitRate")){
						method.invoke(mMediaRecorder, 12200);
					}
					else if(method.getName().equals("setVideoEncodingBitRate")){
						method.invoke(mMediaRecorder, 3000000);
                    }
					else if(method.getName().equals("setAudioSamplingRate")){
						method.invoke(mMediaRecorder, 8000);
                    }
					else if(method.getName().equals("setVideoFrameRate")){
						method.invoke(mMediaRecorder, preferFRP);
                    }
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			
			// Video uses H.264 and audio AMR narrowband.
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			
			// The recorder draws its preview onto the same surface the camera previews to.
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

		    // Prepare configured MediaRecorder
		    try {

		        mMediaRecorder.prepare();
		    } catch (IllegalStateException e) {
		        e.printStackTrace();
		        return false;
		    } catch (IOException e) {
		        e.printStackTrace();
		        return false;
		    }
			return true;

		}
		/**
		 * Builds the recorder from a camcorder profile and is used on FROYO and later; its info
		 * listener chains clips the same way but calls this method for each new one.
		 */
		private boolean prepareVideoRecorder2(){
			
			
			mCamera.unlock();
			
			mMediaRecorder = new MediaRecorder();
			// When the max duration is reached, save the file and continue recording into a new one
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
			
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch(what){
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						mMediaRecorder.stop();
						releaseMediaRecorder();
						old_path = path;
						
						new MediaScannerConnection.MediaScannerConnectionClient() {
			        		private MediaScannerConnection msc = null; 
				              { msc = new MediaScannerConnection(getApplicationContext(), this); msc.connect(); } 
				              public void onMediaScannerConnected() { 
				            	  msc.scanFile(old_path, null); 
				              }
				              
				              public void onScanCompleted(String path, Uri uri) 
				              { msc.disconnect(); } 
			    		};
			    		
			    		videoPaths[videoRecCnt % videoPaths.length] = old_path;
			    		if(videoRecCnt >= maxVideoRecCnt){
			    			File dir = new File(externalpath);
			    			File appDir = new File(dir,"ARGPS2");
			    			File[] files = appDir.listFiles();
			    			Arrays.sort(files, new Comparator<File>() {
								@Override
								public int compare(File f1, File f2) {
									return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
								}
			    			});
			    			File delFile = new File(files[0].getAbsolutePath());
		    				delFile.delete();
			    		}
			    		
			    		isRecording = false;
			    		if(prepareVideoRecorder2()){
				            // Camera is available and unlocked, MediaRecorder is prepared,
				            // now you can start recording
			    			mMediaRecorder.start();
			    			
			    			videoRecCnt ++;
			    			
			    			isRecording = true;
				        } else {
				        	releaseMediaRecorder();
				        	videoButton.setImageResource(R.drawable.ic_bot_icon_video);
				        }
						break;
					}
					
				}
				
			});
			mMediaRecorder.setCamera(mCamera);
			// Set sources
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			// setProfile sets the output format, encoders, size and bit rates together and must
			// come after the sources are set.
			if(recQua.equals("H")) {
				mMediaRecorder.setProfile( CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
			} else {
				mMediaRecorder.setProfile( CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			}
			
			
			path = createFilePath();
			mMediaRecorder.setOutputFile(path);
					
            mMediaRecorder.setMaxDuration(maxDurationInMs);
			// Set the preview output
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

			// Prepare configured MediaRecorder
			try {

				mMediaRecorder.prepare();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			try{
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
			}catch ( Exception ex) {
				if (mCamera != null) mCamera.release();
				mCamera = null;
			}
		}



		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w,
				int h) {
			// Nothing is done until the surface exists and a camera is open.
			if (surfaceHolder.getSurface() == null || mCamera == null){
				return;
			}
			
			try{
				// The preview is stopped before the camera is reconfigured.
				mCamera.stopPreview();
			}catch(Exception e){
				
			}
			Camera.Parameters p = mCamera.getParameters();
			// Pick the preferred preview frame rate once
			if (!framRatesCheck) {
				preferFRP = 0;
				List<Integer> frameRates = p.getSupportedPreviewFrameRates();
				maxSuppFRP = Collections.max(frameRates);
				preferFRP = maxSuppFRP;
				if (maxSuppFRP !=30) {
					for (int i=0; i< frameRates.size();i++) {
            			switch ((int)frameRates.get(i)){
            				case 20: if (preferFRP < 20) preferFRP = 20;
            				break;
            				case 25: if (preferFRP < 25) preferFRP = 25;
            				break;
            				case 30: preferFRP = 30;
            				break;
            			}
            			if (preferFRP ==30) break;
					}
            
				} else {
					preferFRP = 30;
				}
				framRatesCheck = true; 
			}
			// Pick the preferred video size once, widest first
			if (!videoSizeCheck) {
				List<Camera.Size> sizes = p.getSupportedPreviewSizes();
				Collections.sort(sizes, new Comparator<Camera.Size>() { 
					 @Override
					 public int compare(Camera.Size lhs, Camera.Size rhs) { 
						 return new Integer(rhs.width).compareTo(lhs.width);
					 }
				});
				preferWidth = sizes.get(0).width;
				preferHeight = sizes.get(0).height;
				if (preferWidth !=1920) {
					sizeFound = false;
					for (Camera.Size size : sizes) {
            			switch (size.width){
            				case 640: case 720:
            				case 800: case 1280: 
            				case 1920: preferWidth = size.width;
            					preferHeight = size.height;
            					sizeFound = true;
            				break;
            			}
            			if (sizeFound || size.width < 720) break;
					}   
				}
				videoSizeCheck = true;
			}
		// Now that the size is known, begin the preview.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		}
		
		try {
		    // The preview is reattached to the current surface before being started again.
		    mCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}
	

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (isRecording) {
			mMediaRecorder.stop();
			releaseMediaRecorder();
			
			new MediaScannerConnection.MediaScannerConnectionClient() {
                private MediaScannerConnection msc = null; 
                {
                	msc = new MediaScannerConnection(getApplicationContext(), this); msc.connect(); 
                } 
                
                public void onMediaScannerConnected() { 
              	  msc.scanFile(path, null); 
                }
              
                public void onScanCompleted(String path, Uri uri) { 
                	msc.disconnect(); 
                }
			};
			int currentVersion = Build.VERSION.SDK_INT;
			// Once the clip limit has been reached, the whole storage root is rescanned on KITKAT
			// and later, or a media-mounted broadcast is sent on older versions, so deleted clips
			// drop out of media listings.
			if(videoRecCnt >= maxVideoRecCnt){
				if(currentVersion >= Build.VERSION_CODES.KITKAT){ 
					MediaScannerConnection.scanFile(getApplicationContext(),  new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
				} else{	
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + externalpath)));
				}
			}
			
			isRecording = false;
		} 
		
		// Afterwards mCamera is null, so recording cannot start again until a new surface opens
		// the camera.
		stopCamera();
		if (mCamera != null) mCamera.release();
		mCamera = null;
		
	}
	private void initCamera() {
	    if (mCamera != null) {        
	        try {
	            Camera.Parameters parameters = mCamera.getParameters();                  
	            parameters.setPictureFormat(PixelFormat.JPEG);                                    
	            parameters.setPictureSize(1024,768);                
	            mCamera.setParameters(parameters);                
	            mCamera.startPreview();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }                                 
	    }
	}
	/**
	 * Stops the preview if a camera is open, printing any exception.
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
	 * Looks for the nearest database camera ahead of the driver and updates the camera display and
	 * voice prompts; startPoint must be non-null, which holds when it is called from the location
	 * listener after a fix.
	 */
	public void camLocCheck()
	{
		double curLat;
		double curLon;
		String sqlStr = "";
		int camCnt = 0;
		// A margin of 0.009 degrees is roughly 1 km of latitude on each side, so only cameras in
		// that box are read.
		latMin = startPoint.getLatitudeE6()/1E6 - 0.009;
		latMax = startPoint.getLatitudeE6()/1E6 + 0.009;
		lonMin = startPoint.getLongitudeE6()/1E6 - 0.009;
		lonMax = startPoint.getLongitudeE6()/1E6 + 0.009;
		curLat = startPoint.getLatitudeE6()/1E6 ;
		curLon = startPoint.getLongitudeE6()/1E6 ;
		// Rows are ordered by the sum of latitude and longitude differences in degrees, so the
		// closest candidates come first.
		sqlStr = " select loc_no,name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type,"
				+"(abs(lat-"+ curLat+")+abs(lon-"+curLon+")) as dis from CamLocT where lat between "+ latMin +" and "+ latMax 
				+" and lon between "+ lonMin +" and "+ lonMax 
				+" order by  (abs(lat-"+ curLat+")+ abs(lon-"+curLon +")) asc ";

	
		int i,dir_value1,dir_value2;
		String speed_limit="?km/h";
		double deltaAng,dirDeltaAng1,dirDeltaAng2; 
		boolean camDirChkFlag = true;
		camDatabase = new CamLocDatabaseHelper(this);
		SQLiteDatabase camDB = camDatabase.getReadableDatabase();
		Cursor cursor = camDB.rawQuery(sqlStr, null);
		cam_alarming_flag = false;					//If Found Cam Dot In DB
		camDis1 = 0;
		camDis2= 0;
		
		cam_loc_name= "" ;
		cam_loc_no = "";
		//=== Check Cam Loc rawQuery and Found Distance AlarmDis
		try{
			if (cursor.moveToFirst()) 
			{
			    // Rows are walked in order until the first camera passes every check, after which
			    // the loop breaks and later rows are not read.
			    for (i=0; i < cursor.getCount(); i++)  
			    {  
			        cam_loc_no = cursor.getString(cursor.getColumnIndex("loc_no"));
			        cam_loc_name = cursor.getString(cursor.getColumnIndex("name"));
			        foundLat = cursor.getDouble(cursor.getColumnIndex("lat"));
			        foundLon = cursor.getDouble(cursor.getColumnIndex("lon"));
			        speed_limit = cursor.getString(cursor.getColumnIndex("speed_limit"));//速限文字不可轉數值
			        cursor.getString(cursor.getColumnIndex("limit_type"));
			        dir_value1 = cursor.getInt(cursor.getColumnIndex("dir_value1"));
			        dir_value2 = cursor.getInt(cursor.getColumnIndex("dir_value2"));
			        // The true distance and bearing come from Location.distanceBetween, not from
			        // the degree sum used for ordering.
			        Location.distanceBetween(startPoint.getLatitudeE6()/1E6,startPoint.getLongitudeE6()/1E6, foundLat, foundLon, results);
					camDis = results[0];
			        // Brings the bearing from the -180 to 180 range into 0 to 360; for example -90
			        // becomes 270.
			        camBearing = (results[1] + 360) % 360;
					// Angle between the heading and the direction to the camera; heading 10 and
					// camera bearing 350 give 340, which counts as ahead because it is at least
					// 315.
					deltaAng = Math.abs(driveBearing - camBearing);
					camDirChkFlag = true;
					// The camera's facing passes if dir_value1 is within 30 degrees of the heading
					// on either side of north; otherwise dir_value2 is tried, and a dir_value2
					// above 360 means there is no second direction. For example heading 90 with
					// dir_value1 270 fails, but dir_value2 100 passes.
					dirDeltaAng1 = Math.abs(driveBearing - dir_value1);
					if(dirDeltaAng1 > 30 && dirDeltaAng1 < 330) {	//固定鏡頭角度
						if (dir_value2 <= 360){
							dirDeltaAng2 = Math.abs(driveBearing - dir_value2);
							if(dirDeltaAng2 > 30 && dirDeltaAng2 < 330) camDirChkFlag = false;	
						} else {
							camDirChkFlag = false;
						}
					}
					 
					// Only alarm when the cam dot bearing suits the drive bearing
					if(
						 (((deltaAng <= 45 )  || ( deltaAng >= 315 ) ) && camDis >= 200)
					  ||(((deltaAng <= 75 )  || ( deltaAng >= 285 ) ) && camDis < 200)
					  )	{ 
						// Below 70 km/h a camera counts within 350 m, and at 70 km/h or more
						// within 700 m.
						if((driveSpeed < 70 && camDis <= 350) || (driveSpeed >=70 && camDis <= 700)){
							if(camDirChkFlag){
								cam_alarming_flag = true;
								// The first camera to pass is the one reported; a different
								// position from the last accepted camera clears the band flags so
								// its prompts can play.
								if (++camCnt==1) {
									camDis1 = camDis;
									if(foundLat!=foundLatOld || foundLon!=foundLonOld){
										v700_flag = false;
										v600_flag = false;
										v500_flag = false;
										v400_flag = false;
										v350_flag = false;
										v300_flag = false;
										v250_flag = false;
										v200_flag = false;
										v150_flag = false;
										v100_flag = false;
										v50_flag = false;
										v20_flag = false;
										camFirstAlarm = true;
									}
									foundLatOld = foundLat;
									foundLonOld = foundLon;
									break;
								}
							}
						}
					}
					cursor.moveToNext();	
			    }  
			} 
		}catch(Exception e){
		}
		// The cursor and helper are closed on every pass, as a new helper is made on each call.
		cursor.close();
		camDatabase.close();
		
		if(sleep_cycle >= max_sleep_cycle){
			sleep_cycle = 0;
		}
		// A distance of 0 is treated as no camera found, which hides the camera views.
		if(camDis1 > 0){
			cam1.setText(mFormatter.format(camDis1) + "m "  + cam_loc_name);
			cam1.setVisibility(View.VISIBLE);
			imgCam.setVisibility(View.VISIBLE);
			imgCam_s.setVisibility(View.VISIBLE);
			// speed_limit comes from the accepted row, because the loop breaks on it; a value with
			// no matching icon hides the speed sign.
			if(speed_limit.equals("50km/h")) 
				imgCam_s.setImageResource(R.drawable.cam_s50_s);
			else if(speed_limit.equals("60km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s60_s);
			else if(speed_limit.equals("70km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s70_s);
			else if(speed_limit.equals("80km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s80_s);
			else if(speed_limit.equals("90km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s90_s);
			else if(speed_limit.equals("100km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s100_s);
			else if(speed_limit.equals("110km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s110_s);
			else if(speed_limit.equals("40km/h"))
				imgCam_s.setImageResource(R.drawable.cam_s40_s);
			else
				imgCam_s.setVisibility(View.INVISIBLE);
			
			if(sleep_cycle == 0){
				//=== Speaks Coming From Near Distance: one band from 150 m up for each camera, then
				// the 100 m and 50 m bands
				if((camDis1 < 720 && camDis1>=680) && camFirstAlarm){	//700m
					// For example, a first check at 690 m speaks the 700 m band and clears
					// camFirstAlarm, so a later check at 600 m stays silent, while a check at 120
					// m still speaks the 100 m band once.
					if (false == v700_flag){
						v700_flag = true;
						// With "CHINA_S" a recorded distance clip plays followed by a camera clip,
						// the second number being the wait in ms for the first to finish; other
						// languages speak the distance through TTS.
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh700m,1450);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
						
				}
				else if((camDis1 < 620 && camDis1>=580) && camFirstAlarm) {//600m
					if (false == v600_flag){
						v600_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh600m,1450);
						else
							playingVoice();
						camFirstAlarm = false;
					}
				}
				else if((camDis1 < 520 && camDis1>=480) && camFirstAlarm){	//500m
					if (false == v500_flag){
						v500_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh500m,1450);
						else
							playingVoice();
						camFirstAlarm = false;						
					}

				}
				else if((camDis1 < 420 && camDis1>=400) && camFirstAlarm){	//400m
					if (false == v400_flag){
						v400_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh400m,1450);
						else
							playingVoice();
						camFirstAlarm = false;	
					}
				}
				else if((camDis1 < 400 && camDis1>=350) && camFirstAlarm){	//350m
					if (false == v350_flag){
						v350_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh350m,1900);
						else
							playingVoice();
						camFirstAlarm = false;							
					}
				}
				else if((camDis1 < 350 && camDis1>=300) && camFirstAlarm){	//300m
					if (false == v300_flag){
						v300_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh300m,1350);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}
				else if((camDis1 < 300 && camDis1>=250) && camFirstAlarm){ //250M
					if (false == v250_flag){
						v250_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh250m,2050);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}
				else if((camDis1 < 250 && camDis1>=200) && camFirstAlarm){ //200M
					if (false == v200_flag){
						v200_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh200m,1550);
						else
							playingVoice();
						camFirstAlarm = false;	
					}
				}
				else if((camDis1 < 200 && camDis1>=150) && camFirstAlarm){ //150M
					if (false == v150_flag){
						v150_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh150m,1900);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}
				else if(camDis1 < 150 && camDis1>=100){ //100M
					if (false == v100_flag){
						v100_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh100m,1350);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}		
				else if(camDis1 < 100 && camDis1>=50){	//SOUND ZH50
					if (false == v50_flag){
						v50_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh50m,1300);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}	
				else if((camDis1 < 50 && camDis1>=0 ) && camFirstAlarm){	//SOUND ZH20
					if (false == v20_flag){
						v20_flag = true;
						if(mTts_lan_str.equals("CHINA_S"))
							playingThreadSPL(R.raw.zh20m,1300);
						else
							playingVoice();
						camFirstAlarm = false;		
					}
				}	
			}
			// For TTS languages, a new camera that matched no band on this pass, such as one at
			// 650 m or on a skipped cycle, gets an immediate spoken distance.
			if(camFirstAlarm && (!mTts_lan_str.equals("CHINA_S"))){
				 playingVoice();		
		        camFirstAlarm = false;		
			}
		}else{
			cam1.setVisibility(View.INVISIBLE);
			imgCam.setVisibility(View.INVISIBLE);
			imgCam_s.setVisibility(View.INVISIBLE);
		}
		sleep_cycle++;
	}
	
	/**
	 * Plays the distance clip, waits wavDelay ms on a background thread, then plays the plain or
	 * "D" camera clip depending on cam_loc_no at that moment, without blocking the main thread.
	 */
	public void  playingThreadSPL(final int rawWavID,final long wavDelay){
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
      			if(cam_loc_no.indexOf("D")!=-1){
      				sound.playShortResource(R.raw.dspeedcam);
      			}else{
      				sound.playShortResource(R.raw.speedcam);
      			}

		    }
		};
		thread.start();
	}
	/**
	 * Speaks the distance in the voice chosen by onInit; for "JAPAN" and "CHINA_S" no branch
	 * matches, so nothing is spoken here.
	 */
	public void playingVoice()
	{
					if (mTts_lan_str.equals("CHINA")){	//Chinese Voice Of TTS
						if (cam_loc_no.indexOf("D")!=-1)
							sayHello(speechFormatter.format(camDis1) + " 公尺 違規取締"); 
						else
							sayHello(speechFormatter.format(camDis1) + " 公尺 測速照像"); 
					} else if (mTts_lan_str.equals("US")) {	//English Voice Of TTS
					        // In US, GB and MM distances over 160.9344 m, a tenth of a mile, are
					        // spoken in miles to one decimal, for example 804.672 m as "0.5 mile";
					        // shorter ones are in feet, for example 100 m as 328 feet.
					        if (countryCode.equals("US") || countryCode.equals("GB") || countryCode.equals("MM")) {
					        	if (camDis1 > 160.9344 ){
					        		sayHello(String.format("%.1f", (double)camDis1 / 1609.344) + " mile speed camera ");
					        	} else {
					        		sayHello(mFormatter.format((double)camDis1 / 0.3048) + " feet speed camera ");
					        	}
					        } else {
					        	sayHello(speechFormatter.format(camDis1) + " METER SPEED CAMERA ");
					        }
				    }
				
	}

		/**
		 * Asks for a fine, low-power provider with bearing and speed, and stores the provider name
		 * and its last known fix, which may be null.
		 */
		public void getLocationProvider(){
				
				try{
					Criteria mCriteria01 = new Criteria();
					mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
					mCriteria01.setAltitudeRequired(false);             //不要求海拔
					mCriteria01.setBearingRequired(true);               //要求方位
					mCriteria01.setSpeedRequired(true);                 //要求速度
					mCriteria01.setCostAllowed(true);
					mCriteria01.setPowerRequirement(Criteria.POWER_LOW);//低功耗
					strLocationProvider =mLocationManager01.getBestProvider(mCriteria01, true);
					// With every provider off, the best one is taken anyway; it gives fixes once it is switched on.
					if (strLocationProvider == null) strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, false);
					mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
	    		
				} catch(Exception e){
					e.printStackTrace();
				}
			}
			public final LocationListener mLocationListener01 = new LocationListener() {
			    // Each fix updates heading, speed, position and country, refreshes the speed
			    // display, and may run the camera check.
			    public void onLocationChanged(Location location) {
			    	mLocation01 = location;
			    	if(mLocation01!=null)
			    	{
			    		driveBearing = mLocation01.getBearing();
			    		// Location speed is in m/s, so for example 10 m/s becomes 36 km/h.
			    		driveSpeed = location.getSpeed() * 3.6;
                        if (driveSpeed > 1) {
                            // Once the car has moved, the overlay arrow follows the GPS bearing in
                            // place of the compass.
                            navStart = true;
                        }
			    		startPoint=getGeoByLocation(mLocation01); 
			    		if (countryCode.equals("")){
			    			countryCode = getAddressbyGeoPoint(startPoint);
			    			if (countryCode.equals("")  && (countryCodeChkCnt <= 8)) countryCode = getAddressbyGeoPoint(startPoint);  		
			    		}
			    		countryCodeChkCnt = 9;
			    		// If geocoding still gave no country, the network country is used instead.
			    		if (countryCode.equals("")) countryCode = ntCountryCode;
			    		if(countryCode.equals("US") || countryCode.equals("GB")) { //Check GetDevice Country or NetWork Country
			    			// US and GB show mph; for example 36 km/h divided by 1.609344 is
			    			// 22.37, shown as "22".
			    			driveInfo2 = speedFormatter.format((double)driveSpeed/1.609344);
			    			locInfo_3.setText("   mi/h ");
			    		} else {
			    			driveInfo2 = speedFormatter.format((double)driveSpeed);
			    			locInfo_3.setText("   km/h ");
			    		}   
			    		locInfo_2.setText(driveInfo2);
			    		// The camera check runs only when moving at 1 km/h or more, in Taiwan,
			    		// with the camera alarm preference set to "Y".
			    		if(driveSpeed >= 1 && countryCode.equals("TW") && camAlarmStr.equals("Y")) {
			    			camLocCheck(); 	
			    		} 
			    	}
			    }
			    
			    public void onProviderDisabled(String provider) {
			    	// Clears the stored fix when the provider is turned off.
			    	mLocation01 = null;
			    }
	
			    public void onProviderEnabled(String provider) {
			    }
	
			    public void onStatusChanged(String provider, int status, Bundle extras) {
			    }
			};
	
			/**
			 * Converts a fix into integer microdegrees, for example latitude 25.033 becomes
			 * 25033000; returns null for a null location.
			 */
			private GeoPoint getGeoByLocation(Location location)
			{
				GeoPoint gp = null;
			    double geoLatitude = 0 ,geoLongitude = 0;
			    try 
			    {
			    	if (location != null)
			    	{
				    	geoLatitude = location.getLatitude()*1E6;
				    	geoLongitude = location.getLongitude()*1E6;
				    	
				    	gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			    	}
			    }		    
			    catch (Exception e) 
				{
			    	e.printStackTrace();
				}
			    return gp;
			}
		 
			/**
			 * Returns the country code of the first geocoder result for the point, or an empty
			 * string for a null point, no result or an exception.
			 */
			public String getAddressbyGeoPoint(GeoPoint gp)
			{
				String strReturn = "";
			    double geoLatitude = 0 ,geoLongitude = 0;    
			    try 
			    {
			    	if (gp != null)
			    	{
						Geocoder gc = new Geocoder(this, Locale.getDefault());
				    	geoLatitude = (double)gp.getLatitudeE6()/1E6;
				    	geoLongitude = (double)gp.getLongitudeE6()/1E6;
				    	List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
				    	String cStr = "";
						if (lstAddress.size() > 0)
						{
							Address adsLocation = lstAddress.get(0);
							cStr = adsLocation.getCountryCode();
						}
				    	strReturn = cStr;    
			    	}
			    }
			    catch (Exception e) 
			    {
			    	e.printStackTrace();
			    }
				return strReturn;
		    }

			/**
			 * Great-circle distance in km by the spherical law of cosines with an earth radius of
			 * 6371 km; for example one degree of longitude on the equator gives about 111.19 km.
			 */
			public double GetDistance(double Lat1,double Long1,double Lat2,double Long2)
			{
					// degrees to radians
					double Lat1r = 0.017453292519943295 * Lat1;
					double Lat2r = 0.017453292519943295 * Lat2;
					double Long1r = 0.017453292519943295 * Long1;
					double Long2r = 0.017453292519943295 * Long2;
					double R = 6371; // 地球半徑
					double mDistance = Math.acos(Math.sin(Lat1r)*Math.sin(Lat2r)+Math.cos(Lat1r)*Math.cos(Lat2r)*Math.cos(Long2r-Long1r))*R;
				return mDistance; // 單位km
			}
			
			
			
			/**
			 * Formats with at most two decimals, dropping trailing zeros.
			 */
			public static String floatForm (double d) {
				return new DecimalFormat("#.##").format(d);
			}

			/**
			 * Uses 1024-based units; for example 1536 bytes gives "1.5 Kb" and 3221225472 gives "3
			 * Gb".
			 */
			public static String bytesToHuman (long size) {
				long Kb = 1  * 1024;
				long Mb = Kb * 1024;
				long Gb = Mb * 1024;
				if (size <  Kb)  return floatForm(        size     ) + " byte";
				if (size >= Kb && size < Mb) return floatForm((double)size / Kb) + " Kb";
				if (size >= Mb && size < Gb) return floatForm((double)size / Mb) + " Mb";
				if (size >= Gb)              return floatForm((double)size / Gb) + " Gb";
				return "??";
			}
			/**
			 * Total, free and busy sizes are read from the system root partition, not from
			 * external storage.
			 */
			public String TotalMemory(){
			    // --------Get total storage-------------------------------------------------
			    StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			    long Total = ((long) statFs.getBlockCount() * (long) statFs.getBlockSize());
			    return bytesToHuman(Total);
			}
			public String FreeMemory(){
			    // --------Get free storage-------------------------------------------------
			    StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			    long Free  = (statFs.getAvailableBlocks() * (long) statFs.getBlockSize());
			    return bytesToHuman(Free);
			}
			public String BusyMemory(){
			    // --------Get busy storage-------------------------------------------------
			    StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
			    long Total = ((long) statFs.getBlockCount() * (long) statFs.getBlockSize());
			    long Free  = (statFs.getAvailableBlocks() * (long) statFs.getBlockSize());
			    long Busy  = Total - Free;
			    return bytesToHuman(Busy);
			}
			/**
			 * Sets externalpath to the external storage root, under which the ARGPS2 clip folder
			 * lives.
			 */
			public void getExternalMounts() {   
				Runtime.getRuntime(); 
				  
				try{  
					externalpath = Environment.getExternalStorageDirectory().getAbsolutePath();
				} catch(Exception e) 
				{ 
					e.printStackTrace(); 
				}
			}
			/**
			 * Free space on externalpath, shown by the timer each second.
			 */
			public String SDFreeMemory(){
				StatFs stat = new StatFs(externalpath);   
				double sdAvailSize  = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();   
				return bytesToHuman( (long)sdAvailSize);
			}
			public String SDTotalMemory(){   
				//get SDCard root path   
				File path = Environment.getExternalStorageDirectory();   
				StatFs stat = new StatFs(path.getPath());
				double Total = (double)stat.getBlockCount() * (double)stat.getBlockSize();   
				return bytesToHuman( (long)Total);  
			}
			
			/**
			 * Stops recording if it is running, otherwise starts a new clip when a camera is open,
			 * and recounts and prunes the clip folder after starting.
			 */
			public void videoStatusChange()
			{
				boolean prepareFlag ;
				if (isRecording) {
			        mMediaRecorder.stop();
			        videoButton.setImageResource(R.drawable.ic_bot_icon_video);
			        // Releasing also relocks the camera before the finished clip is scanned.
			        releaseMediaRecorder();
			        mCamera.lock();
			        new MediaScannerConnection.MediaScannerConnectionClient() {
                        private MediaScannerConnection msc = null; 
                        {
                        	msc = new MediaScannerConnection(getApplicationContext(), this); msc.connect(); 
                        } 
                        
                        public void onMediaScannerConnected() { 
                      	  msc.scanFile(path, null); 
                        }
                      
                        public void onScanCompleted(String path, Uri uri) { 
                        	msc.disconnect(); 
                        }
        			};
        			int currentVersion = Build.VERSION.SDK_INT;
        			// After the limit has been reached, the storage root is rescanned so deleted
        			// clips leave media listings.
        			if(videoRecCnt >= maxVideoRecCnt){
        				if(currentVersion >= Build.VERSION_CODES.KITKAT){ 
        					MediaScannerConnection.scanFile(getApplicationContext(),  new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
        				} else{	
        					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + externalpath)));
        				}
        			}
			        isRecording = false;
					
				} else if (mCamera != null) {
					// Camcorder profiles are used on FROYO and later, with the manual settings
					// below it.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO){
						prepareFlag = prepareVideoRecorder2();
					}else {
						prepareFlag = prepareVideoRecorder();
					}
					if(prepareFlag){
						// Camera is available and unlocked, MediaRecorder is prepared,
						// now you can start recording
						videoButton.setImageResource(R.drawable.ic_bot_icon_recording);
						mMediaRecorder.start();
						File dir = new File(externalpath);
						File appDir = new File(dir,"ARGPS2");
						File[] files = appDir.listFiles();
						if(files != null){
							if(files.length >= 2){
								Arrays.sort(files, new Comparator<File>() {
								@Override
								public int compare(File f1, File f2) {
										return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
									}
								});
							}
							
							// The count includes the clip just started; for example 17 files with
							// a limit of 15 delete files[0] to files[2], the three oldest, leaving
							// 14, while videoRecCnt stays 17.
							videoRecCnt = files.length;
						
							// Delete the oldest files beyond the limit
							if(videoRecCnt >= maxVideoRecCnt){
							for(int fcnt = 0;fcnt <= (videoRecCnt - maxVideoRecCnt);fcnt++){
								File delFile = new File(files[fcnt].getAbsolutePath());
								delFile.delete();
							}
							}
				        }
						isRecording = true;
			        } else {
			            // prepare didn't work, release the camera
			            releaseMediaRecorder();
			        }
			        
				}
				
			}
			///////////////////////////////////////////
			// End of recording section
			///////////////////////////////////////////
			class DrawOnTop extends View { 
				/**
				 * Draws the heading arrow and compass ring in the top-left corner above the camera
				 * preview.
				 */
				private Paint mPaint = new Paint(); 
				private Path mPath = new Path();
				private boolean mAnimate;
				private long mNextTime;
				
				private Paint circlePaint;
				private Paint textPaint;
				int[]   glassGradientColors;
				float[] glassGradientPositions;
				 
				int[]   borderGradientColors;
				float[] borderGradientPositions;	
				
				/**
				 * Builds an arrow with its tip 13 dp above the origin and a notch 13 dp below, so
				 * it can turn around the point (0, 13 dp) at the ring's centre.
				 */
				public DrawOnTop(Context context) {
					super(context);
	       		        
					mPath.moveTo(0,-13*pd2Pix);
					mPath.lineTo(-5*pd2Pix,15*pd2Pix);
					mPath.lineTo(0,13*pd2Pix);
					mPath.lineTo(5*pd2Pix,15*pd2Pix);
					mPath.close();
				} 
	
				/**
				 * Moves to 33 by 35 dp, turns the arrow by the GPS bearing after the car has moved
				 * or by the compass azimuth before, then draws the arrow and glass ring; with no
				 * sensor values yet the angle stays 0.
				 */
				protected void onDraw(Canvas canvas) { 
					Paint paint = mPaint;
					paint.setAntiAlias(true);
					paint.setColor(Color.GREEN); 
					paint.setStyle(Paint.Style.FILL); 
	
					float text_fix_ang = 0;
					canvas.translate(33*pd2Pix, 35*pd2Pix); 
					if (mValues != null) {
						if (navStart) {
							canvas.rotate(driveBearing,0,13*pd2Pix);
							text_fix_ang = -driveBearing;
						}
						else {
							canvas.rotate(mValues[0],0,13*pd2Pix);
							text_fix_ang = -mValues[0];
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
					textPaint.setTextSize(10*pd2Pix); 
					
					Point center = new Point(0, (int) (13*pd2Pix));
					int radius = (int) (30*pd2Pix); 
					int ringWidth = (int) (5*pd2Pix);
					
			        
			        RectF innerBoundingBox = new RectF(center.x - radius + ringWidth,
					                                   center.y - radius + ringWidth, 
					                                   center.x + radius - ringWidth, 
					                                   center.y + radius - ringWidth);
			        // The ring is transparent out to 80% of a 25 dp radius, then brightens toward
			        // its rim.
			        glassGradientColors = new int[5];
			        glassGradientPositions = new float[5];
			        
			        glassGradientColors[4]    = Color.argb(65, 245, 245, 245);
			        glassGradientColors[3]    = Color.argb(100, 245, 245, 245);
			        glassGradientColors[2]    = Color.argb(50, 245, 245, 245);
			        glassGradientColors[1]    = Color.argb(0,245,245,245);
			         glassGradientColors[0]    = Color.argb(0,245,245,245);
			         
			         glassGradientPositions[4] = 1 ;
			         glassGradientPositions[3] = 0.94f ;
			         glassGradientPositions[2] = 0.9f ;
			         
			         glassGradientPositions[1] = 0.8f ;
			         glassGradientPositions[0] = 0 ;
			         
			         Shader glassShader = new RadialGradient(center.x, center.y, 25*pd2Pix, glassGradientColors,
									                 glassGradientPositions, Shader.TileMode.CLAMP);
			         
			         Paint glassPaint = new Paint();
					    glassPaint.setShader(glassShader);
					    
			   	     
			   	    canvas.drawOval(innerBoundingBox, glassPaint);
					    
					circlePaint.setStrokeWidth(2*pd2Pix); 
					canvas.drawOval(innerBoundingBox, circlePaint);
					
					// Turning back by the opposite angle about the same pivot restores the
					// unrotated canvas, so the north label is drawn upright at the top of the
					// ring.
					canvas.rotate(text_fix_ang,0,13*pd2Pix);
					canvas.drawText(getString(R.string.rec_north_str), -5*pd2Pix, center.y - radius, textPaint);
			}
	
			@Override  
			protected void onAttachedToWindow() {
			    mAnimate = true;
			    super.onAttachedToWindow();
			}
	
			@Override  
			protected void onDetachedFromWindow() {
			    mAnimate = false;
			    super.onDetachedFromWindow();
			}
		} 
	
		/**
		 * Azimuth, pitch and roll in degrees from the sensor listener, read by DrawOnTop; null
		 * until the first successful reading.
		 */
		private float[] mValues;
		private final SensorEventListener sensorEventListener = new SensorEventListener(){
			// Latest accelerometer and magnetic readings; orientation is computed only after both
			// have arrived.
			float[] mGravity;
			float[] mGeomagnetic;
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
			
			@Override
			public void onSensorChanged(SensorEvent event) {
			
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
					mGravity = event.values;
		   		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
		   			mGeomagnetic = event.values;
		   		if (mGravity != null && mGeomagnetic != null) {
		   			float R[] = new float[16];
		   			float I[] = new float[16];
		   			float outR[] = new float[16];
		   			float orientation[]= new float[3];
		   			float mValues[] = new float[3];
		   			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
		   			if (success) {
		   				// The axes are remapped before reading orientation, to suit the landscape
		   				// layout the activity sets.
		   				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
		   				SensorManager.getOrientation(outR, orientation);
		   				// Radians become degrees and the azimuth is moved into 0 to 360; for
		   				// example -1.5708 rad gives -90 and then 270.
		   				mValues[0] = (float)((360 + (orientation[0] / 3.1415926 * 180))%360);
		   				mValues[1] = (float)(orientation[1] / 3.1415926 * 180);
		   				mValues[2] = (float)(orientation[2] / 3.1415926 * 180);
		   							   	            
		   				// A new array is stored each time, so DrawOnTop never reads one that is
		   				// only partly filled.
		   				videoRec.this.mValues = mValues;
		   				if (mView != null) {
		   					mView.invalidate();
		   				}
		   			}
		   		}
				
			}
			
		};
		
	   
		          
			// Implements TTS Voice Callback. 
		 	@Override 
		  
		 	public void onInit(int status) { 
		         	// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.         	
		 			if (status == TextToSpeech.SUCCESS){
		 				// The voice is chosen by comparing a localized string: English gives US;
		 				// the Chinese labels give the Chinese voice or, if it is unavailable, the
		 				// US voice with "CHINA_S" so recorded clips are used; Japanese gives JAPAN
		 				// or US; any exception gives "CHINA_S".
		 				try {
		 					if(getString(R.string.about_us_tab_str).equals("About Us")) {
								mTts.setLanguage(Locale.US);  
								mTts_lan_str = "US";
			 				}else if(getString(R.string.about_us_tab_str).equals("關於我們") ||
			 								getString(R.string.about_us_tab_str).equals("关于我们")){
										int result = mTts.isLanguageAvailable(Locale.CHINA);
										if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE){	                                     
											mTts.setLanguage(Locale.US);
											mTts_lan_str = "CHINA_S";
										}else{
											mTts.setLanguage(Locale.CHINA);  
											mTts_lan_str = "CHINA";
										}
			 				}else if((getString(R.string.about_us_tab_str).equals("お問い合わせ"))){
			 									int result = mTts.isLanguageAvailable(Locale.JAPAN);
			 									if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE){	                                     
			                                         mTts.setLanguage(Locale.US);
			                                         mTts_lan_str = "US";
			 									}else{
			 										mTts.setLanguage(Locale.JAPAN);
			 										mTts_lan_str = "JAPAN";
			 									}
					} else {
						//default English
						mTts.setLanguage(Locale.US);  
						mTts_lan_str = "US";
					}
		 				} catch (Exception e) {
		 					mTts_lan_str = "CHINA_S";
		 				}
		 			}else {
		 				// On failure mTts_lan_str keeps its "US" default.
		 				Log.e(TAG, "Could not initialize TextToSpeech.");
		 			}
		    	}
		 	
		    private void sayHello(String speechText) {                                    
		    	int helloLength = HELLOS.length;
		    	String hello = HELLOS[RANDOM.nextInt(helloLength)];
		     	// QUEUE_FLUSH drops anything still queued, so a new prompt cuts off the previous
		     	// one.
		     	mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH,  null);
		     }
		    
		   
		    
		    @Override 
		    public void onDestroy() {  
		    	// Each resource set up in onCreate is released here: TTS, location updates, the
		    	// timer, the battery receiver and the keep-screen-on flag.
		    	if (mTts != null) {
		    		mTts.stop();
		    		mTts.shutdown();
		    	}
		    	mLocationManager01.removeUpdates(mLocationListener01);
		    	handler.removeCallbacks(updateTimer);
		    	unregisterReceiver(batteryInfoReceiver);
		    	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	super.onDestroy();
		    }
		    
		    @Override
		    protected void onResume(){
		    	super.onResume();
		    	// Sensors are registered at game rate while the activity is in the foreground and
		    	// unregistered in onPause.
		    	Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		    	Sensor magField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		    	mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		    	mSensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_GAME);
		    }
		    
		    @Override
		    protected void onPause() {
		    	mSensorManager.unregisterListener(sensorEventListener);
		    	super.onPause();
		    }

		    private static final int DIALOG2 = 2;
		    
		    private AlertDialog.Builder alb_SimpleDialog2;
		    /**
		     * Builds a confirm dialog that deletes the .mp4 files in ARGPS2, keeping the clip
		     * being written when recording, and resets videoRecCnt to 0; cancelling does nothing.
		     */
		    private Dialog BuildDialog2(Context context) {
				alb_SimpleDialog2 = new AlertDialog.Builder(context);
						alb_SimpleDialog2.setCancelable(true);
						alb_SimpleDialog2.setMessage(getString(R.string.rec_del_all_file_str));
						alb_SimpleDialog2.setPositiveButton(getString(R.string.rec_ok_str) , 
										new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog, int whichButton){
												File dir = new File(externalpath);
    					                        File appDir = new File(dir,"ARGPS2");
    					                        ArrayList<String> files = new ArrayList<>();
												File[] filelsit = appDir.listFiles();
												// listFiles returns null when the folder is missing,
												// in which case nothing is deleted but the count is
												// still reset.
												if (filelsit != null) {
												// Delete all recordings except the one being recorded
												for( File file : filelsit ){
													if( !file.isDirectory() && file.getName().endsWith(".mp4") ){
														if(isRecording == false){
															file.delete();
														}else{ 
															String aaa = file.getAbsolutePath();
															if(path.equals(aaa) == false){
																file.delete();
															} 
														}
													}
												}
												}
												videoRecCnt = 0;
											} 
										});
		  
						alb_SimpleDialog2.setNegativeButton(getString(R.string.rec_cancel_str), 
						    		  new DialogInterface.OnClickListener() { 
				    					  public void onClick(DialogInterface dialog, int whichButton){
				    			} 
						});	  
		   
		   
						return alb_SimpleDialog2.create();
				}		    
		    
	    @Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			switch (id) {
			case DIALOG2: //Dialog2
			    dialog = BuildDialog2(this);
				break;
			default:
				dialog = null;
			}
			return dialog;
		    } 
		   
}
