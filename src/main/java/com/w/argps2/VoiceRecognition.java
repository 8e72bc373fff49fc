/*
 * Landscape map screen where the user picks a destination and starts navigation. It tracks the
 * device position and works out a country code, then fills one list of candidate destinations from
 * voice, typed input, map picks, favourites, home and company presets, another screen, or the
 * saved history. Tapping a row turns its text into an E6 GeoPoint. For the TW area only, it then
 * starts the in-app navigator or hands off to an external maps app with topService running. The
 * fields fromMyloc, fromADH and fromMyFav, with fromMylocLat/Lon/Addr, record where the list came
 * from and decide how a row is resolved. Start-up also seeds preferences, loads the speed-camera
 * table once, unpacks the offline map and sets up ads and text to speech.
 */
package com.w.argps2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.Unzipper;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import com.w.driving.HistorySuggestProvider;
import com.w.driving.Route;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that also receives text-to-speech start-up, button clicks and driving-direction
 * callbacks, so all three listener contracts are met by this one activity.
 */public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener,  View.OnClickListener, DrivingDirections.IDirectionsListener {


    /**
     * Speech locale such as "en_US". onCreate keeps the device locale when locLanListStr contains
     * it and otherwise maps it to a fallback. btnNavClick checks it for "zh" to choose between
     * Chinese and English voice commands.
     */
    private String locLan;

    /**
     * Builders for dialogs 1, 2 and 3. Each one is created anew when onCreateDialog builds its
     * dialog.
     */
    private AlertDialog.Builder alb_SimpleDialog;
    private AlertDialog.Builder alb_SimpleDialog2;
    private AlertDialog.Builder alb_SimpleDialog3;
    /**
     * Horizontal progress dialog shown while the offline map is unpacked. updateTimer moves its
     * bar, and onPostExecute of the unpack task dismisses it.
     */
    private ProgressDialog dialogP;

    /**
     * Ids for showDialog. onCreateDialog switches on the literal values 1 to 3, not on these
     * names, so the two must stay equal.
     */
    private static final int DIALOG1=1;
    private static final int DIALOG2=2;
    private static final int DIALOG3=3;

    private String statusStr = "";
    /**
     * Two-letter country code of the current position, "" until known. Only "TW" unlocks
     * navigation. An empty value is replaced by ntCountryCode before a click uses it.
     */
    private String countryCode = "";
    private String countryStr = "";
    /**
     * Set by the row and navigation handlers: true only when countryCode is "TW". When false, a
     * toast says whether no area is known or the area is unsupported.
     */
    private boolean countryCodeOkFlag;

    /**
     * Either "DRIVING" or "WALKING", toggled by the mode button. It is passed to AROMS2 and
     * becomes dirflg "d" or "w" for external navigation.
     */
    private String navMode = "DRIVING";
    /**
     * Extras for AROMS2, filled only for the TW area. leftDrive is "True". cmdLan and voiceCmdLan
     * are "ch", except in btnNavClick for non-Chinese locales, where they are "en" and "ens".
     */
    private String leftDriveStr = "";
    private String cmdLanStr = "";
    private String voiceCmdLanStr = "";
    /**
     * Preference value used only to detect the first start: an empty recQua means no defaults have
     * been written yet.
     */
    private String recQua;
    /**
     * Limits extra geocoder retries for the country code. The first detection may retry while this
     * is at most 6 (onCreate) or 8 (location listener), and the count is then set past that limit.
     * Row and navigation clicks reset it to 0, which allows retries on the next fix.
     */
    private int countryCodeChkCnt = 0;

    /**
     * Cleared, together with forceNav, by the update-GPS button of dialog 2.
     */
    private boolean waitClick;

    private DrivingDirections.Mode mode;
    /**
     * Wall-clock millis when the unpack dialog appeared. updateTimer derives the shown percentage
     * from it.
     */
    private Long startTime;

    /**
     * True when the chosen destination has exactly the same E6 coordinates as startPoint.
     * btnNavClick then refuses to navigate and shows same_point_prompt.
     */
    private boolean samePointFlag=false;

    private GeoPoint start;
    /**
     * Current position in micro-degrees, from a cached or a live fix; null until any location is
     * known. It is the start for the same-point check and the start point handed to input screens.
     */
    private GeoPoint startPoint;
    private GeoPoint end;
    /**
     * Destination of the current request. Dialog 2 reads it after the click that showed the
     * dialog, so it must keep that value until the dialog is answered.
     */
    public GeoPoint endPoint;
    private String comStr;
    private List<ListItem> inputAddresses;
    private GraphHopper hopper;

    /**
     * True while the shown position comes from a cached last-known fix rather than a live update.
     * Navigation then asks through dialog 2 first. The next live fix clears it and makes the
     * listener detect the country again.
     */
    private boolean lastKnownPos = false;

    /**
     * Locales accepted as they are for speech. The test is a substring search, so a bare language
     * such as "en" also matches "en_CA".
     */
    private String locLanListStr = "da_DK,de_DE,el_GR,en_CA,en_GB,en_US,es_ES,es_XL,ga_IE,fi_FI,fr_CA,fr_FR,he_IL,hi_IN,hu_HU,id_ID,it_IT,ja_JP,nb_NO,nl_BE,nl_NL,pt_PT,ru_RU,sv_SE,uk_UA,vi_VN,zh_CN,zh_HK,zh_TW";


    //Implements TextToSpeech.OnInitListener
    private TextToSpeech mTts;

    /**
     * Language chosen in onInit: "US", "CHINA" or "JAPAN", or "CHINA_S" when setting the language
     * throws.
     */
    private String mTts_lan_str="US";

    static final int REQUEST_CODE = 1;

    /**
     * Network status banner: green text background when connected, red otherwise. onCreate sets
     * it, and the location listener refreshes it on every fix.
     */
    private TextView mStatus;
    /**
     * Shows the start position and country code. The row and navigation handlers compare its text
     * with gps_pos_prompt to tell whether any position is known yet, so that prompt must only
     * appear while startPoint is unknown.
     */
    private TextView mTex_Cur_Location;
    private TextView mgpsStatus;
    /**
     * Candidate destinations. Every refill replaces the adapter. Row positions index that adapter
     * and, for history lists, the ADH_ keys.
     */
    private ListView mList;

    //Custom DataBase Helper
    private FavAddrDatabaseHelper mDatabase = null;
    /**
     * Favourites database, opened for each lookup in btnNavClick and closed in its finally block.
     * onDestroy closes it again if the fields are still set.
     */
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;

    /**
     * Speed-camera database, opened only on the first start to insert camLocRaw into CamLocT.
     */
    private CamLocDatabaseHelper camDatabase = null;
    private Cursor camCursor = null;
    private SQLiteDatabase camDB = null;

    /**
     * Preference camLocLoadedT as read at start. It is "N" until the camera rows have been
     * inserted, then stored as "Y", so the insert runs once per installation.
     */
    private String camLocLoaded2;

    private static final String TAG = "TextToSpeechDemo";
    /**
     * Cleared by dialog 2's update-GPS button.
     */
    private boolean forceNav = true;
    /**
     * Screen style passed to AROMS2: "V", "F", "FM" or "GNAV". With "GNAV", navigation goes to the
     * external maps app instead.
     */
    private String screenMode = "V";

    /**
     * Bottom-bar controls wired in onCreate. Their clicks all go to onClick, and touch listeners
     * only recolour them.
     */
    private ImageButton modeButton;
    private ImageButton navButton;
    private ImageButton parkButton;
    private Button localButton;
    private Button remoteButton;
    private Button editButton;
    private Button curFavButton;
    private Button recButton;
    private Button favButton;
    private Spinner localSpinner;
    private Spinner remoteSpinner;

    private ImageButton screenButton;
    private ImageButton setButton;

    /**
     * Request codes switched on in onActivityResult: the recognizer, typed input, the favourites
     * list, the map picker (also used by home/company setup), the map location screen, the
     * navigator, and the two parking screens. Each must stay distinct, or one screen's result
     * would be read as another's.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int INPUT_EDIT_REQUEST_CODE = 4567;
    private static final int FAV_ADDR_REQUEST_CODE = 5678;
    private static final int CUR_FAV_ADDR_REQUEST_CODE = 6789;
    private static final int INPUT_BY_MAP_REQUEST_CODE = 1111;
    private static final int LOCATION_REQUEST_CODE = 3333;
    private static final int AROMS2_REQUEST_CODE = 8888;
    private static final int PARK_REQUEST_CODE = 1000;
    private static final int UNPARK_REQUEST_CODE = 1001;

    private String avoidHighway;
    /**
     * Folder ARGPS2/maps under public Downloads on external storage. The offline map archive is
     * copied and unpacked here.
     */
    private File mapsFolder;

    /**
     * Upper-case country ISO of the mobile network. It is the fallback when geocoding yields no
     * country code.
     */
    private String ntCountryCode = "";

    private String downloadURL;

    /**
     * Parking helper. isParked chooses the park button icon and whether Park or UnPark opens.
     */
    private Parking parkM;

    /**
     * Preference-selected navigation style: H, F, M and G map to screenMode V, F, FM and GNAV.
     * navSystemOld holds the value last applied, so onResume reapplies the mode only after the
     * preference changes.
     */
    private String navSystem;
    private String navSystemOld;

    /**
     * Filled by statusListener on each satellite-status event.
     */
    protected Iterator<GpsSatellite> satelliteIterator;
    Iterable<GpsSatellite> allSatellites;

    private GpsStatus gpsStatus;

    /**
     * Best enabled provider from getLocationProvider, or null when none qualifies. onCreate then
     * requests no location updates.
     */
    private String strLocationProvider = "";
    private LocationManager mLocationManager01;
    /**
     * Latest fix. The listener sets it and clears it when a provider is disabled. onCreate seeds
     * it from the chosen provider's or the network provider's cached location.
     */
    private Location mLocation01;

    // preferences
    private SharedPreferences SP;
    private SharedPreferences.Editor SPEditor;

    /**
     * Address history file "addressH". ADH_no counts entries 1 to 20. ADH_n, ADLAT_n and ADLON_n
     * hold the name and E6 coordinates of entry n, and n = ADH_no is the newest.
     */
    private SharedPreferences SPH;
    private SharedPreferences.Editor SPHEditor;

    /**
     * Settings file "preSet": defaults, home and company positions, the showedBAD flag, and the
     * destination and country handed to topService.
     */
    private SharedPreferences SPS;
    private SharedPreferences.Editor SPSEditor;
    /**
     * Interstitial ad, preloaded in onCreate and shown through showBAD only while the showedBAD
     * preference is false.
     */
    private InterstitialAd mBAD;
    private Camera.Parameters p;
    private AdView av;
    private Camera mCamera;
    private String AD;
    private String ADH;
    /**
     * Read at start only to write the "F" default when it is missing.
     */
    private String routeType;

    /**
     * Signal-to-noise ratio of each satellite in the latest GPS status event, in reporting order.
     */
    private float[] snr;

    private boolean navByGNAV = false;

    private String target_name;
    /**
     * Home position preference "homePos" as "lat,lon" in degrees. comStr holds the company value
     * from "comPos".
     */
    private String homeStr;

    /**
     * Fields of one camLocRaw row during the insert. split yields the nine values in column order.
     */
    private String[] AfterSplit;

    /**
     * Speed cameras loaded into table CamLocT on first start, one row each:
     * "loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type". A sample list of a
     * few Taipei cameras; a dir_value2 above 360 means the camera faces one way only, and a loc_no
     * with "D" marks an enforcement camera.
     */
    private static final String[] camLocRaw = {
        "A001,信義路五段,往東,25.0330,121.5620,50km/h,90,999,S",
        "A002,基隆路一段,往北,25.0355,121.5600,60km/h,0,180,S",
        "D003,忠孝東路五段,往西,25.0410,121.5680,50km/h,270,999,R",
        "A004,松智路,往南,25.0350,121.5668,40km/h,180,999,S",
    };




	
	/**
	 * Set when onCreate switched the system auto-rotate setting on.
	 */
	private boolean rollBackScreen=false;
	/**
	 * True when the list holds a point whose E6 coordinates are known: passed from another screen,
	 * picked on the map, home or company, or a typed "lat,lon". fromMylocLat/Lon hold the point.
	 * fromMylocAddr is the row text that must match before they are used.
	 */
	private boolean fromMyloc=false;
	private int fromMylocLat=0;
	private int fromMylocLon=0;
	private String fromMylocAddr=null;
	/**
	 * Set by the continue button of dialog 3.
	 */
	private boolean checked_flag=false;
	/**
	 * Set when the map unpack starts.
	 */
	private volatile boolean prepareInProgress = false;
	private volatile boolean shortestPathRunning = false;

	/**
	 * Map area name. The asset archive is written to <area>-gh.ghz, and the folder <area>-gh marks
	 * the area as already unpacked.
	 */
	private String currentArea="taiwan";
	/**
	 * Base address string for map files; prefixURL starts with the same value.
	 */
	private String fileListURL="http://xxxx.xxxx.xxxx/public/maps/x.x/";
	private String prefixURL=fileListURL;
	/**
	 * Millis elapsed since startTime, updated by updateTimer.
	 */
	private Long spentTime = 0L;
	/**
	 * Main-thread handler that posts and reposts updateTimer.
	 */
	private Handler handler = new Handler();
	/**
	 * True when the list shows the address history. Row position p then maps to key ADH_(ADH_no -
	 * p), because the history is listed newest first.
	 */
	private boolean fromADH=false;
	/**
	 * True when the list holds an address returned by the favourites screen.
	 */
	private boolean fromMyFav=false;
	private boolean BADplayed=false;
	private boolean showedBAD=false;

	// Advances the progress dialog by 2% per elapsed second, capped at 98, every 2 seconds
	private Runnable updateTimer = new Runnable() {
	    @Override
	    public void run() {
	        // Integer division drops partial seconds. After 10.9 s, spentTime/1000 is 10 and the
	        // bar shows 20%. From 49 s on, the bar stays at 98 until onPostExecute dismisses the
	        // dialog.
	        spentTime = System.currentTimeMillis() - startTime;
	        int progressCount = (int) ((spentTime / 1000)*2);
	        if(progressCount>=98)
        		progressCount=98;
	        dialogP.setProgress(progressCount);
	        // Reposts itself every 2 s. Only removeCallbacks in onPostExecute or onDestroy ends
	        // the loop, so both must run to stop updates to a dismissed dialog.
	        handler.postDelayed(updateTimer, 2000);
	    }
	};
	
	/**
	 * Receives the live updates requested in onCreate (1 s interval, no minimum distance). Each
	 * fix refreshes the network banner and startPoint. It also works out the country code when
	 * that is still unknown.
	 */
	public final LocationListener mLocationListener01= new LocationListener() {
		 
		@Override
		public void onLocationChanged(Location location) {
			mLocation01=location;
			// Connectivity is checked again on every fix, so the banner changes only when a fix
			// arrives.
			ConnectivityManager CM = (ConnectivityManager) VoiceRecognition.this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo NI = CM.getActiveNetworkInfo();
	        if( NI == null || !NI.isConnected() ) {
	    		mStatus.setText(getString(R.string.network_ng));
	    		mStatus.setBackgroundColor(Color.parseColor("#88FF1A0D"));
	    		mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
				mStatus.invalidate();
	        }
	        else {	
	    		mStatus.setText(getString(R.string.network_ok));
	    		mStatus.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
	    		mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
				mStatus.invalidate();			  
		    }
			if(mLocation01!=null){
				// After a cached fix, the country is detected again from the first live fix, in
				// case the device has moved.
				if(lastKnownPos) countryCode="";
				// Each fix moves the start point used by navigation, the same-point check and the
				// input screens.
				startPoint = getGeoByLocation(mLocation01);

				mTex_Cur_Location = (TextView) findViewById(R.id.myTextView1);
	            
				// Example: a fix at 25.0330, 121.5620 lies in the first box and gives "TW" without
				// any geocoder call. The E6 values are divided back to degrees for the comparison.
				if (countryCode.equals("")) {
					// Positions inside the Taiwan bounding boxes are tagged without a geocoder lookup
					if ((startPoint.getLatitudeE6()/1E6 >= 21.871695 && startPoint.getLatitudeE6()/1E6 <= 25.383735 && 
		        		 startPoint.getLongitudeE6()/1E6 >= 119.981689 && startPoint.getLongitudeE6()/1E6 <= 122.003174) || 
		        		(startPoint.getLatitudeE6()/1E6 >= 23.029187 && startPoint.getLatitudeE6()/1E6 <= 24.006326 && 
		        		startPoint.getLongitudeE6()/1E6 >= 119.003906 && startPoint.getLongitudeE6()/1E6 <= 119.992676))	{
						countryCode="TW";
					}			
					// Outside the boxes the geocoder is asked up to four times: once, a second
					// time while countryCodeChkCnt is at most 8, and a third and fourth time only
					// when the position had been a cached one.
					if (countryCode.equals("")) {
			            countryCode=getAddressbyGeoPoint(startPoint);
			            if(countryCode.equals("") && countryCodeChkCnt<=8){
			        		countryCode=getAddressbyGeoPoint(startPoint);
			         	   if(countryCode.equals("") && lastKnownPos){
		            			countryCode=getAddressbyGeoPoint(startPoint);
		            			if(countryCode.equals("") && lastKnownPos){
		            				countryCode=getAddressbyGeoPoint(startPoint);
		            			}
			         	   }
			            }
					}
				}
	            // Setting the counter past 8 stops the second attempt on later fixes, until a
	            // click resets it.
	            countryCodeChkCnt=9;
	            lastKnownPos=false;
	            // Network fallback. Once countryCode is non-empty, later fixes skip detection
	            // unless lastKnownPos is set again.
	            if(countryCode.equals("")) countryCode=ntCountryCode;
				mTex_Cur_Location.setText(getString(R.string.start_pos_cur_str)+getString(R.string.pos_lat_str)+" "+String.valueOf(startPoint.getLatitudeE6()/1E6)+" "+getString(R.string.pos_lon_str)+" "+String.valueOf(startPoint.getLongitudeE6()/1E6)+" " + countryCode);
				mTex_Cur_Location.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
				mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
				mTex_Cur_Location.invalidate();
			}
			else {
				  mTex_Cur_Location.setText(getString(R.string.no_cur_pos_prompt));
		    	  mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
		    	  mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
				  mTex_Cur_Location.invalidate();
			}
		}
		 
				@Override
		public void onProviderDisabled(String provider) {
			// Drops the fix. startPoint and the shown text keep their last values.
			mLocation01=null;
		}
		 
				@Override
		public void onProviderEnabled(String provider) {
		 
		}
		 
				@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		};
		/**
		 * On each satellite-status event, rebuilds snr from the reported satellites; other event
		 * types are ignored.
		 */
		private final GpsStatus.Listener statusListener = new GpsStatus.Listener(){
			@Override
			public void onGpsStatusChanged(int event) {
		 
				String output="GPS訊號:";
				gpsStatus = mLocationManager01.getGpsStatus(null);
				switch(event){
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					allSatellites = gpsStatus.getSatellites();
					satelliteIterator = allSatellites.iterator();
					int i=0;
					// The array is recreated on every event and sized by the maximum satellite
					// count, while i counts the satellites actually reported.
					snr = new float[gpsStatus.getMaxSatellites()];
					while (satelliteIterator.hasNext()){
						GpsSatellite mGpsSatellite =satelliteIterator.next();
						snr[i] = mGpsSatellite.getSnr();
						output +=snr[i] +" ";
						i++;
					}
					break;
				}
		 
			}		
		};
	


    /**
     * Builds the screen in a fixed order: window flags and orientation, ads, speech locale,
     * preference defaults, button icons, any destination passed in, storage and offline map,
     * listeners, history list, position and network status, speech engine, camera table, and the
     * row handler. It returns early, before any listener, location or speech setup, when external
     * storage is not mounted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Turns system auto-rotate on when it was off and records that in rollBackScreen. The
        // fixed landscape request follows.
        if (Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            Settings.System.putInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);
            rollBackScreen = true;
        }        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // The framework requires requestWindowFeature before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.voice_recognition);
        
        recButton = (Button) findViewById(R.id.btn_rec);
        editButton = (Button) findViewById(R.id.btn_edit);
        favButton = (Button) findViewById(R.id.btn_fav);
        curFavButton = (Button) findViewById(R.id.btn_fav_cur);
        modeButton = (ImageButton) findViewById(R.id.btn_mode);
        setButton = (ImageButton) findViewById(R.id.btn_setting);
        parkButton = (ImageButton) findViewById(R.id.btn_park);
        screenButton = (ImageButton) findViewById(R.id.btn_screen);
        
        // Create the adView
        av = new AdView(this);
        av.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        av.setAdSize(AdSize.BANNER);
        // The banner is appended to mainLayout and loads at once.
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        layout.addView(av);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);
        
		//Ads BAD init listener		
		mBAD = new InterstitialAd(this);
		mBAD.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		// The interstitial is preloaded right away by loadBAD. showBAD later shows it only if
		// loading has finished. The listener overrides only call through to ToastAdListener.
		mBAD.setAdListener(new ToastAdListener(this) {
		  public void onAdLoaded() {
		    super.onAdLoaded();
		  }

		  public void onAdFailedToLoad(int errorCode) {
		    super.onAdFailedToLoad(errorCode);
		  }

		});
		loadBAD(null);        
        
        // Examples: "zh_TW" is in the list and kept. "pt_BR" becomes "pt_PT". "ko_KR" falls
        // through to "en_US".
        locLan = Locale.getDefault().toString();
        if (locLanListStr.indexOf(locLan)==-1) {
        	String local[] = locLan.split("_");
    		if (local[0].equals("pt")) {
    			locLan = "pt_PT";
    		} else if (local[0].equals("es")) {
    			locLan = "es_ES";    			
    		} else if (local[0].equals("fr")) {
    			locLan = "fr_FR";    			
    		} else if (local[0].equals("ru")) {
    			locLan = "ru_RU";    			
    		} else if (local[0].equals("de")) {
    			locLan = "de_DE";    			
    		} else if (local[0].equals("it")) {
    			locLan = "it_IT";    			
    		} else {
    			locLan = "en_US";
    		}
        }

        // Created before the park icon choice below reads isParked.
        parkM = new Parking(this);    
        
        //address history and preset preferences
        SPH = getSharedPreferences("addressH",Context.MODE_PRIVATE);
        SPHEditor = SPH.edit();
        SPS = getSharedPreferences("preSet",Context.MODE_PRIVATE);
        SPSEditor = SPS.edit();
        
        // An empty recQua marks a first start, which writes every default. Later starts only fill
        // in missing keys. On every start, endPointLat/Long are reset to "0" and camCountryCode to
        // "".
        recQua = SPS.getString("recQua", "");  //check first time
        SPSEditor.putString("endPointLat", "0");
        SPSEditor.putString("endPointLong", "0");
        SPSEditor.putString("camCountryCode", "");
        if (recQua.length()<1) {
  			SPSEditor.putString("recQua", "H");
  			SPSEditor.putString("recAuto", "N");
  			SPSEditor.putString("camAlarm", "Y");
  			SPSEditor.putString("routeType", "F");
  			SPSEditor.putString("navSystem", "H");//Home=H, Fun=F, FunMap=M, Gmap=G
  			navSystem = "H";
  			SPSEditor.putInt("speechDist", 400);
  			SPSEditor.putString("speechFreq", "R");
  			SPSEditor.putString("staticSpeech", "Y");
  			SPSEditor.putString("avoidHighway", "N");
  			SPSEditor.putString("avoidToll", "N");
  			SPSEditor.putString("camLocLoadedT", "N");  //camera locations not yet loaded into SQLite
  			camLocLoaded2 = "N"; 			
        } else {
	        avoidHighway = SPS.getString("avoidHighway", "");
	        if (avoidHighway.length()<1) {
	  			SPSEditor.putString("avoidHighway", "N"); //N: no avoid highway
	  			SPSEditor.putString("avoidToll", "N"); //N: no avoid toll
	        }
	        routeType = SPS.getString("routeType", "");
	        if (routeType.length()<1) {
	        	SPSEditor.putString("routeType", "F");
	        }
	        navSystem = SPS.getString("navSystem","");
	        if (navSystem.length()<1) {
	        	SPSEditor.putString("navSystem", "H");
	        	navSystem = "H";
	        }
	        if (SPS.getString("recAuto", "").length()<1) {
	        	SPSEditor.putString("recAuto", "N"); //recAuto=Y,N
	        }
	        if (SPS.getString("camAlarm", "").length()<1) {
	        	SPSEditor.putString("camAlarm", "Y"); //camAlarm=Y,N
	        }	        
	        camLocLoaded2 = SPS.getString("camLocLoadedT", "");
	        if (camLocLoaded2.length()<1) {
	        	SPSEditor.putString("camLocLoadedT", "N"); //camera locations not yet loaded into SQLite
	        	camLocLoaded2 = "N";  //init;
	        }	        
        }
        // One commit stores all defaults and resets written above.
        SPSEditor.commit();

    	// The park button shows the find-car icon while a car is parked and the parking icon
    	// otherwise. onResume repeats this after the parking screens return.
    	if (parkM.isParked()) {
    		parkButton.setImageResource(R.drawable.ic_bot_find_car5);
    	} else {
    		parkButton.setImageResource(R.drawable.ic_bot_icon_parking);   
    	}
		// navSystem chooses the initial screenMode and icon. Any other value keeps the field
		// default "V".
		if (navSystem.equals("H")) {  //home
			screenButton.setImageResource(R.drawable.ic_bot_icon_sv);
			screenMode = "V";			
		} else if (navSystem.equals("F")) {
			screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
			screenMode = "F";
		} else if (navSystem.equals("M")) { //fun map
			screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
			screenMode = "FM";
		} else if (navSystem.equals("G")) { //google map
			screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);
			screenMode = "GNAV";
		}		
		// Remembered so that onResume can tell whether the preference changed while this screen
		// was away.
		navSystemOld = navSystem;		
		
        mList = (ListView) findViewById(R.id.list);
        // Started with fromPrg "myloc": targetLat and targetLon are E6 integers as strings, and
        // targetAddr may be empty. Then the row text is "lat,lon" in degrees; for example 25500000
        // and 121500000 give "25.5,121.5". Any extras given must include fromPrg.
        Bundle bul_Extra = getIntent().getExtras();
        if (bul_Extra!=null) {
        	if (bul_Extra.getString("fromPrg").equals("myloc")) {
        		fromMyloc = true;
        		List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
        		addrListItem item1 = new addrListItem();
        		fromMylocLat = Integer.parseInt(bul_Extra.getString("targetLat").trim());
        		fromMylocLon = Integer.parseInt(bul_Extra.getString("targetLon").trim());
        		if (bul_Extra.getString("targetAddr").trim().length()>0) {
        			item1.addr = bul_Extra.getString("targetAddr").trim();
        			fromMylocAddr = bul_Extra.getString("targetAddr").trim(); 
        		} else {
        			item1.addr = (String.valueOf(fromMylocLat/1E6)+","+String.valueOf(fromMylocLon/1E6)).trim();
        			fromMylocAddr = (String.valueOf(fromMylocLat/1E6)+","+String.valueOf(fromMylocLon/1E6)).trim();
         		}
        		inputAddresses.add(item1);
        		addrListItemAdapter adapter = new addrListItemAdapter(this,0,inputAddresses);
        		mList.setAdapter(adapter);        		
        	} else {
        		fromMyloc = false;
        	}
        } else {
        	fromMyloc = false;
        }
        //chk using sdcard
        boolean greaterOrEqKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Android 4.4 (KITKAT) or later is required. Older versions get a toast and the screen
        // closes.
        if(greaterOrEqKitkat){
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                logUser("ARGPS2 is not usable without an external storage!");
                return;
            }else{
                mapsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/ARGPS2/maps/");
            }
        }else{
        	logUser("Android 版本必須 >=4.4.2");
            finish();
            return;
        }
        
        // Created before chooseAreaFromLocal lists it.
        if(!mapsFolder.exists()) {
        	mapsFolder.mkdirs();
        }
        // Starts the one-time map unpack when the area folder is missing.
        chooseAreaFromLocal();

        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        // The result is discarded; whether a recognizer exists is not acted on here.
        pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
               
        //set listeners
        recButton.setOnClickListener(this);
        favButton.setOnClickListener(this); 
        curFavButton.setOnClickListener(this);      
        editButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        parkButton.setOnClickListener(this);
        screenButton.setOnClickListener(this); 
        
        // Each touch listener only swaps colours and icon alpha on press and release. It returns
        // false, so the click still reaches onClick.
        recButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				recButton.getResources().getDrawable(R.drawable.ic_icon_video).setAlpha(0);
    				recButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				recButton.invalidate();
    			} else {
    				recButton.getResources().getDrawable(R.drawable.ic_icon_video).setAlpha(255);
    				recButton.setBackgroundColor(Color.parseColor("#FFFF0000"));//default button
    				recButton.invalidate();
    			}     			
    			return false;
    		}
        });

        favButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				favButton.getResources().getDrawable(R.drawable.ic_bot_icon_favirate).setAlpha(0);
    				favButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				favButton.invalidate();
    			} else {
    				favButton.getResources().getDrawable(R.drawable.ic_bot_icon_favirate).setAlpha(255);
    				favButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));//default button
    				favButton.invalidate();
    			}     			
    			return false;
    		}
        });
        
        editButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				editButton.getResources().getDrawable(R.drawable.ic_icon_edit).setAlpha(0);
    				editButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				editButton.invalidate();
    			} else {
    				editButton.getResources().getDrawable(R.drawable.ic_icon_edit).setAlpha(255);
    				editButton.setBackgroundColor(Color.parseColor("#FFFF0000"));//default button
    				editButton.invalidate();
    			}     			
    			return false;
    		}
        });
       
        modeButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				modeButton.getDrawable().setAlpha(0);
    				modeButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				modeButton.invalidate();
    			} else {
    				modeButton.getDrawable().setAlpha(255);
    				modeButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));//default button
    				modeButton.invalidate();
    			}     			
    			return false;
    		}
        });
        
        screenButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				screenButton.getDrawable().setAlpha(64);
    				screenButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				screenButton.invalidate();
    			} else {
    				screenButton.getDrawable().setAlpha(255);
    				screenButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));//default button
    				screenButton.invalidate();
    			}     			
    			return false;
    		}
        });   
        
        setButton.setOnTouchListener(new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
    				setButton.getDrawable().setAlpha(64);
    				setButton.setBackgroundColor(Color.parseColor("#FFFFA500"));
    				setButton.invalidate();
    			} else {
    				setButton.getDrawable().setAlpha(255);
    				setButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));//default button
    				setButton.invalidate();
    			}     			
    			return false;
    		}
        });
        
        // The popup opens either the offline map location screen or the map location screen, whose
        // result arrives under LOCATION_REQUEST_CODE. Either choice may also show the
        // interstitial.
        Button btn_my_location = (Button) findViewById(R.id.btn_my_location); 
        btn_my_location.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//myloc popup menu select
				PopupMenu popupmenu = new PopupMenu(VoiceRecognition.this,mTex_Cur_Location);
				popupmenu.getMenuInflater().inflate(R.menu.vr_myloc_menu,popupmenu.getMenu());
				popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem Mitem) {
						switch (Mitem.getItemId()) {
						case R.id.vr_myloc_osm_offline:
							Intent intent = new Intent().setClass(VoiceRecognition.this, OSMmyLocOffline.class);
							startActivity(intent);
							break;
						case R.id.vr_myloc_gmap:
							intent = new Intent().setClass(VoiceRecognition.this, myloc.class);
							intent.putExtra("fromPrgName", "VoiceRecognition");
							startActivityForResult(intent, LOCATION_REQUEST_CODE);
							break;							
						default:
							break;
						}
						if (!SPS.getBoolean("showedBAD", false)) {
							showBAD(null);							
						}
						return true;
					}
				});
                popupmenu.show();
			}
        });
       
        // Without a destination passed in, the list shows the history newest first, from ADH_no
        // down to ADH_1, skipping empty names. fromADH then tells the row handlers to take
        // coordinates from the history keys.
        if (!fromMyloc) {
	        // Display ADH history
	        List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
	        int ADH_no = SPH.getInt("ADH_no", 0);
	        if (ADH_no>0) {
	        	for (int adhi=ADH_no; adhi>=1; adhi--) {
	        		ADH = SPH.getString("ADH_"+adhi, null);
	        		if (ADH.length()>0) {
	        			addrListItem item1 = new addrListItem();
	  			        item1.addr = ADH;
	  			        inputAddresses.add(item1);
	        		} 
	        	}
	        	fromADH = true;
	        }
	  		addrListItemAdapter adapter = new addrListItemAdapter(this,0,inputAddresses);
            mList.setAdapter(adapter);
        }    
        
		// Position detection restarts. The counter reset allows geocoder retries, and the prompt
		// text marks that no position is known yet.
		lastKnownPos = false;
        //get location
        mTex_Cur_Location = (TextView)findViewById(R.id.myTextView1);
        countryCodeChkCnt = 0;
		mLocationManager01 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// May show dialog 1, which sends the user to location settings and closes this screen,
		// when no provider qualifies or GPS is off.
		getLocationProvider();
		mStatus = (TextView) findViewById(R.id.status);
		mTex_Cur_Location.setText(getString(R.string.gps_pos_prompt));
		mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
		mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
		mTex_Cur_Location.invalidate();				
		
		// First network banner. The location listener keeps it current afterwards.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			mStatus.setText(getString(R.string.network_ok));
			mStatus.setBackgroundColor(Color.parseColor("#AA9ACB4E"));
			mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
			mStatus.invalidate();
		} else {
			mStatus.setText(getString(R.string.network_ng));
			mStatus.setBackgroundColor(Color.parseColor("#88FF1A0D"));
			mStatus.setTextColor(Color.parseColor("#FFFFFFFF"));
			mStatus.invalidate();			
		}
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-cased to match the geocoder's two-letter country codes.
		ntCountryCode = manager.getNetworkCountryIso().toUpperCase();		
		
		startPoint = null;
        // When getLocationProvider left no fix, the network provider's cached location is tried.
        if(mLocation01==null) {
            mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
        if (mLocation01!=null) {
        	startPoint = getGeoByLocation(mLocation01);
        	boolean ntOk = true;
        	// The banner text serves as the network flag for the retry decision below.
        	if (mStatus.getText().equals(getString(R.string.network_ng))) {
        		ntOk = false;
        	}
    		// Same boxes as in the listener. && binds tighter than ||, so each box's latitude and
    		// longitude ranges are tested together.
    		if ((startPoint.getLatitudeE6()/1e6>=21.871695 && startPoint.getLatitudeE6()/1e6<=25.383735) 
					&& (startPoint.getLongitudeE6()/1e6>=119.981689 && startPoint.getLongitudeE6()/1e6<=122.003174)
					|| (startPoint.getLatitudeE6()/1e6>=23.029187 && startPoint.getLatitudeE6()/1e6<=24.006326) 
							&& (startPoint.getLongitudeE6()/1e6>=119.003906 && startPoint.getLongitudeE6()/1e6<=119.992676)) {
				countryCode = "TW";
			}
    		if (countryCode.equals("")) {
    			countryCode = getAddressbyGeoPoint(startPoint);
            	// One retry, only while the counter is at most 6 and the network is up. The
            	// counter is then set to 7.
            	if (countryCode.equals("") && countryCodeChkCnt<=6 && ntOk) {
            		countryCode = getAddressbyGeoPoint(startPoint);
            	}
    		}
        	countryCodeChkCnt = 7;
        	mTex_Cur_Location.setText(getString(R.string.start_pos_last_str)+getString(R.string.pos_lat_str)+" "
        			+String.valueOf(startPoint.getLatitudeE6()/1e6)+" "+getString(R.string.pos_lon_str)+" "
        			+String.valueOf(startPoint.getLongitudeE6()/1e6)+" "+countryCode);
        	// Marks the position as cached. It is shown on orange, and navigation first shows
        	// dialog 2.
        	lastKnownPos = true;
        	mTex_Cur_Location.setBackgroundColor(Color.parseColor("#AAF29B00"));//light orange
        	mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));				
			mTex_Cur_Location.invalidate();	
        } else {
        	mTex_Cur_Location.setText(getString(R.string.gps_pos_prompt));
        	mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
        	mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));				
			mTex_Cur_Location.invalidate();			
        }
        //text to speech
        mTts = new TextToSpeech(this, this);
        // The speech engine was just created, and onInit picks its language once ready. Updates
        // are requested every 1000 ms with no minimum distance, and only when a provider was
        // found.
        if (strLocationProvider!=null) {
        	mLocationManager01.requestLocationUpdates(strLocationProvider, 1000L, 0F, mLocationListener01);
        }
        //load cam loc to db
        if (camLocLoaded2.equals("N")) {
      		camDatabase = new CamLocDatabaseHelper(this);
      		camDB = camDatabase.getWritableDatabase();
    		String sql="INSERT INTO CamLocT"+" (loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type "+" ) VALUES (?,?,?,?,?,?,?,?,?)";
    		camDB.beginTransaction();
    		SQLiteStatement stmt = camDB.compileStatement(sql);    			
    		AfterSplit = new String[9];
    		for (int i = 0; i < camLocRaw.length; i++) {
    			AfterSplit = camLocRaw[i].split(",");  			
    			stmt.bindString(1, AfterSplit[0]); //loc_no
    			stmt.bindString(2, AfterSplit[1]); //name    			
    			stmt.bindString(3, AfterSplit[2]); //dir_name
    			stmt.bindDouble(4, Double.parseDouble(AfterSplit[3])); //Lat
    			stmt.bindDouble(5, Double.parseDouble(AfterSplit[4])); //Lon    			
    			stmt.bindString(6, AfterSplit[5]); //speed limit
    			stmt.bindLong(7, Integer.parseInt(AfterSplit[6])); //dir_value1    			
    			stmt.bindLong(8, Integer.parseInt(AfterSplit[7])); //dir_value2
    			stmt.bindString(9, AfterSplit[8]); //limit type
    			stmt.execute();
    			stmt.clearBindings();
    		}
    		// Marking success before endTransaction keeps the inserts. Without it, endTransaction
    		// rolls them back.
    		camDB.setTransactionSuccessful();
    		camDB.endTransaction();
    		
    		//db/list data sync Y
	        SPSEditor.putString("camLocLoadedT", "Y");
	        SPSEditor.commit();
        }
        
        //user select from ListView -> (gps alarm) -> navigation
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row tap. It requires a known position and a TW country code, geocodes the row text
            // without using stored coordinates, records it in the history, and starts AROMS2, or
            // shows dialog 2 for a cached position. Unlike btnNavClick, it always uses Chinese
            // command languages, passes no locLan, and has no GNAV or same-point handling.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	countryCodeChkCnt = 0;
            	if (mTex_Cur_Location.getText().equals(getString(R.string.gps_pos_prompt))) {
            		TextView tv = (TextView)getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
                    Toast toast = new Toast(VoiceRecognition.this);
                    tv.setText(getString(R.string.no_gps_prompt));
                    toast.setView(tv);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
            	} else {
            		// Falls back to the network country when geocoding gave none.
            		if (countryCode.equals("")) { 
            			countryCode = ntCountryCode;            			
            		}
	            	countryCodeOkFlag = false;
	            	if (countryCode.equals("TW")) {//TW=Taiwan
	            		countryCodeOkFlag = true;
	            		leftDriveStr = "True";
	            		cmdLanStr = "ch"; //cmd and voice is same now
	            		voiceCmdLanStr = "ch";
	            	} 
	            	if (countryCodeOkFlag) {
		            	target_name = ((addrListItem) mList.getAdapter().getItem(position)).addr;
		            	//start navigation
			            mode = DrivingDirections.Mode.DRIVING;
			            DrivingDirectionsFactory.createDrivingDirections();
		        		// Geocoding only: up to 21 lookups inside getGeoPointByAddress.
		        		endPoint = getGeoPointByAddress(target_name);
		        		if (endPoint!=null) {
		        			 int ADH_no = SPH.getInt("ADH_no", 0);
		        			 String ADHV = target_name;
		        			 // The history keeps 20 entries. Below 20, the new one goes to slot
		        			 // ADH_no+1. At 20, every slot n takes slot n+1 and the new entry
		        			 // lands in slot 20, so slot 1, the oldest, is lost. Example: with
		        			 // ADH_no 5 it is written to slot 6 and ADH_no becomes 6.
		        			 if (ADH_no<=19) { // max 20 items
		        				 SPHEditor.putString("ADH_"+(ADH_no+1), ADHV);
		        				 SPHEditor.putString("ADLAT_"+(ADH_no+1), endPoint.getLatitudeE6()+"");
		        				 SPHEditor.putString("ADLON_"+(ADH_no+1), endPoint.getLongitudeE6()+"");
		        				 SPHEditor.putInt("ADH_no", (ADH_no+1));
		        			 } else {
		        				 SPHEditor.putString("ADH_1", SPH.getString("ADH_2",null));
		        				 SPHEditor.putString("ADLAT_1", SPH.getString("ADLAT_2",null));
		        				 SPHEditor.putString("ADLON_1", SPH.getString("ADLON_2",null));        				 
		        				 SPHEditor.putString("ADH_2", SPH.getString("ADH_3",null));
		        				 SPHEditor.putString("ADLAT_2", SPH.getString("ADLAT_3",null));
		        				 SPHEditor.putString("ADLON_2", SPH.getString("ADLON_3",null));
		        				 SPHEditor.putString("ADH_3", SPH.getString("ADH_4",null));
		        				 SPHEditor.putString("ADLAT_3", SPH.getString("ADLAT_4",null));
		        				 SPHEditor.putString("ADLON_3", SPH.getString("ADLON_4",null));
		        				 SPHEditor.putString("ADH_4", SPH.getString("ADH_5",null));
		        				 SPHEditor.putString("ADLAT_4", SPH.getString("ADLAT_5",null));
		        				 SPHEditor.putString("ADLON_4", SPH.getString("ADLON_5",null));	        				 
		        				 SPHEditor.putString("ADH_5", SPH.getString("ADH_6",null));	 
		        				 SPHEditor.putString("ADLAT_5", SPH.getString("ADLAT_6",null));	        				 
		        				 SPHEditor.putString("ADLON_5", SPH.getString("ADLON_6",null));		        				 	        				 
		        				 SPHEditor.putString("ADH_6", SPH.getString("ADH_7",null));	 
		        				 SPHEditor.putString("ADLAT_6", SPH.getString("ADLAT_7",null));	        				 
		        				 SPHEditor.putString("ADLON_6", SPH.getString("ADLON_7",null));		        				 	        				 		        				 	        				 
		        				 SPHEditor.putString("ADH_7", SPH.getString("ADH_8",null));	 
		        				 SPHEditor.putString("ADLAT_7", SPH.getString("ADLAT_8",null));	        				 
		        				 SPHEditor.putString("ADLON_7", SPH.getString("ADLON_8",null));	
		        				 SPHEditor.putString("ADH_8", SPH.getString("ADH_9",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_8", SPH.getString("ADLAT_9",null));	        				 
		        				 SPHEditor.putString("ADLON_8", SPH.getString("ADLON_9",null));	
		        				 SPHEditor.putString("ADH_9", SPH.getString("ADH_10",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_9", SPH.getString("ADLAT_10",null));	        				 
		        				 SPHEditor.putString("ADLON_9", SPH.getString("ADLON_10",null));	
		        				 SPHEditor.putString("ADH_10", SPH.getString("ADH_11",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_10", SPH.getString("ADLAT_11",null)); 
		        				 SPHEditor.putString("ADLON_10", SPH.getString("ADLON_11",null));
		        				 SPHEditor.putString("ADH_11", SPH.getString("ADH_12",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_11", SPH.getString("ADLAT_12",null));	        				 
		        				 SPHEditor.putString("ADLON_11", SPH.getString("ADLON_12",null));
		        				 SPHEditor.putString("ADH_12", SPH.getString("ADH_13",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_12", SPH.getString("ADLAT_13",null)); 
		        				 SPHEditor.putString("ADLON_12", SPH.getString("ADLON_13",null));
		        				 SPHEditor.putString("ADH_13", SPH.getString("ADH_14",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_13", SPH.getString("ADLAT_14",null));	        				 
		        				 SPHEditor.putString("ADLON_13", SPH.getString("ADLON_14",null));
		        				 SPHEditor.putString("ADH_14", SPH.getString("ADH_15",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_14", SPH.getString("ADLAT_15",null)); 
		        				 SPHEditor.putString("ADLON_14", SPH.getString("ADLON_15",null));
		        				 SPHEditor.putString("ADH_15", SPH.getString("ADH_16",null));
		        				 SPHEditor.putString("ADLAT_15", SPH.getString("ADLAT_16",null));	        				 
		        				 SPHEditor.putString("ADLON_15", SPH.getString("ADLON_16",null));
		        				 SPHEditor.putString("ADH_16", SPH.getString("ADH_17",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_16", SPH.getString("ADLAT_17",null)); 
		        				 SPHEditor.putString("ADLON_16", SPH.getString("ADLON_17",null));
		        				 SPHEditor.putString("ADH_17", SPH.getString("ADH_18",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_17", SPH.getString("ADLAT_18",null));	        				 
		        				 SPHEditor.putString("ADLON_17", SPH.getString("ADLON_18",null));
		        				 SPHEditor.putString("ADH_18", SPH.getString("ADH_19",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_18", SPH.getString("ADLAT_19",null)); 
		        				 SPHEditor.putString("ADLON_18", SPH.getString("ADLON_19",null));
		        				 SPHEditor.putString("ADH_19", SPH.getString("ADH_20",null));		        				 	        				 
		        				 SPHEditor.putString("ADLAT_19", SPH.getString("ADLAT_20",null));	        				 
		        				 SPHEditor.putString("ADLON_19", SPH.getString("ADLON_20",null));
		        				 SPHEditor.putString("ADH_20", ADHV);		        				 	        				 
		        				 SPHEditor.putString("ADLAT_20", endPoint.getLatitudeE6()+"");	        				 
		        				 SPHEditor.putString("ADLON_20", endPoint.getLongitudeE6()+"");  
		        				 SPHEditor.putInt("ADH_no", 20);       				 		        				 
		        			 }
		        			 SPHEditor.commit();
		        			 // Also added to the search-suggestion history.
		        			 HistorySuggestProvider.addHistory(VoiceRecognition.this, target_name);
	            			
			        		 // Cached position: dialog 2 asks whether to wait for GPS or to
			        		 // navigate anyway.
			        		 if (lastKnownPos) {
			        			 showDialog(2);
			        		 } else {
					            Intent intent = new Intent().setClass(VoiceRecognition.this, AROMS2.class);
					            intent.putExtra("target_name", target_name);
					            intent.putExtra("navMode", navMode);
					            intent.putExtra("cmdLan", cmdLanStr);
					            intent.putExtra("voiceCmdLan", voiceCmdLanStr);
					            intent.putExtra("leftDrive", leftDriveStr);
					            intent.putExtra("screenMode", screenMode);
					            intent.putExtra("countryCode", countryCode);
					            intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					            intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
					            
								startActivityForResult(intent, AROMS2_REQUEST_CODE);
			        		 }  		            
		        		} else {		        		
		        			TextView tv = (TextView)getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
		                    Toast toast = new Toast(VoiceRecognition.this);
		                    tv.setText(getString(R.string.no_target_pos_prompt));
		                    toast.setView(tv);
		                    toast.setDuration(Toast.LENGTH_LONG);
		                    toast.setGravity(Gravity.CENTER, 0, 0);
		                    toast.show();		        			
		        		}
	            	} else {
	            		TextView tv = (TextView)getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
	            		
	                    Toast toast = new Toast(VoiceRecognition.this);
	                    
	                    // An empty code means no country was found at all; otherwise the country
	                    // is known but not supported.
	                    if (countryCode.equals("")) {
	                    	tv.setText(getString(R.string.no_area_code_prompt));
	                    } else {
	                    	tv.setText(getString(R.string.navigation_area_prompt));
	                    }	                    
	                    toast.setView(tv);
	                    toast.setDuration(Toast.LENGTH_LONG);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();	            		
	            	}
            	}
            }
        });
               
    }
	


	/**
	 * Opens the InputEdit screen (request code 4567) with the address of the
	 * row whose button was tapped.
	 */
	public void btnEditClick(View v) {
		// Map the clicked button back to its row...
		int addr_pos = mList.getPositionForView((View) v.getParent());
		// Rows are addrListItem, and only their addr text is forwarded.
		addrListItem item = (addrListItem) mList
				.getItemAtPosition(addr_pos);
		String addrName = item.addr;

		// ...and open the edit screen with that address pre-filled.
		Intent intent = new Intent().setClass(VoiceRecognition.this,
				InputEdit.class);
		intent.putExtra("editAddr", addrName);
		// The edited address comes back under INPUT_EDIT_REQUEST_CODE and replaces the list.
		startActivityForResult(intent, INPUT_EDIT_REQUEST_CODE);
	}

	/**
	 * Same idea as {@link #btnEditClick}, but the selected address is passed
	 * to the My-Favourites screen (MyFavInput), along with the GPS point of
	 * the address. The point comes from one of several sources depending on
	 * how the list was filled:
	 * <ul>
	 *   <li>fromMyloc  – the stored current-location point;</li>
	 *   <li>fromADH    – the coordinates saved in the address history;</li>
	 *   <li>otherwise  – geocoding of the row's address.</li>
	 * </ul>
	 * If no point is found, a toast is shown instead.
	 */
	public void btnFavClick(View v) {
		int fav_pos = mList.getPositionForView((View) v.getParent());
		addrListItem item = (addrListItem) mList
				.getItemAtPosition(fav_pos);
		String addrName = item.addr;

		Intent intent = new Intent().setClass(VoiceRecognition.this,
				MyFavInput.class);
		// A space is appended to the name. btnNavClick's favourites query matches names both with
		// and without that trailing space.
		intent.putExtra("editAddr", addrName + " ");

		GeoPoint favPointTmp = null;
		/* Attach coordinates from fromMyloc / fromADH / geocoding */
		if (fromMyloc)
		{
			if (fromMylocAddr != null && addrName.equals(fromMylocAddr))
			{
				// Coordinates are forwarded as E6 integer strings.
				intent.putExtra("favPointLat", Integer.toString(fromMylocLat));
				intent.putExtra("favPointLon", Integer.toString(fromMylocLon));
				favPointTmp = new GeoPoint(fromMylocLat, fromMylocLon);
			}
		}
		else if (fromADH)
		{
			int ADH_no = SPH.getInt("ADH_no", 0);
			if (ADH_no > 0) {
				// List row p shows slot ADH_no - p because the list is newest first. The name
				// check rejects a mismatch, for example after empty names were skipped while
				// building the list, and then no point is attached.
				String ADH_tmp = SPH.getString("ADH_"
						+ (ADH_no - fav_pos), null);
				String ADLAT_tmp = SPH.getString("ADLAT_"
						+ (ADH_no - fav_pos), null);
				String ADLON_tmp = SPH.getString("ADLON_"
						+ (ADH_no - fav_pos), null);
				if (ADH_tmp != null && ADLAT_tmp != null && ADLON_tmp != null) {
					if (item.addr.equals(ADH_tmp)) {
						intent.putExtra("favPointLat", ADLAT_tmp);
						intent.putExtra("favPointLon", ADLON_tmp);
						favPointTmp = new GeoPoint(Integer
								.valueOf(ADLAT_tmp), Integer
								.valueOf(ADLON_tmp));
					}
				}
			}
		}
		else // get target geo point
		{
			// Voice, typed and favourites lists are geocoded.
			favPointTmp = getGeoPointByAddress(addrName);
			if (favPointTmp != null) {
				intent.putExtra("favPointLat", Integer.toString(favPointTmp
						.getLatitudeE6()));
				intent.putExtra("favPointLon", Integer.toString(favPointTmp
						.getLongitudeE6()));
			}
		}
		// MyFavInput opens only when coordinates were found; otherwise a short toast appears.
		if (favPointTmp != null) {
			startActivity(intent);
		} else {
			LayoutInflater t_inflater = getLayoutInflater();
			View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			Toast toast = new Toast(VoiceRecognition.this);
			tv.setText("GPS point not found !!");
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Starts navigation to the address of the tapped row. Navigation is only
	 * offered in the TW area. The destination point is taken from the stored
	 * current-location point, the address history, the favourites database,
	 * or, failing those and with a network connection, from geocoding. On
	 * success:
	 * <ul>
	 *   <li>the destination is appended to the address history (at most 20
	 *       entries, the oldest is dropped) and the list is refreshed;</li>
	 *   <li>if only the last known position is available, dialog 2 is
	 *       shown;</li>
	 *   <li>otherwise AROMS2 is started, or, in "GNAV" screen mode,
	 *       topService and the Google Maps navigation activity.</li>
	 * </ul>
	 * Otherwise a toast explains why navigation is not possible.
	 */
	public void btnNavClick(View v) {
		String dirflgStr;

		// Row index from the button's parent view, as in btnEditClick.
		int position = mList.getPositionForView((View) v.getParent());
		// Reset so that the next fix may retry country detection.
		countryCodeChkCnt = 0;
		// The prompt text still showing means no position is known at all.
		if (mTex_Cur_Location.getText().equals(
				getString(R.string.gps_pos_prompt))) {
			LayoutInflater t_inflater = getLayoutInflater();
			View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
			TextView tv = (TextView) toastRoot.findViewById(R.id.toasttext);
			Toast toast = new Toast(VoiceRecognition.this);
			tv.setText(getString(R.string.no_gps_prompt));
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {

			if (countryCode.equals("")) {
				countryCode = ntCountryCode;
			}

			countryCodeOkFlag = false;

			if (countryCode.equals("TW")) {
				countryCodeOkFlag = true;
				leftDriveStr = "True";
				cmdLanStr = "ch";
				// A Chinese device locale keeps Chinese voice commands. Any other locale switches
				// to "en" commands and "ens" voice.
				if (locLan.indexOf("zh") != -1) {
					voiceCmdLanStr = "ch";
				} else {
					cmdLanStr = "en";
					voiceCmdLanStr = "ens";
				}
			}

			if (countryCodeOkFlag) {
				// Cleared so that a failed lookup cannot reuse the previous destination.
				endPoint = null;

				addrListItem item = (addrListItem) mList
						.getItemAtPosition(position);
				target_name = item.addr;

				mode = DrivingDirections.Mode.DRIVING;
				DrivingDirectionsFactory.createDrivingDirections();

				// The coordinate source follows the list's origin. Geocoding is used only when
				// that source gives nothing.
				if (fromMyloc) {
					// Stored coordinates apply only when the row text equals the stored label, so
					// a row from another source cannot pick them up.
					if (fromMylocAddr != null
							&& item.addr.equals(fromMylocAddr)) {
						endPoint = new GeoPoint(fromMylocLat, fromMylocLon);
					}
				} else if (fromADH) {
					int ADH_no = SPH.getInt("ADH_no", 0);
					if (ADH_no > 0) {
						// Newest-first mapping: row 0 is slot ADH_no.
						String ADH_tmp = SPH.getString("ADH_"
								+ (ADH_no - position), null);
						String ADLAT_tmp = SPH.getString("ADLAT_"
								+ (ADH_no - position), null);
						String ADLON_tmp = SPH.getString("ADLON_"
								+ (ADH_no - position), null);
						if (ADH_tmp != null && ADLAT_tmp != null
								&& ADLON_tmp != null) {
							if (item.addr.equals(ADH_tmp)) {
								endPoint = new GeoPoint(Integer
										.valueOf(ADLAT_tmp), Integer
										.valueOf(ADLON_tmp));
							}
						}
					}
				} else {
					// Get the possible saved addr coordinates from the
					// table_fav_addr database
					mDatabase = new FavAddrDatabaseHelper(VoiceRecognition.this);
					// For favourites, voice and typed lists, the favourites table is searched
					// before any geocoding.
					mDB = mDatabase.getWritableDatabase();

					// The transaction wraps only a read. endTransaction in finally runs even if
					// the query throws, and the helper is closed after it.
					mDB.beginTransaction();

					try {
						String sql;
						Cursor c;
						int k;
						sql = "select addr_name,latitude,longitude from table_fav_addr4 where addr_name=? or addr_name=? ";
						// The second parameter matches names saved with the trailing space that
						// btnFavClick and the current-position button add. Only the first matching
						// row is used.
						c = mDB.rawQuery(sql, new String[] { target_name,
								target_name + " " });
						k = c.getCount();
						int coor[][] = new int[1][2];
						if (k >= 1) {
							c.moveToFirst();
							coor[0][0] = c.getInt(c
									.getColumnIndex("latitude"));
							coor[0][1] = c.getInt(c
									.getColumnIndex("longitude"));
							c.getString(c.getColumnIndex("addr_name"));
							endPoint = new GeoPoint(coor[0][0], coor[0][1]);
						} else {
							endPoint = null;
						}
						c.close();
					} finally {
						mDB.endTransaction();
						mDatabase.close();
					}
				}
				if (endPoint == null) {
					// Geocoding runs only with a connection: one call of getGeoPointByAddress,
					// then up to five more, each of which itself tries up to 21 times.
					ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cM.getActiveNetworkInfo();
					if (info != null && info.isConnected()) {
						endPoint = getGeoPointByAddress(target_name);
						if (endPoint == null) {
							// Try getGeoPointByAddress five times
							for (int jCnt = 0; jCnt < 5; jCnt++) {
								endPoint = getGeoPointByAddress(target_name);
								if (endPoint != null)
									break;
							}
						}
					} else {
						logUser("無網路!!");
					}
				}

				// Exact E6 comparison. For example, a favourite saved at the current position
				// gives identical integers and is refused with same_point_prompt.
				samePointFlag = false;
				if (endPoint != null
						&& startPoint.getLatitudeE6() == endPoint
								.getLatitudeE6()
						&& startPoint.getLongitudeE6() == endPoint
								.getLongitudeE6()) {
					samePointFlag = true;
				}

				if (endPoint != null && !samePointFlag) {
					// Same 20-slot history as in the row handler: append at ADH_no+1, or shift
					// slots 2 to 20 down by one and write slot 20.
					int ADH_no = SPH.getInt("ADH_no", 0);
					String ADHV = target_name;

					// add target_name to address history save list
					if (ADH_no <= 19) {
						SPHEditor.putString("ADH_" + (ADH_no + 1), ADHV);
						SPHEditor.putString("ADLAT_" + (ADH_no + 1), ""
								+ endPoint.getLatitudeE6());
						SPHEditor.putString("ADLON_" + (ADH_no + 1), ""
								+ endPoint.getLongitudeE6());
						SPHEditor.putInt("ADH_no", (ADH_no + 1));
					} else {
						SPHEditor.putString("ADH_1", SPH.getString("ADH_2",
								null));
						SPHEditor.putString("ADLAT_1", SPH.getString("ADLAT_2",
								null));
						SPHEditor.putString("ADLON_1", SPH.getString("ADLON_2",
								null));
						SPHEditor.putString("ADH_2", SPH.getString("ADH_3",
								null));
						SPHEditor.putString("ADLAT_2", SPH.getString("ADLAT_3",
								null));
						SPHEditor.putString("ADLON_2", SPH.getString("ADLON_3",
								null));
						SPHEditor.putString("ADH_3", SPH.getString("ADH_4",
								null));
						SPHEditor.putString("ADLAT_3", SPH.getString("ADLAT_4",
								null));
						SPHEditor.putString("ADLON_3", SPH.getString("ADLON_4",
								null));
						SPHEditor.putString("ADH_4", SPH.getString("ADH_5",
								null));
						SPHEditor.putString("ADLAT_4", SPH.getString("ADLAT_5",
								null));
						SPHEditor.putString("ADLON_4", SPH.getString("ADLON_5",
								null));
						SPHEditor.putString("ADH_5", SPH.getString("ADH_6",
								null));
						SPHEditor.putString("ADLAT_5", SPH.getString("ADLAT_6",
								null));
						SPHEditor.putString("ADLON_5", SPH.getString("ADLON_6",
								null));
						SPHEditor.putString("ADH_6", SPH.getString("ADH_7",
								null));
						SPHEditor.putString("ADLAT_6", SPH.getString("ADLAT_7",
								null));
						SPHEditor.putString("ADLON_6", SPH.getString("ADLON_7",
								null));
						SPHEditor.putString("ADH_7", SPH.getString("ADH_8",
								null));
						SPHEditor.putString("ADLAT_7", SPH.getString("ADLAT_8",
								null));
						SPHEditor.putString("ADLON_7", SPH.getString("ADLON_8",
								null));
						SPHEditor.putString("ADH_8", SPH.getString("ADH_9",
								null));
						SPHEditor.putString("ADLAT_8", SPH.getString("ADLAT_9",
								null));
						SPHEditor.putString("ADLON_8", SPH.getString("ADLON_9",
								null));
						SPHEditor.putString("ADH_9", SPH.getString("ADH_10",
								null));
						SPHEditor.putString("ADLAT_9", SPH.getString(
								"ADLAT_10", null));
						SPHEditor.putString("ADLON_9", SPH.getString(
								"ADLON_10", null));
						SPHEditor.putString("ADH_10", SPH.getString("ADH_11",
								null));
						SPHEditor.putString("ADLAT_10", SPH.getString(
								"ADLAT_11", null));
						SPHEditor.putString("ADLON_10", SPH.getString(
								"ADLON_11", null));
						SPHEditor.putString("ADH_11", SPH.getString("ADH_12",
								null));
						SPHEditor.putString("ADLAT_11", SPH.getString(
								"ADLAT_12", null));
						SPHEditor.putString("ADLON_11", SPH.getString(
								"ADLON_12", null));
						SPHEditor.putString("ADH_12", SPH.getString("ADH_13",
								null));
						SPHEditor.putString("ADLAT_12", SPH.getString(
								"ADLAT_13", null));
						SPHEditor.putString("ADLON_12", SPH.getString(
								"ADLON_13", null));
						SPHEditor.putString("ADH_13", SPH.getString("ADH_14",
								null));
						SPHEditor.putString("ADLAT_13", SPH.getString(
								"ADLAT_14", null));
						SPHEditor.putString("ADLON_13", SPH.getString(
								"ADLON_14", null));
						SPHEditor.putString("ADH_14", SPH.getString("ADH_15",
								null));
						SPHEditor.putString("ADLAT_14", SPH.getString(
								"ADLAT_15", null));
						SPHEditor.putString("ADLON_14", SPH.getString(
								"ADLON_15", null));
						SPHEditor.putString("ADH_15", SPH.getString("ADH_16",
								null));
						SPHEditor.putString("ADLAT_15", SPH.getString(
								"ADLAT_16", null));
						SPHEditor.putString("ADLON_15", SPH.getString(
								"ADLON_16", null));
						SPHEditor.putString("ADH_16", SPH.getString("ADH_17",
								null));
						SPHEditor.putString("ADLAT_16", SPH.getString(
								"ADLAT_17", null));
						SPHEditor.putString("ADLON_16", SPH.getString(
								"ADLON_17", null));
						SPHEditor.putString("ADH_17", SPH.getString("ADH_18",
								null));
						SPHEditor.putString("ADLAT_17", SPH.getString(
								"ADLAT_18", null));
						SPHEditor.putString("ADLON_17", SPH.getString(
								"ADLON_18", null));
						SPHEditor.putString("ADH_18", SPH.getString("ADH_19",
								null));
						SPHEditor.putString("ADLAT_18", SPH.getString(
								"ADLAT_19", null));
						SPHEditor.putString("ADLON_18", SPH.getString(
								"ADLON_19", null));
						SPHEditor.putString("ADH_19", SPH.getString("ADH_20",
								null));
						SPHEditor.putString("ADLAT_19", SPH.getString(
								"ADLAT_20", null));
						SPHEditor.putString("ADLON_19", SPH.getString(
								"ADLON_20", null));
						SPHEditor.putString("ADH_20", ADHV);
						SPHEditor.putString("ADLAT_20", ""
								+ endPoint.getLatitudeE6());
						SPHEditor.putString("ADLON_20", ""
								+ endPoint.getLongitudeE6());
						SPHEditor.putInt("ADH_no", 20);
					}

					// Commit to the system.
					SPHEditor.commit();
					HistorySuggestProvider.addHistory(VoiceRecognition.this, target_name);

					// Rebuild the list from the history, newest first
					List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
					// The list switches to the refreshed history, newest first. Later row taps use
					// the ADH_ mapping, and null slots are skipped.
					ADH_no = SPH.getInt("ADH_no", 0);
					if (ADH_no > 0) {
						for (int adhi = ADH_no; adhi >= 1; adhi--) {
							String ADH_tmp = SPH.getString("ADH_" + adhi, null);
							if (ADH_tmp != null) {
								addrListItem item1 = new addrListItem();
								item1.addr = ADH_tmp;
								inputAddresses.add(item1);
							}
						}
					}

					addrListItemAdapter adapter = new addrListItemAdapter(
							VoiceRecognition.this, 0, inputAddresses);
					mList.setAdapter(adapter);

					// Flags now match the new list contents.
					fromMyloc = false;
					fromADH = true;
					fromMyFav = false;

					if (lastKnownPos) {
						showDialog(2);
					} else {
						// Modes other than GNAV use AROMS2. GNAV starts external turn-by-turn
						// navigation with topService running alongside.
						if (!screenMode.equals("GNAV")) {
							Intent intent = new Intent().setClass(
									VoiceRecognition.this, AROMS2.class);

							intent.putExtra("target_name", target_name);
							intent.putExtra("navMode", navMode);
							intent.putExtra("cmdLan", cmdLanStr);
							intent.putExtra("voiceCmdLan", voiceCmdLanStr);
							intent.putExtra("leftDrive", leftDriveStr);
							intent.putExtra("screenMode", screenMode);
							intent.putExtra("locLan", locLan);
							intent.putExtra("countryCode", countryCode);
							intent.putExtra("endPointLat",
									Integer.toString(endPoint
											.getLatitudeE6()));
							intent.putExtra("endPointLong", Integer
									.toString(endPoint.getLongitudeE6()));

							startActivityForResult(intent, AROMS2_REQUEST_CODE);
						} else {
							if (navMode.equals("DRIVING")) {
								dirflgStr = "d";
							} else {
								dirflgStr = "w";
							}

							// The maps URI carries the destination in degrees, dirflg d or w from
							// navMode, and nav=1. For example, endPoint 25500000,121500000 gives
							// daddr=25.5,121.5.
							Intent i = new Intent();
							i.setAction("android.intent.action.VIEW");
							i.setData(Uri.parse("http://maps.google.com/maps?"
									+ "myl=saddr&daddr="
									+ endPoint.getLatitudeE6() / 1e6 + ","
									+ endPoint.getLongitudeE6() / 1e6 + "&dirflg="
									+ dirflgStr + "&nav=1"));

							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							// The m4ps package is tried first. If it is missing, the catch block
							// retries with the standard maps package.
							i.setClassName("com.google.android.apps.m4ps",
									"com.google.android.maps.driveabout.app.NavigationActivity");
							try {
								// Start topService
								Intent intentTS = new Intent(
										VoiceRecognition.this, topService.class);

								// Destination and country are written to preSet before topService
								// is started.
								SPSEditor.putString("endPointLat", Integer
										.toString(endPoint.getLatitudeE6()));
								SPSEditor.putString("endPointLong", Integer
										.toString(endPoint.getLongitudeE6()));
								SPSEditor.putString("camCountryCode",
										countryCode);
								SPSEditor.commit();

								// The service starts before the activity launch. When the first
								// package is missing it is already running, and the fallback
								// starts it again.
								startService(intentTS);

								// Start the Google Maps navigation activity
								startActivity(i);
								// This screen closes only when the first package launched; the
								// fallback path keeps it open.
								finish();
							} catch (ActivityNotFoundException e) {
								i.setClassName(
										"com.google.android.apps.maps",
										"com.google.android.maps.driveabout.app.NavigationActivity");
								try {
									// Start topService
									Intent intentTS = new Intent(
											VoiceRecognition.this,
											topService.class);

									SPSEditor
											.putString("endPointLat", Integer
													.toString(endPoint
															.getLatitudeE6()));
									SPSEditor
											.putString("endPointLong", Integer
													.toString(endPoint
															.getLongitudeE6()));
									SPSEditor.putString("camCountryCode",
											countryCode);
									SPSEditor.commit();

									startService(intentTS);

									// Fall back to the navigation activity
									// of the standard Maps package
									startActivity(i);
								} catch (ActivityNotFoundException innerEx) {
								}

							}
						}
					}
				} else {
					// Null means no source gave coordinates; otherwise the destination equals the
					// start.
					if (endPoint == null) {
						LayoutInflater t_inflater = getLayoutInflater();
						View toastRoot = t_inflater.inflate(
								R.layout.customtoast, null);
						TextView tv = (TextView) toastRoot
								.findViewById(R.id.toasttext);
						Toast toast = new Toast(VoiceRecognition.this);
						tv.setText(getString(R.string.no_target_pos_prompt));
						toast.setView(tv);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						LayoutInflater t_inflater = getLayoutInflater();
						View toastRoot = t_inflater.inflate(
								R.layout.customtoast, null);
						TextView tv = (TextView) toastRoot
								.findViewById(R.id.toasttext);
						Toast toast = new Toast(VoiceRecognition.this);
						tv.setText(getString(R.string.same_point_prompt));
						toast.setView(tv);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			} else {
				LayoutInflater t_inflater = getLayoutInflater();
				View toastRoot = t_inflater.inflate(R.layout.customtoast, null);
				TextView tv = (TextView) toastRoot
						.findViewById(R.id.toasttext);
				Toast toast = new Toast(VoiceRecognition.this);
				if (countryCode.equals("")) {
					tv.setText(getString(R.string.no_area_code_prompt));
				} else {
					tv.setText(getString(R.string.navigation_area_prompt));
				}
				toast.setView(tv);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Geocodes a free-form address string to an E6 {@link GeoPoint}.
	 * Geocoding is retried up to 20 more times while no address is returned.
	 * Returns null if nothing is found or geocoding fails.
	 */
	private GeoPoint getGeoPointByAddress(String strAddress) {
		GeoPoint mGPoint = null;
		int j;

		try {
			Geocoder mGcoder = new Geocoder(this, Locale.getDefault());
			List<Address> lsAddress = mGcoder.getFromLocationName(strAddress, 1);

			// retry while no address is returned
			j = 0;
			// Up to 21 lookups in total. A thrown exception, such as an IOException from the
			// geocoder service, ends them and leads to a null result.
			while (lsAddress.size() == 0 && j < 20) {
				lsAddress = mGcoder.getFromLocationName(strAddress, 1);
				j++;
			}

			if (!lsAddress.isEmpty()) {
				Address mLocation = lsAddress.get(0);
				// Degrees to E6 by truncation: 25.5 becomes 25500000.
				mGPoint = new GeoPoint(
						(int) (mLocation.getLatitude() * 1E6),
						(int) (mLocation.getLongitude() * 1E6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mGPoint;
	}



    /**
     * Fetches a geocoding JSON document over HTTP. When status is "OK", returns the first result's
     * geometry.location as an E6 point; any exception yields null.
     */
    private GeoPoint getGeoPointByJson(String strAddress){
        GeoPoint tmpPoint = null;
        try {
            URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(target_name)+"&sensor=false&language=en");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String s = "";
            // Reads the whole body into one string before parsing.
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                s += line;
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
            JSONObject jobject = new JSONObject(s);
            JSONArray jarray = jobject.getJSONArray("results");
            if(jarray.length()>0){
                // Requires both a non-empty results array and status "OK".
                if(jobject.getString("status").equals("OK")){
                    JSONObject tmpJSONObject = jarray.getJSONObject(0).getJSONObject("geometry");
                    JSONObject tmpJSONObject2 = tmpJSONObject.getJSONObject("location");
                    tmpPoint = new GeoPoint((int)(tmpJSONObject2.getDouble("lat")*1E6), (int)(tmpJSONObject2.getDouble("lng")*1E6));
                }                
            }            
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        return tmpPoint;
    }

    /**
     * Callbacks required by IDirectionsListener; both are empty here.
     */
    @Override
    public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {

    }

    @Override
    public void onDirectionsNotAvailable() {

    }

    /**
     * 觸發click事件 
     */
    @Override
    public void onClick(View v) {
        // Each branch matches one bottom-bar id. btn_rec opens the video recognition screen.
        if(v.getId()==R.id.btn_rec) {
            //影像辨識
            Intent intent = new Intent().setClass(this, videoRec.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btn_mode) {
            // Toggles between driving and walking and shows the matching icon.
            if(navMode.equals("DRIVING")){
                modeButton.setImageResource(R.drawable.ic_icon_walking);
                navMode = "WALKING";
            }else{
                modeButton.setImageResource(R.drawable.ic_bot_icon_nav);
                navMode = "DRIVING";
            }
        }
        else if(v.getId()==R.id.btn_edit){
            // Menu of destination sources, anchored on the position text. Each choice either fills
            // the list directly or opens a screen whose result arrives in onActivityResult.
            PopupMenu popupMenu = new PopupMenu(this,mTex_Cur_Location);
            popupMenu.getMenuInflater().inflate(R.menu.vr_places_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem Mitem) {
                    switch(Mitem.getItemId())   {
                    
                    case R.id.vr_input_home:
                        homeStr = SPS.getString("homePos","");
                        // A saved home "lat,lon" fills one row labelled with the home label. For
                        // example, "25.5,121.5" gives fromMylocLat 25500000 and fromMylocLon
                        // 121500000. Without a saved home, homeComSetting opens with fun "home" to
                        // set it, given the start point when known.
                        if(homeStr.length()>0){
                            fromMyFav = false;
                            fromMyloc = true;
                            fromADH = false;
                            fromMylocAddr = null;
                            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
                            addrListItem item1 = new addrListItem();
                            String[] items = homeStr.split(",");
                            // A malformed or out-of-range value leaves fromMylocAddr null, so
                            // btnNavClick cannot use stored coordinates for that row. "NaN" passes
                            // isDouble but fails the range check.
                            if (items.length == 2 && isDouble(items[0]) && isDouble(items[1])) {
                                double latTmp = Double.parseDouble(items[0]);
                                double lonTmp = Double.parseDouble(items[1]);
                                if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                                    fromMylocLat = (int) (latTmp * 1E6);
                                    fromMylocLon = (int) (lonTmp * 1E6);
                                    item1.addr = "家";
                                    fromMylocAddr = item1.addr;
                                }
                            }
                            inputAddresses.add(item1);
                            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
                            mList.setAdapter(adapter);
                        }else{
                            Intent intent = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                // A single space marks an unknown start point for the next screen.
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            intent.putExtra("fun", "home");
                            startActivityForResult(intent, INPUT_BY_MAP_REQUEST_CODE);
                        }
                        break;
                    case R.id.vr_input_company:
                        comStr = SPS.getString("comPos","");
                        // Company works like home, with preference comPos and fun "com".
                        if(comStr.length()>0){
                            fromMyFav = false;
                            fromMyloc = true;
                            fromADH = false;
                            fromMylocAddr = null;
                            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
                            addrListItem item1 = new addrListItem();
                            String[] items = comStr.split(",");
                            if (items.length == 2 && isDouble(items[0]) && isDouble(items[1])) {
                                double latTmp = Double.parseDouble(items[0]);
                                double lonTmp = Double.parseDouble(items[1]);
                                if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                                    fromMylocLat = (int) (latTmp * 1E6);
                                    fromMylocLon = (int) (lonTmp * 1E6);
                                    item1.addr = "公司";
                                    fromMylocAddr = item1.addr;
                                }
                            }
                            inputAddresses.add(item1);
                            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
                            mList.setAdapter(adapter);
                        }else{
                            Intent intent = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            intent.putExtra("fun", "com");
                            startActivityForResult(intent, INPUT_BY_MAP_REQUEST_CODE);
                        }
                        
                        break;
                    case R.id.vr_input_favorite:
                        Intent intent = new Intent().setClass(VoiceRecognition.this, MyFavorite.class);
                        startActivityForResult(intent,FAV_ADDR_REQUEST_CODE);
                        break;
                    case R.id.vr_input_by_map:
                        intent = new Intent().setClass(VoiceRecognition.this, InputByMap.class);
                        if (startPoint != null) {
                            intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                            intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                        } else {
                            intent.putExtra("startPointLat", " ");
                            intent.putExtra("startPointLon", " ");
                        }
                        startActivityForResult(intent, INPUT_BY_MAP_REQUEST_CODE);
                        break;
                    case R.id.vr_input_by_voice:                       
                        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                        // Voice input needs a connection; without one, the map picker opens
                        // instead.
                        if (netInfo == null || !netInfo.isConnected())
                        {
                            logUser("無網路!!");
                            intent = new Intent().setClass(VoiceRecognition.this, InputByMap.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            startActivityForResult(intent, INPUT_BY_MAP_REQUEST_CODE);
                        }else{
                            //語音回傳值
                            intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                            //設定其model
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                            //提示使用者語音，只是一些敘述文字，Android會在辨識後往你提示，並沒有拿此字串比對的功能
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
                            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
                        }
                        
                        break;
                    case R.id.vr_input_by_write:                        
                        ConnectivityManager conMgr1 = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo1 = conMgr1.getActiveNetworkInfo();
                        // Typed input opens even offline, after a warning toast.
                        if (netInfo1 == null || !netInfo1.isConnected())
                        {
                            logUser("無網路!!");
                        }
                        
                        Intent intent2 = new Intent().setClass(VoiceRecognition.this, InputEdit.class);
                        startActivityForResult(intent2,INPUT_EDIT_REQUEST_CODE);                        
                        break;
                    case R.id.vr_home_com_setting:
                        Intent intent3 = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                        if (startPoint != null) {
                            intent3.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                            intent3.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                        } else {
                            intent3.putExtra("startPointLat", " ");
                            intent3.putExtra("startPointLon", " ");
                        }
                        // fun "fix" opens the setup screen without waiting for a result.
                        intent3.putExtra("fun", "fix");
                        startActivity(intent3);  
                        break;
                    }
                    return true;
                }
            });
            popupMenu.show();
            // Tries the interstitial each time this menu opens, until one has been shown.
            if(!SPS.getBoolean("showedBAD", false)) showBAD(null);
        }
        else if(v.getId()==R.id.btn_setting){
            //設定畫面
            SPSEditor.putString("camCountryCode", countryCode);
            // camCountryCode is stored in preSet just before the settings screen opens.
            SPSEditor.commit();
            Intent intent = new Intent().setClass(this,preferSetting.class);            
            startActivity(intent);  
        }
        else if(v.getId()==R.id.btn_screen){
            //右下畫面切換
            if(screenMode=="V"){                
                // Cycles V → GNAV → F → FM → V; any other value goes back to V. The choice lasts
                // until onResume sees a changed navSystem preference.
                screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);               
                screenMode = "GNAV";
            }else if(screenMode=="GNAV"){                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
                screenMode = "F";                
            }else if(screenMode=="F"){                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
                screenMode = "FM";                
            }else{                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sv);               
                screenMode = "V";
            }            
        }
        else if(v.getId()==R.id.btn_fav) {
            //我的最愛跳轉
            Intent intent = new Intent().setClass(this, MyFavorite.class);
            startActivityForResult(intent, FAV_ADDR_REQUEST_CODE);
        }
        else if(v.getId()==R.id.btn_fav_cur) {
            // 加入我的最愛
            Intent intent = new Intent().setClass(this, MyFavInput.class);
            // Reverse-geocoded address lines of the start point joined with newlines, or "" when
            // unknown. A trailing space is added, as in btnFavClick.
            String tmpStr = getAddressbyGeoPointAddr(startPoint);
            if (!tmpStr.equals(""))
                intent.putExtra("editAddr", tmpStr+" ");
            else
                intent.putExtra("editAddr", " ");
            if (startPoint != null) {
                intent.putExtra("favPointLat", Integer.toString(startPoint.getLatitudeE6()));
                intent.putExtra("favPointLon", Integer.toString(startPoint.getLongitudeE6()));
            } else {
                intent.putExtra("favPointLat", " ");
                intent.putExtra("favPointLon", " ");
            }
            startActivity(intent);
        }
        // A separate if, not else-if; the ids differ, so only one branch runs. A parked car opens
        // UnPark, otherwise Park. Both get a country code that falls back to the network one.
        if(v.getId()==R.id.btn_park){
            if(parkM.isParked()){
                //UnPark頁面
                if (countryCode.equals(""))
                    countryCode = ntCountryCode;
                Intent intent = new Intent().setClass(this, UnPark.class);
                intent.putExtra("countryCode", countryCode);
                startActivityForResult(intent, UNPARK_REQUEST_CODE);
            }else{                
                //Park頁面
                if (countryCode.equals(""))
                    countryCode = ntCountryCode;
                Intent intent = new Intent().setClass(this, Park.class);
                intent.putExtra("countryCode", countryCode);
                startActivityForResult(intent, PARK_REQUEST_CODE);
            }
        } 
    }

    /**
     * Launches free-form speech recognition, the same request as the voice menu item. Results
     * return under VOICE_RECOGNITION_REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity()
    {
        //語音回傳值
        Intent intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        //設定其model
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        //提示使用者語音，只是一些敘述文字，Android會在辨識後往你提示，並沒有拿此字串比對的功能
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");        
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    //判斷是否是double
    public static boolean isDouble(String string) { 
        // Accepts whatever Double.parseDouble accepts, so "1e3", " 2.5 " and "NaN" all pass.
        // Callers therefore also check ranges.
        try { 
            Double.parseDouble(string); 
        } catch (NumberFormatException e) { 
            return false; 
        } 
        return true; 
    } 

    /*
    說明：處理各輸入畫面回傳的目的地資料
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch replaces the list and sets the origin flags. Other request codes, or results
        // that are not RESULT_OK, leave everything unchanged. Voice results list each recognizer
        // candidate, trimmed, as its own row.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
        {
            fromMyFav = false;
            fromMyloc = false;
            fromADH =false;
            // Each element is turned into text with toString and trimmed before use.
            ArrayList matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            for (int i = 0; i < matches.size(); i++)
            {
                addrListItem item1 = new addrListItem();
                item1.addr = matches.get(i).toString().trim();
                inputAddresses.add(item1);
            }
            
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
        }
        else if (requestCode == INPUT_EDIT_REQUEST_CODE && resultCode == RESULT_OK) // from edit intent
        {
            fromMyFav = false;
            fromMyloc = false;
            fromADH =false;
            String nameAdressStr;
            String pointStr;
            String roadAStr;
            String roadBStr;
            
            // All four extras must be present; empty strings count as not given.
            if(data.getStringExtra("inputTXT").length() > 0)
                nameAdressStr = data.getStringExtra("inputTXT");
            else
                nameAdressStr = "";
            if(data.getStringExtra("inputPoint").length() > 0)
                pointStr = data.getStringExtra("inputPoint");                
            else
                pointStr = "";
            if(data.getStringExtra("inputRoadA").length() > 0)               
                roadAStr = data.getStringExtra("inputRoadA");
            else
                roadAStr = "";
            if(data.getStringExtra("inputRoadB").length() > 0)
                roadBStr = data.getStringExtra("inputRoadB");
            else
                roadBStr = "";
            
            String editAddrTmp = "";
            // Priority: a valid "lat,lon" point first, then the name, then both roads joined by a
            // space. Example: point "25.5,121.5" gives row "25.5,121.5" with fromMyloc set. An
            // empty point and name with roads "A" and "B" give row "A B". If nothing applies, the
            // list is left empty.
            if (!pointStr.equals("")) {
                String items[] = pointStr.split(",");
                if (items.length==2 && isDouble(items[0]) && isDouble(items[1])) {
                    double latTmp = Double.parseDouble(items[0]);
                    double lonTmp = Double.parseDouble(items[1]);
                    if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                        fromMyloc = true;
                        fromMylocLat = (int) (latTmp * 1E6);
                        fromMylocLon = (int) (lonTmp * 1E6);
                        editAddrTmp = (fromMylocLat/1E6 + "," + fromMylocLon/1E6).trim();       
                        fromMylocAddr = editAddrTmp;
                    }
                }

            }
            
            if(!nameAdressStr.equals("") && editAddrTmp.equals("")){
                editAddrTmp = nameAdressStr;
                fromMyloc = false;
            }
            
            if(!roadAStr.equals("") && !roadBStr.equals("") && editAddrTmp.equals("")){
                editAddrTmp = roadAStr + " " + roadBStr;
                fromMyloc = false;
            }

            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            if(!editAddrTmp.equals("")){
                addrListItem item1 = new addrListItem();
                item1.addr = editAddrTmp.trim();
                inputAddresses.add(item1);
            }
            
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
        }
        else if (requestCode == FAV_ADDR_REQUEST_CODE && resultCode == RESULT_OK){ //from myfavorite intent
            // Favourites row. btnNavClick resolves it through the favourites table before
            // geocoding.
            fromMyFav = true;
            fromMyloc = false;
            fromADH =false;
            
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            if(data.getStringExtra("FAV_ADDR").length() > 0){
                addrListItem item1 = new addrListItem();
                item1.addr = data.getStringExtra("FAV_ADDR");
                inputAddresses.add(item1);
            }
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter); 
            
        }else if (requestCode == AROMS2_REQUEST_CODE && resultCode == RESULT_OK){
            // The navigator returned park_ok, so the Park screen opens next.
            if(data.getStringExtra("parkTXT")!=null){
                if(data.getStringExtra("parkTXT").equals("park_ok")){
                    //Park頁面                                     
                    if (countryCode.equals(""))
                        countryCode = ntCountryCode;
                    Intent intent = new Intent().setClass(this, Park.class);                    
                    intent.putExtra("countryCode", countryCode);
                    startActivityForResult(intent, PARK_REQUEST_CODE);                    
                }
            }                        
            
        }else if (requestCode == LOCATION_REQUEST_CODE && resultCode == RESULT_OK){
            fromMyFav = false;
            fromMyloc = true;
            fromADH =false;
            fromMylocAddr = null;
            
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            addrListItem item1 = new addrListItem();            
            
            // An empty targetLon still adds a row but leaves fromMylocAddr null, so no stored
            // coordinates apply to it.
            if(data.getStringExtra("targetLon").length() > 0) {
                fromMylocLat = Integer.parseInt(data.getStringExtra("targetLat").trim());
                fromMylocLon = Integer.parseInt(data.getStringExtra("targetLon").trim());
                if(data.getStringExtra("targetAddr").trim().length() > 0)
                    item1.addr = data.getStringExtra("targetAddr").trim();
                else
                    item1.addr = (fromMylocLat/1E6 + "," + fromMylocLon/1E6).trim();
                fromMylocAddr = item1.addr;
            }
            inputAddresses.add(item1);            
                       
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
            
        }else if (requestCode == INPUT_BY_MAP_REQUEST_CODE && resultCode == RESULT_OK){ // from homeComSetting or InputByMap
            fromMyFav = false;
            fromMyloc = true;
            fromADH =false;
            fromMylocAddr = null;
                        
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            addrListItem item1 = new addrListItem(); 
            
            // A map pick or home/company setup returns E6 strings, and the row text is the point
            // in degrees.
            if(data.getStringExtra("END_POINT_LAT").length() > 0){
                fromMylocLat = Integer.parseInt(data.getStringExtra("END_POINT_LAT").trim());
                fromMylocLon = Integer.parseInt(data.getStringExtra("END_POINT_LON").trim());                    
                item1.addr = (fromMylocLat/1E6 + "," + fromMylocLon/1E6).trim();
                fromMylocAddr = item1.addr;
            }
            inputAddresses.add(item1);            
            
                         
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }


	/**
	 * Builds dialog 1 (location off), 2 (cached position only) or 3 (notice) for showDialog. The
	 * activity keeps a built dialog and reuses it on later showDialog calls with the same id.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog				dialog;

		switch (id)
		{

			case  1 :
				dialog = BuildDialog1(this);
				break;
			case  2 :
				dialog = BuildDialog2(this);
				break;
			case  3 :
				dialog = BuildDialog3(this);
				break;
			default :
				dialog = null;
				break;
		}
		return dialog;
	}

	/**
	 * Cannot be cancelled. Its only button opens location settings and closes this screen.
	 */
	private Dialog BuildDialog1(Context mContext)
	{
		alb_SimpleDialog = new AlertDialog.Builder(mContext);
		alb_SimpleDialog.setCancelable(false);
		alb_SimpleDialog.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog.setMessage( getString (R.string.open_gps_prompt));
		
		alb_SimpleDialog.setPositiveButton( getString (R.string.continue_botton_str), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				VoiceRecognition.this.finish();
			}
		});

		return (alb_SimpleDialog.create());
	}
	
	/**
	 * Cancellable choice shown when navigation starts from a cached position. The negative button
	 * navigates with endPoint, target_name and the language fields set by the click that opened
	 * the dialog.
	 */
	private Dialog BuildDialog2(Context mContext)
	{
		alb_SimpleDialog2 = new AlertDialog.Builder(mContext);
		alb_SimpleDialog2.setCancelable(true);
		alb_SimpleDialog2.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog2.setMessage(getString(R.string.voice_dialog_no_gps_str));
		alb_SimpleDialog2.setPositiveButton( getString (R.string.voice_dialog_update_gps_str), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Only clears these flags; the user stays here to wait for a live fix.
				forceNav = false;
				waitClick = false;
			}
		});

		alb_SimpleDialog2.setNegativeButton( getString (R.string.voice_dialog_force_nav_str), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Same launch rules as btnNavClick: AROMS2 unless screenMode is GNAV.
				if (!screenMode.equals("GNAV")) {
					Intent i = new Intent().setClass(VoiceRecognition.this, AROMS2.class);
					i.putExtra("target_name", target_name);

					Intent intent = i;
					intent.putExtra("navMode", navMode);
					intent.putExtra("cmdLan", cmdLanStr);
					intent.putExtra("voiceCmdLan", voiceCmdLanStr);
					intent.putExtra("leftDrive", leftDriveStr);
					intent.putExtra("screenMode", screenMode);
					intent.putExtra("locLan", locLan); // Voice Recognition Lan.
					intent.putExtra("countryCode", countryCode);

					// endPoint was resolved before the dialog appeared and is non-null on the
					// paths that show it.
					intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
					startActivityForResult(intent, AROMS2_REQUEST_CODE);
				} else {
					String dirflgStr;
					Intent i;
					Intent intentTS;

					if (navMode.equals("DRIVING"))
						dirflgStr = "d";
					else
						dirflgStr = "w";

					i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://maps.google.com/maps?myl=saddr&daddr=" + endPoint.getLatitudeE6()
										/ 1E6 + "," + endPoint.getLongitudeE6()
									  / 1E6 + "&dirflg=" + dirflgStr + "&nav=1"));

					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// External navigation tries the m4ps package first and the maps package
					// second, with topService started before each attempt.
					i.setClassName("com.google.android.apps.m4ps", "com.google.android.maps.driveabout.app.NavigationActivity");
					try {
						intentTS = new Intent(VoiceRecognition.this, topService.class);
						SPSEditor.putString("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
						SPSEditor.putString("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
						SPSEditor.putString("camCountryCode", countryCode);
						SPSEditor.commit();
						startService(intentTS);
						startActivity(i);
						finish();
					} catch (ActivityNotFoundException ex) {
						// Fall back to the Google Maps package.
						i.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
						try {
							intentTS = new Intent(VoiceRecognition.this, topService.class);
							SPSEditor.putString("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
							SPSEditor.putString("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
							SPSEditor.putString("camCountryCode", countryCode);

							SPSEditor.commit();

							startService(intentTS);
							startActivity(i);
						} catch (ActivityNotFoundException ex1) {
						}
					}

				}
			}
		});

		return (alb_SimpleDialog2.create());
	}

	/**
	 * Cannot be cancelled; its button sets checked_flag.
	 */
	private Dialog BuildDialog3(Context mContext)
	{
		alb_SimpleDialog3 = new AlertDialog.Builder(mContext);
		alb_SimpleDialog3.setCancelable(false);
		alb_SimpleDialog3.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog3.setMessage(getString(R.string.tab3_user_prompt_str));
		alb_SimpleDialog3.setPositiveButton(getString(R.string.tab3_continue_str), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				checked_flag = true;
			}
		});

		return (alb_SimpleDialog3.create());
	}

	/**
	 * Picks the best enabled provider for fine accuracy with bearing and speed at low power. No
	 * provider, or an allowed-provider list without "gps", shows dialog 1. Otherwise the
	 * provider's cached fix seeds mLocation01. Exceptions are only logged.
	 */
	public void getLocationProvider()
	{
		try
		{
			Criteria mCriteria01 = new Criteria();

			mCriteria01.setAccuracy(Criteria.ACCURACY_FINE);
			mCriteria01.setAltitudeRequired(false);

			mCriteria01.setBearingRequired(true);

			mCriteria01.setSpeedRequired(true);

			mCriteria01.setCostAllowed(true);

			mCriteria01.setPowerRequirement(Criteria.POWER_LOW);

			// true limits the choice to enabled providers.
			strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);

			if (strLocationProvider == null)
			{
				showDialog(1);

			}
			else
			{
				// Comma-separated list of the providers the user has enabled.
				String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

				if (provider.contains("gps"))
				{ // if gps is enabled
					// May be null on a device with no cached fix; onCreate then tries the network
					// provider.
					mLocation01 = mLocationManager01.getLastKnownLocation(strLocationProvider);
				}
				else
				{
					showDialog(1);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Converts degrees to E6 integers by truncation toward zero. For example, 25.5 gives 25500000
	 * and -0.0000019 gives -1. A null location gives null.
	 */
	private GeoPoint getGeoByLocation(Location location)
	{

		GeoPoint gp = null;

		try
		{
			if (location != null)
			{
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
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
	 * Reverse-geocodes to the first address's lines, each followed by "\n". Returns "" for a null
	 * point, no result, or any exception.
	 */
	public String getAddressbyGeoPointAddr(GeoPoint gp)
	{

		String strReturn = "";
		try
		{
			if (gp != null)
			{
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = (double) gp.getLatitudeE6() / 1E6;
				double geoLongitude = (double) gp.getLongitudeE6() / 1E6;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
				StringBuilder sb		 = new StringBuilder();

				if (lstAddress.size() > 0)
				{
					Address adsLocation = lstAddress.get(0);
					// getMaxAddressLineIndex is inclusive, hence <=.
					for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++)
					{
						sb.append(adsLocation.getAddressLine(i)).append("\n");
					}
				}
				strReturn = sb.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strReturn;
	}

	// Get Address's Country Code from GeoPoint.
	public String getAddressbyGeoPoint(GeoPoint gp)
	{
		// Country code of the first reverse-geocoded address. It is "" when the point is null,
		// nothing is found or the geocoder throws.
		String strReturn = "";
		if (gp != null)
		{
			try
			{
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				double geoLatitude = (double) gp.getLatitudeE6() / 1E6;
				double geoLongitude = (double) gp.getLongitudeE6() / 1E6;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
				String		  cStr = "";

				if (lstAddress.size() > 0)
				{
					Address adsLocation = lstAddress.get(0);
					cStr = adsLocation.getCountryCode();
				}
				strReturn = cStr;
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return strReturn;
	}		

    /**
     * Copies asset path "map" into mapsFolder, then unzips <area>-gh.ghz there on the same
     * background thread. A path with no children is copied as one file; otherwise each child is
     * copied. I/O errors are only logged.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() "+path);
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = ""+mapsFolder;
                Log.i("tag", "path="+fullPath);
                File dir = new File(fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    p = path + "/";

                    // Each child is written under the one target name <area>-gh.ghz.
                    copyFile(p + assets[i]);
                }
            }
            // unzip
            new Unzipper().unzip(mapsFolder +"/" + currentArea + "-gh.ghz", true);
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Streams one asset in 1 KB chunks to mapsFolder/<area>-gh.ghz, whatever the asset's own name.
     * Failures are only logged.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() "+filename);
            InputStream in = assetManager.open(filename);
            newFileName = mapsFolder + "/" + currentArea + "-gh.ghz";
            OutputStream out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of "+newFileName);
            Log.e("tag", "Exception in copyFile() "+e.toString());
        }
    }
	/**
	 * Unpacks the map only when mapsFolder/<area>-gh is missing. It shows the progress dialog,
	 * starts updateTimer after 1 s, and runs copyFileOrDir on a background task. onPostExecute
	 * dismisses the dialog, stops the timer and may show the interstitial. If the task reports an
	 * error, it shows a toast and closes the screen.
	 */
	void downloadingFiles() {
		// check previously used map folder
		File areaFolder = new File(mapsFolder, currentArea + "-gh");
		if(!areaFolder.exists())
		{

			dialogP = new ProgressDialog(this);
			dialogP.setMessage("圖資解壓縮中...請稍候!");
			dialogP.setIndeterminate(false);

			dialogP.setMax(100);
			dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogP.show();
			startTime  = System.currentTimeMillis();
			handler.postDelayed(updateTimer,1000);

				new GHAsyncTask<Void, Integer, Object>() {
					@Override
					protected Object saveDoInBackground(Void... _ignore) throws Exception {
			            // Copying and unzipping run on the background thread.
			            copyFileOrDir("map");
						
						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);
						// Runs only if the task publishes progress; otherwise updateTimer drives
						// the bar.
						dialogP.setProgress(values[0]);
					}

					@Override
					protected void onPostExecute(Object _ignore) {
						dialogP.dismiss();
						handler.removeCallbacks(updateTimer);
						if (!SPS.getBoolean("showedBAD",false))
						   showBAD(null);

						// A failed unpack ends this screen after a toast with the task's error
						// message.
						if (hasError()) {
							String str = "解壓縮失敗:" + getErrorMessage();

							logUser(str);
							VoiceRecognition.this.finish();
						}
					}
				}.execute();

		} 
	}
	/**
	 * Records the area before downloadingFiles builds paths from currentArea.
	 */
	private void initFiles(String area) {
		prepareInProgress = true;
		currentArea = area;
		downloadingFiles();
	}

	/**
	 * Lists archives and unpacked folders in mapsFolder, but the area passed on is always
	 * "taiwan".
	 */
	private void chooseAreaFromLocal() {
		List<String> nameList = new ArrayList<String>();

		String[] files = mapsFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename != null && (filename.endsWith(".ghz") || filename.endsWith("-gh"));
			}
		});

		Collections.addAll(nameList, files);
		String area = "taiwan"; 
		
		initFiles(area);
	}

	private void log(String str) {
		Log.i("GH", str);
	}

	private void log(String str, Throwable t) {
		Log.i("GH", str, t);
	}

	/**
	 * Logs under tag GH and also shows a long toast.
	 */
	private void logUser(String str) {
		log(str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Refreshes the park icon and reapplies screenMode when the navSystem preference differs from
	 * navSystemOld. It also resumes the banner and stops topService, which the GNAV path starts
	 * while another app navigates.
	 */
	@Override
	protected void onResume() {

		super.onResume();

        if (parkM.isParked())
          parkButton.setImageResource(R.drawable.ic_bot_find_car5);
        else
       	  parkButton.setImageResource(R.drawable.ic_bot_icon_parking);
        
        navSystem   = SPS.getString("navSystem", "");
        
        // An empty or unchanged preference keeps the current screenMode, including a mode picked
        // with the screen button.
        if ((navSystem.length()<1) || (navSystem.equals(navSystemOld))){
        	;
        } else {
        	
        	if (navSystem.equals("H")) {
            	screenButton.setImageResource(R.drawable.ic_bot_icon_sv);	
            	screenMode = "V";
            } else if (navSystem.equals("F")) {
            	screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
            	screenMode = "F";
            } else if (navSystem.equals("M")) {
            	screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
            	screenMode = "FM";
            } else if (navSystem.equals("G")) {
            	screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);
            	screenMode = "GNAV";
            }
            navSystemOld = navSystem;
        }
        
		// The banner resumes here and pauses in onPause.
		av.resume();
		Intent intentTS = new Intent(VoiceRecognition.this, topService.class);
		// Coming back to this screen ends the external-navigation helper service.
		stopService(intentTS);
		
	}

	/**
	 * Required by MapActivity; always false here.
	 */
	@Override
	public boolean isRouteDisplayed()
	{
		return false;
	}

	// Ads

	public void loadBAD(View view) {
		// Load the interstitial ad.
		mBAD.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the interstitial only when it has loaded, and records the outcome in showedBAD. The
	 * callers here skip this call once the flag is true, so they show no further interstitials
	 * after one has appeared.
	 */
	public void showBAD(View v) {
		if (mBAD.isLoaded()) {
			mBAD.show();
			SPSEditor.putBoolean("showedBAD",true);
			SPSEditor.commit();
		} else {
			SPSEditor.putBoolean("showedBAD",false);
			SPSEditor.commit();
		}
	}

	@Override
	public void onPause() {
		av.pause();
		super.onPause();
	}

	/**
	 * Releases location updates, the banner, the helper service, both databases, the progress
	 * timer and the speech engine.
	 */
	@Override
	public void onDestroy() {
		mLocationManager01.removeUpdates(mLocationListener01);
		av.destroy();
		Intent intentTS = new Intent(VoiceRecognition.this, topService.class);
		stopService(intentTS);
		if (mDB != null) 
			mDB.close();
		if (mDatabase != null) 
			mDatabase.close();
		if (camDB != null)
			camDB.close();
		if (camDatabase != null)
			camDatabase.close();
		if (handler != null)
			handler.removeCallbacks(updateTimer);
		if (mTts != null)
			mTts.shutdown();
		
		super.onDestroy();
	}

	// Implements TextToSpeech.OnInitListener.
	@Override
	public void onInit(int status) {
		// The language follows the UI strings: the about_us_tab_str text tells English, Chinese
		// (either script) and Japanese resources apart. Chinese and Japanese fall back to US
		// English when the engine lacks them, and any other UI uses US. An exception sets
		// mTts_lan_str to "CHINA_S".
		if (status == TextToSpeech.SUCCESS) {
			// Pick the speech language from the UI language.
			// Note that a language may not be available, and the result will
			// indicate this.
			try {
				int result;

				if (getString(R.string.about_us_tab_str).equals("About Us")) {
					mTts.setLanguage(Locale.US);
					mTts_lan_str = "US";					
				} else if (getString(R.string.about_us_tab_str).equals("關於我們")
						|| getString(R.string.about_us_tab_str).equals("关于我们")) {
					result = mTts.isLanguageAvailable(Locale.CHINA);
		
					// Either LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE counts as usable; any other
					// result falls back to US English.
					if ((result != TextToSpeech.LANG_AVAILABLE) && (result != TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
				     mTts.setLanguage(Locale.US);
				     mTts_lan_str = "US";					
					} else {
					 mTts.setLanguage(Locale.CHINA);
					 mTts_lan_str = "CHINA";					
					}

				} else if (getString(R.string.about_us_tab_str).equals("お問い合わせ")) {
					result = mTts.isLanguageAvailable(Locale.JAPAN);

					if ((result != TextToSpeech.LANG_AVAILABLE) && (result != TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
						mTts.setLanguage(Locale.US);
						mTts_lan_str = "US";
					} else {
						mTts.setLanguage(Locale.JAPAN);
						mTts_lan_str = "JAPAN";				
					}					
				}	else {
				   mTts.setLanguage(Locale.US);
				   mTts_lan_str = "US";
				}
				
			} catch (Exception e) {
				mTts_lan_str = "CHINA_S";
			}

		} else {
			// Initialization failed.
			Log.e("TextToSpeechDemo", "Could not initialize TextToSpeech.");
		}
	}
}
