package com.w.argps2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import java.util.Iterator;

public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener,
		View.OnClickListener, DrivingDirections.IDirectionsListener {
	
	private LocationManager mLocationManager01; 
	private Location mLocation01;
	private TextView mTex_Cur_Location;
	private TextView mStatus;
	private GpsStatus gpsStatus;
	private float[] snr;
	Iterable<GpsSatellite> allSatellites;
	protected Iterator<GpsSatellite> Iteratorsate;
	private ProgressDialog dialogP;
	private GeoPoint startPoint;

	private Long startTime;
	private String countryCode="";
	private int countryCodeChkCnt=0;
	private boolean lastKnownPos=false;
	private String ntCountryCode="";
	
	private boolean rollBackScreen=false;
	private boolean fromMyloc=false;
	private int fromMylocLat=0;
	private int fromMylocLon=0;
	private String fromMylocAddr=null;
	private boolean checked_flag=false;
	private volatile boolean prepareInProgress = false;
	private volatile boolean shortestPathRunning = false;

	private String currentArea="taiwan";
	private String fileListURL="http://xxxx.xxxx.xxxx/public/maps/x.x/";
	private String prefixURL=fileListURL;
	private Long spentTime = 0L;
	private Handler handler = new Handler();
	private boolean fromADH=false;
	private boolean fromMyFav=false;
	private boolean BADplayed=false;
	private boolean showedBAD=false;

	// Advances the progress dialog by 2% per elapsed second, capped at 98, every 2 seconds
	private Runnable updateTimer = new Runnable() {
	    @Override
	    public void run() {
	        // startTime must be set before this runnable is first posted, or unboxing it throws.
	        spentTime = System.currentTimeMillis() - startTime;
	        // Integer division drops partial seconds: 7.9 seconds gives 7 * 2 = 14 percent.
	        int progressCount = (int) ((spentTime / 1000)*2);
	        if(progressCount>=98)
        		progressCount=98;
	        dialogP.setProgress(progressCount);
	        // Reposts itself, so the timer runs until the handler callbacks are removed elsewhere.
	        handler.postDelayed(updateTimer, 2000);
	    }
	};
	
	public final LocationListener mLocationListener01= new LocationListener() {
		 
		@Override
		public void onLocationChanged(Location location) {
			mLocation01=location;
			ConnectivityManager CM = (ConnectivityManager) VoiceRecognition.this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo NI = CM.getActiveNetworkInfo();
	        // A null active network means no connection at all, and is treated the same as a
	        // disconnected one.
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
				// A last-known position may be stale, so its cached country code is dropped and
				// recomputed from this fix.
				if(lastKnownPos) countryCode="";
				startPoint = getGeoByLocation(mLocation01);

				// The view is looked up on each fix, so the failure branch below relies on an
				// earlier successful fix having assigned it.
				mTex_Cur_Location = (TextView) findViewById(R.id.myTextView1);
	            
				// The country code is cached across fixes; the bounding boxes and the geocoder are
				// consulted only while it is empty.
				if (countryCode.equals("")) {
					// Positions inside the Taiwan bounding boxes are tagged without a geocoder lookup
					if ((startPoint.getLatitudeE6()/1E6 >= 21.871695 && startPoint.getLatitudeE6()/1E6 <= 25.383735 && 
		        		 startPoint.getLongitudeE6()/1E6 >= 119.981689 && startPoint.getLongitudeE6()/1E6 <= 122.003174) || 
		        		(startPoint.getLatitudeE6()/1E6 >= 23.029187 && startPoint.getLatitudeE6()/1E6 <= 24.006326 && 
		        		startPoint.getLongitudeE6()/1E6 >= 119.003906 && startPoint.getLongitudeE6()/1E6 <= 119.992676))	{
						countryCode="TW";
					}			
					if (countryCode.equals("")) {
			            countryCode=getAddressbyGeoPoint(startPoint);
			            // Retries the geocoder lookup only while fewer than nine fixes have been
			            // handled; the fields are reset just after, so every later fix gets a
			            // single lookup.
			            if(countryCode.equals("") && countryCodeChkCnt<=8){
			        		countryCode=getAddressbyGeoPoint(startPoint);
			         	   // Further retries run only when this fix follows a last-known position,
			         	   // which had cleared the stored country code first.
			         	   if(countryCode.equals("") && lastKnownPos){
		            			countryCode=getAddressbyGeoPoint(startPoint);
		            			if(countryCode.equals("") && lastKnownPos){
		            				countryCode=getAddressbyGeoPoint(startPoint);
		            			}
			         	   }
			            }
					}
				}
	            // Set after every fix so the extra geocoder retry runs at most once, on the first
	            // located fix.
	            countryCodeChkCnt=9;
	            lastKnownPos=false;
	            // Falls back to the network-derived country code when both the bounding boxes and
	            // the geocoder give nothing.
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
			// Clearing the fix makes the next location callback treat the position as unknown
			// until a new one arrives.
			mLocation01=null;
		}
		 
				@Override
		public void onProviderEnabled(String provider) {
		 
		}
		 
				@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		};
		private final GpsStatus.Listener statusListener = new GpsStatus.Listener(){
			@Override
			public void onGpsStatusChanged(int event) {
		 
				String output="GPS訊號:";
				// Passing null makes the location manager allocate a new status object on each
				// event instead of reusing one.
				gpsStatus = mLocationManager01.getGpsStatus(null);
				switch(event){
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					allSatellites = gpsStatus.getSatellites();
					Iteratorsate = allSatellites.iterator();
					int i=0;
					// Sized to the maximum satellite count so the index cannot run past the array
					// for any satellite list the status reports.
					snr = new float[gpsStatus.getMaxSatellites()];
					while (Iteratorsate.hasNext()){
						GpsSatellite mGpsSatellite =Iteratorsate.next();
						snr[i] = mGpsSatellite.getSnr();
						output +=snr[i] +" ";
						i++;
					}
					break;
				}
		 
			}		
		};
	
}
