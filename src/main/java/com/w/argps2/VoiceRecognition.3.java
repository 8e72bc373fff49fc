package com.w.argps2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.Gravity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.DrivingDirectionsFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener {

	private TextToSpeech mTts;
	private String locLan;
	private List<ListItem> inputAddresses;
	private ListView mList;
	private Button recButton, editButton, favButton, curFavButton;
	private ImageButton modeButton, setButton, parkButton, screenButton;
	private String target_name;
	private GeoPoint startPoint;
	public GeoPoint endPoint;
	private Parking parkM;
	private LocationManager mLocationManager01;
    private String strLocationProvider = "";
    private Location mLocation01;
    private TextView mStatus, mTex_Cur_Location;
    
    private SharedPreferences SPH, SPS;
    private SharedPreferences.Editor SPHEditor, SPSEditor;

    private String countryCode = ""; //client area
    private String navMode = "DRIVING";
    private String leftDriveStr = "";
    private String cmdLanStr = "";
    private String voiceCmdLanStr = "";
    private boolean countryCodeOkFlag;
    private String ADH, avoidHighway, recQua, camLocLoaded2;
    private int countryCodeChkCnt = 0;
    private boolean lastKnownPos = false;
    private String screenMode = "V";
    private String navSystem, navSystemOld, ntCountryCode = "";
    private String[] AfterSplit;

	private String routeType;
    private DrivingDirections.Mode mode;
    
    //cam loc sqlite
  	private CamLocDatabaseHelper camDatabase = null;
  	private SQLiteDatabase camDB = null;  	
	
  	private AdView av;	
	private InterstitialAd mBAD;
	private File mapsFolder;
	private boolean rollBackScreen = false;
	private boolean fromMyloc = false;
	private int fromMylocLat=0, fromMylocLon=0;
	private String fromMylocAddr=null;
	private boolean fromADH = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Auto-rotation is switched on system-wide if it was off. rollBackScreen records this so
        // the original setting can be restored later.
        if (Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
            Settings.System.putInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);
            rollBackScreen = true;
        }        
        // Orientation is fixed to landscape regardless of the rotation setting changed above.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // requestWindowFeature must run before setContentView, otherwise Android throws.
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
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        layout.addView(av);
        AdRequest adRequest = new AdRequest.Builder().build();
        av.loadAd(adRequest);
        
		//Ads BAD init listener		
		mBAD = new InterstitialAd(this);
		mBAD.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		mBAD.setAdListener(new ToastAdListener(this) {
		  public void onAdLoaded() {
		    super.onAdLoaded();
		  }

		  public void onAdFailedToLoad(int errorCode) {
		    super.onAdFailedToLoad(errorCode);
		  }

		});
		loadBAD(null);        
        
        locLan = Locale.getDefault().toString();
        // A device locale not in the supported list is mapped to a default region for its
        // language. Unknown languages fall back to en_US, so locLan always ends up as a full
        // language_REGION string.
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

        parkM = new Parking(this);    
        
        //address history and preset preferences
        SPH = getSharedPreferences("addressH",Context.MODE_PRIVATE);
        SPHEditor = SPH.edit();
        SPS = getSharedPreferences("preSet",Context.MODE_PRIVATE);
        SPSEditor = SPS.edit();
        
        // An empty recQua means preSet was never initialised, so all defaults are written at once.
        // Otherwise only keys that are missing get their defaults.
        recQua = SPS.getString("recQua", "");  //check first time
        // The end point and camera country are reset on every start, so no stale destination
        // carries over from the previous session.
        SPSEditor.putString("endPointLat", "0");
        SPSEditor.putString("endPointLong", "0");
        SPSEditor.putString("camCountryCode", "");
        if (recQua.length()<1) {
  			SPSEditor.putString("recQua", "H");
  			SPSEditor.putString("recAuto", "N");
  			SPSEditor.putString("camAlarm", "Y");
  			SPSEditor.putString("routeType", "F");
  			// navSystem also chooses the screen mode below: H gives V, F gives F, M gives FM, and
  			// G gives GNAV. Any other value keeps the default "V".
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
        // A single commit persists every default written above in one write.
        SPSEditor.commit();

    	if (parkM.isParked()) {
    		parkButton.setImageResource(R.drawable.ic_bot_find_car5);
    	} else {
    		parkButton.setImageResource(R.drawable.ic_bot_icon_parking);   
    	}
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
		navSystemOld = navSystem;		
		
        mList = (ListView) findViewById(R.id.list);
        Bundle bul_Extra = getIntent().getExtras();
        if (bul_Extra!=null) {
        	// This assumes any extras from the launching intent include "fromPrg". When it is
        	// "myloc", the list shows only that one target instead of the history.
        	if (bul_Extra.getString("fromPrg").equals("myloc")) {
        		fromMyloc = true;
        		List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
        		addrListItem item1 = new addrListItem();
        		// targetLat and targetLon arrive as E6 integer strings. If there is no address, a
        		// "lat,lon" label in degrees is built, e.g. 25033000 becomes "25.033".
        		fromMylocLat = Integer.valueOf(bul_Extra.getString("targetLat").trim()).intValue();
        		fromMylocLon = Integer.valueOf(bul_Extra.getString("targetLon").trim()).intValue();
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
        boolean greaterOrEqKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? true: false;
        // External storage must be mounted for the maps folder. Below KitKat the activity
        // finishes. If storage is missing, onCreate returns early, so listeners, location, and the
        // database load are never set up.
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
        
        if(!mapsFolder.exists()) {
        	mapsFolder.mkdirs();
        }
        // The maps folder is created before the local area choice runs.
        chooseAreaFromLocal();

        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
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
    			// Returning false lets the click listener still receive the tap after the
    			// pressed-colour feedback.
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
							// Request code 3333 identifies the result coming back from the myloc
							// map picker.
							startActivityForResult(intent, 3333);
							break;							
						default:
							break;
						}
						// The interstitial is shown after a menu choice only until the showedBAD
						// preference is true.
						if (!SPS.getBoolean("showedBAD", false)) {
							showBAD(null);							
						}
						return true;
					}
				});
                popupmenu.show();
			}
        });
       
        if (!fromMyloc) {
	        // Display ADH history
	        List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
	        int ADH_no = SPH.getInt("ADH_no", 0);
	        if (ADH_no>0) {
	        	// The history is listed from ADH_no down to 1, so the most recent destination
	        	// appears first. This matches how the click handler appends new entries at the
	        	// highest index.
	        	for (int adhi=ADH_no; adhi>=1; adhi--) {
	        		ADH = SPH.getString("ADH_"+adhi, null);
	        		// This relies on every index from 1 to ADH_no having a stored ADH_ value. A
	        		// missing key returns null here.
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
        
		lastKnownPos = false;
        //get location
        mTex_Cur_Location = (TextView)findViewById(R.id.myTextView1);
        countryCodeChkCnt = 0;
		mLocationManager01 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		getLocationProvider();
		mStatus = (TextView) findViewById(R.id.status);
		mTex_Cur_Location.setText(getString(R.string.gps_pos_prompt));
		mTex_Cur_Location.setBackgroundColor(Color.parseColor("#88FF1A0D"));
		mTex_Cur_Location.setTextColor(Color.parseColor("#FFFFFFFF"));
		mTex_Cur_Location.invalidate();				
		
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
		ntCountryCode = manager.getNetworkCountryIso().toUpperCase();		
		
		startPoint = null;
        if(mLocation01==null) {
            // Only the network provider's last fix is used to seed the start point, before any
            // live updates arrive.
            mLocation01 = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
        if (mLocation01!=null) {
        	startPoint = getGeoByLocation(mLocation01);
        	boolean ntOk = true;
        	// The network state is read back from the status label text set just above.
        	if (mStatus.getText().equals(getString(R.string.network_ng))) {
        		ntOk = false;
        	}
    		// A fix inside either of these two latitude/longitude boxes sets countryCode to "TW"
    		// directly, so the reverse geocoding below is skipped. The && binds tighter than ||,
    		// so each box is checked on its own. Coordinates come from E6 integers divided by 1e6,
    		// e.g. 23500000 becomes 23.5.
    		if ((startPoint.getLatitudeE6()/1e6>=21.871695 && startPoint.getLatitudeE6()/1e6<=25.383735) 
					&& (startPoint.getLongitudeE6()/1e6>=119.981689 && startPoint.getLongitudeE6()/1e6<=122.003174)
					|| (startPoint.getLatitudeE6()/1e6>=23.029187 && startPoint.getLatitudeE6()/1e6<=24.006326) 
							&& (startPoint.getLongitudeE6()/1e6>=119.003906 && startPoint.getLongitudeE6()/1e6<=119.992676)) {
				countryCode = "TW";
			}
    		if (countryCode.equals("")) {
    			countryCode = getAddressbyGeoPoint(startPoint);
            	// A second reverse-geocode attempt is made only when the first returned "", the
            	// network was reported connected, and countryCodeChkCnt is still at most 6. It was
            	// reset to 0 above, so that check always passes here.
            	if (countryCode.equals("") && countryCodeChkCnt<=6 && ntOk) {
            		countryCode = getAddressbyGeoPoint(startPoint);
            	}
    		}
        	// Setting the counter to 7 marks the lookup as finished, so the "<=6" guard no longer
        	// allows retries until the counter is reset to 0, as the list click handler does.
        	countryCodeChkCnt = 7;
        	mTex_Cur_Location.setText(getString(R.string.start_pos_last_str)+getString(R.string.pos_lat_str)+" "
        			+String.valueOf(startPoint.getLatitudeE6()/1e6)+" "+getString(R.string.pos_lon_str)+" "
        			+String.valueOf(startPoint.getLongitudeE6()/1e6)+" "+countryCode);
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
        if (strLocationProvider!=null) {
        	// Updates are requested every 1000 ms with no minimum distance, so every fix is
        	// delivered.
        	mLocationManager01.requestLocationUpdates(strLocationProvider, 1000L, 0F, mLocationListener01);
        }
        //load cam loc to db
        if (camLocLoaded2.equals("N")) {
      		camDatabase = new CamLocDatabaseHelper(this);
      		camDB = camDatabase.getWritableDatabase();
    		String sql="INSERT INTO CamLocT"+" (loc_no,name,dir_name,lat,lon,speed_limit,dir_value1,dir_value2,limit_type "+" ) VALUES (?,?,?,?,?,?,?,?,?)";
    		// All inserts run in one transaction with one compiled statement, which avoids a
    		// separate commit per row. If parsing throws, setTransactionSuccessful is never
    		// reached and endTransaction is not called.
    		camDB.beginTransaction();
    		SQLiteStatement stmt = camDB.compileStatement(sql);    			
    		AfterSplit = new String[9];
    		for (int i = 0; i < camLocRaw.length; i++) {
    			// Each raw row must have at least 9 comma-separated fields, in column order.
    			// Fields 3 and 4 are parsed as double, and fields 6 and 7 as int.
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
    			// Bindings are cleared so that no value from this row carries over to the next
    			// one.
    			stmt.clearBindings();
    		}
    		camDB.setTransactionSuccessful();
    		camDB.endTransaction();
    		
    		//db/list data sync Y
	        SPSEditor.putString("camLocLoadedT", "Y");
	        SPSEditor.commit();
        }
        
        //user select from ListView -> (gps alarm) -> navigation
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	countryCodeChkCnt = 0;
            	// The label still shows the GPS prompt only when no position has been obtained
            	// yet, neither last-known nor live. In that case navigation is refused.
            	if (mTex_Cur_Location.getText().equals(getString(R.string.gps_pos_prompt))) {
            		TextView tv = (TextView)getLayoutInflater().inflate(R.layout.customtoast, null).findViewById(R.id.toasttext);
                    Toast toast = new Toast(VoiceRecognition.this);
                    tv.setText(getString(R.string.no_gps_prompt));
                    toast.setView(tv);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
            	} else {
            		// When reverse geocoding gave no country, the network operator's ISO country
            		// code is used as a fallback.
            		if (countryCode.equals("")) { 
            			countryCode = ntCountryCode;            			
            		}
	            	countryCodeOkFlag = false;
	            	// Only "TW" enables navigation. It also fixes the command and voice language
	            	// to "ch" and leftDrive to "True". Any other code shows the unsupported-area
	            	// toast.
	            	if (countryCode.equals("TW")) {//TW=Taiwan
	            		countryCodeOkFlag = true;
	            		leftDriveStr = "True";
	            		cmdLanStr = "ch"; //cmd and voice is same now
	            		voiceCmdLanStr = "ch";
	            	} 
	            	if (countryCodeOkFlag) {
		            	target_name = (String) mList.getAdapter().getItem(position);
		            	//start navigation
			            mode = DrivingDirections.Mode.DRIVING;
			            DrivingDirectionsFactory.createDrivingDirections();
		        		endPoint = getGeoPointByAddress(target_name);
		        		if (endPoint!=null) {
		        			 // The address history holds at most 20 entries, stored as ADH_n,
		        			 // ADLAT_n and ADLON_n with n from 1 to ADH_no. The newest entry
		        			 // always has the highest index.
		        			 int ADH_no = SPH.getInt("ADH_no", 0);
		        			 String ADHV = target_name;
		        			 // While there are fewer than 20 entries, the new target is appended
		        			 // at ADH_no+1. For example, with ADH_no 5 it is written to ADH_6 and
		        			 // ADH_no becomes 6.
		        			 if (ADH_no<=19) { // max 20 items
		        				 SPHEditor.putString("ADH_"+(ADH_no+1), ADHV);
		        				 SPHEditor.putString("ADLAT_"+(ADH_no+1), endPoint.getLatitudeE6()+"");
		        				 SPHEditor.putString("ADLON_"+(ADH_no+1), endPoint.getLongitudeE6()+"");
		        				 SPHEditor.putInt("ADH_no", (ADH_no+1));
		        			 } else {
		        				 // When the history is full, each slot n takes the value of slot
		        				 // n+1, dropping slot 1, and the new target goes into slot 20.
		        				 // Every read comes from SPH, which still holds the values from
		        				 // before this commit, so the ascending order does not read a slot
		        				 // that was already shifted.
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
	            			
			        		 // When the start came from a last-known fix, dialog 2 is shown
			        		 // instead of launching navigation directly. Only with a live fix is
			        		 // AROMS2 started from here.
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
					            // The end point is passed as E6 integer strings, for example
					            // 25033000 for 25.033 degrees.
					            intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					            intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
					            
								// Request code 8888 identifies the result when returning from the
								// AROMS2 navigation screen.
								startActivityForResult(intent, 8888);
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
	
}
