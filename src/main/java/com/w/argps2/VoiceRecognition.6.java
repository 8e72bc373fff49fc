package com.w.argps2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.graphhopper.util.Unzipper;
import com.w.driving.DrivingDirections;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// Voice-driven navigation setup: dialogs, location and geocoding lookups, map file
// extraction, text-to-speech initialisation and activity lifecycle.
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener
{
	
	private ImageButton	screenButton;	
	private	Parking		parkM;

	private boolean		waitClick;

	public GeoPoint		endPoint;

	private ImageButton		parkButton;
	/*
	 * Using Text to Speech
	 */
	private TextToSpeech	mTts;

	private String			mTts_lan_str = "US";
	
	private boolean 	checked_flag = false;		

	private Location	mLocation01;

	private Camera.Parameters	p;

	private LocationManager	mLocationManager01;
	private String			strLocationProvider	= "";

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

	private AlertDialog.Builder	alb_SimpleDialog;
	private AlertDialog.Builder	alb_SimpleDialog2;
	private AlertDialog.Builder	alb_SimpleDialog3;

	private Dialog BuildDialog1(Context mContext)
	{
		alb_SimpleDialog = new AlertDialog.Builder(mContext);
		// The dialog cannot be cancelled. Its only button opens the location settings and then
		// closes this activity, so the user can only leave through the settings.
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
				// Choosing to update the GPS turns off forced navigation and stops waiting for a
				// click, so the caller can try the fix again.
				forceNav = false;
				waitClick = false;
			}
		});

		alb_SimpleDialog2.setNegativeButton( getString (R.string.voice_dialog_force_nav_str), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Any screen mode other than "GNAV" opens the in-app navigator and passes the
				// destination as E6 integer strings. The result comes back under request code
				// 8888.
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

					intent.putExtra("endPointLat", Integer.toString(endPoint.getLatitudeE6()));
					intent.putExtra("endPointLong", Integer.toString(endPoint.getLongitudeE6()));
					startActivityForResult(intent, 8888);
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
					// The URL needs degrees, so the E6 values are divided by 1E6; for example
					// 25033000 becomes 25.033.
					i.setData(Uri.parse("http://maps.google.com/maps?myl=saddr&daddr=" + endPoint.getLatitudeE6()
										/ 1E6 + "," + endPoint.getLongitudeE6()
									  / 1E6 + "&dirflg=" + dirflgStr + "&nav=1"));

					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					i.setClassName("com.google.android.apps.m4ps", "com.google.android.maps.driveabout.app.NavigationActivity");
					try {
						intentTS = new Intent(VoiceRecognition.this, topService.class);
						// The destination and country code are committed before topService starts,
						// so they are in preferences when the service reads them.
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

			// With enabledOnly set to true, null means no enabled provider matches these criteria,
			// so the user is asked to turn location on.
			strLocationProvider = mLocationManager01.getBestProvider(mCriteria01, true);

			if (strLocationProvider == null)
			{
				showDialog(1);

			}
			else
			{
				String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

				// Even when a provider was found, a last known location is read only while "gps"
				// appears in the allowed-providers list. Otherwise the same settings prompt is
				// shown.
				if (provider.contains("gps"))
				{ // if gps is enabled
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

	private GeoPoint getGeoByLocation(Location location)
	{

		GeoPoint gp = null;

		try
		{
			if (location != null)
			{
				// The coordinates are scaled to microdegrees and truncated toward zero by the
				// cast; for example 121.5654 becomes 121565400. A null location gives null.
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
	 * Joins every address line of the first geocoder match, each line ending in "\n". When there
	 * is no match, no point or any failure, the result is "".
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

	private FavAddrDatabaseHelper	mDatabase				= null;
	private SQLiteDatabase			mDB						= null;

	private File					mapsFolder;

	private CamLocDatabaseHelper	camDatabase				= null;
	private SQLiteDatabase			camDB					= null;

    private SharedPreferences		SPS;
    private SharedPreferences.Editor   SPSEditor;    
	private String					currentArea = "taiwan";
	private Handler handler=new Handler();
	private String					navMode = "DRIVING";
	private String					cmdLanStr = "";
	private String					voiceCmdLanStr = "";
	private String					leftDriveStr = "";
	private boolean					forceNav = true;
	private String					locLan;
	private String					screenMode = "V";
	private String					countryCode = "";
	private String                  navSystem,navSystemOld;
	private Long                    startTime;
	private String                  target_name;		

    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() "+path);
            assets = assetManager.list(path);
            // An empty listing means the path is a file rather than a folder, so it is copied
            // directly.
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = ""+mapsFolder;
                Log.i("tag", "path="+fullPath);
                File dir = new File(fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    p = path + "/";

                    copyFile(p + assets[i]);
                }
            }
            // unzip
            new Unzipper().unzip(mapsFolder +"/" + currentArea + "-gh.ghz", true);
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() "+filename);
            InputStream in = assetManager.open(filename);
            // Every asset is written to the same target name, so with several files under "map"
            // each copy overwrites the last and only the final asset remains as the area archive.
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
    private ProgressDialog dialogP;
	void downloadingFiles() {
		// check previously used map folder
		File areaFolder = new File(mapsFolder, currentArea + "-gh");
		// Extraction runs only while the "<area>-gh" folder is missing, so a folder left from an
		// earlier run skips the progress dialog and the copy completely.
		if(!areaFolder.exists())
		{

			dialogP = new ProgressDialog(this);
			dialogP.setMessage("圖資解壓縮中...請稍候!");
			dialogP.setIndeterminate(false);

			dialogP.setMax(100);
			dialogP.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogP.show();
			startTime  = System.currentTimeMillis();
			// updateTimer is posted one second later and is removed in onPostExecute and
			// onDestroy, so both of those must remain to stop it running after the work ends.
			handler.postDelayed(updateTimer,1000);

				new GHAsyncTask<Void, Integer, Object>() {
					@Override
					protected Object saveDoInBackground(Void... _ignore) throws Exception {
			            copyFileOrDir("map");
						
						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						super.onProgressUpdate(values);
						dialogP.setProgress(values[0]);
					}

					@Override
					protected void onPostExecute(Object _ignore) {
						dialogP.dismiss();
						handler.removeCallbacks(updateTimer);
						// The interstitial is tried after each extraction until one has been
						// shown. showBAD stores true only when an ad was loaded and shown.
						if (!SPS.getBoolean("showedBAD",false))
						   showBAD(null);

						// A failed copy or unzip closes this screen after the user sees the error
						// message in a toast.
						if (hasError()) {
							String str = "解壓縮失敗:" + getErrorMessage();

							logUser(str);
							VoiceRecognition.this.finish();
						}
					}
				}.execute();

		} 
	}
	private void initFiles(String area) {
		// The flag is volatile because it is set here on the UI thread and may be read from
		// another thread.
		prepareInProgress = true;
		currentArea = area;
		downloadingFiles();
	}
	
	private volatile boolean prepareInProgress = false;

	private void chooseAreaFromLocal() {
		List<String> nameList = new ArrayList<String>();

		String[] files = mapsFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename != null && (filename.endsWith(".ghz") || filename.endsWith("-gh"));
			}
		});

		// The list of files found is collected, but the area passed on is always "taiwan".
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

	private void logUser(String str) {
		log(str);
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {

		super.onResume();

        if (parkM.isParked())
          parkButton.setImageResource(R.drawable.ic_bot_find_car5);
        else
       	  parkButton.setImageResource(R.drawable.ic_bot_icon_parking);
        
        navSystem   = SPS.getString("navSystem", "");
        
        // The screen mode is changed only when the stored navSystem is set and differs from the
        // last one used, so returning without a change keeps the button and mode as they were.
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
        
		av.resume();
		Intent intentTS = new Intent(VoiceRecognition.this, topService.class);
		// The background service is stopped whenever this screen returns to the front or is
		// destroyed, so it runs only while another app has the foreground.
		stopService(intentTS);
		
	}

	@Override
	public boolean isRouteDisplayed()
	{
		return false;
	}


	private AdView			av;
	private InterstitialAd	mBAD;

	// Ads

	public void loadBAD(View view) {
		// Load the interstitial ad.
		mBAD.loadAd(new AdRequest.Builder().build());
	}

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

	@Override
	public void onDestroy() {
		// Location updates are removed first, so the listener is not called while the databases
		// and ad view are being released.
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
		
		super.onDestroy();
	}

	// Implements TextToSpeech.OnInitListener.
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Pick the speech language from the UI language.
			// Note that a language may not be available, and the result will
			// indicate this.
			try {
				int result;

				// The speech language follows the UI language, detected from the translated "about
				// us" string. Chinese and Japanese fall back to US English when the engine lacks
				// those voices.
				if (getString(R.string.about_us_tab_str).equals("About Us")) {
					mTts.setLanguage(Locale.US);
					mTts_lan_str = "US";					
				} else if (getString(R.string.about_us_tab_str).equals("關於我們")
						|| getString(R.string.about_us_tab_str).equals("关于我们")) {
					result = mTts.isLanguageAvailable(Locale.CHINA);
		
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
				// If setting the language throws an exception, the stored language tag is marked
				// "CHINA_S".
				mTts_lan_str = "CHINA_S";
			}

		} else {
			// Initialization failed.
			Log.e("TextToSpeechDemo", "Could not initialize TextToSpeech.");
		}
	}

}
