/*
 * Guides the user back to a stored parking point by drawing a map, a compass dial, a heading arrow
 * and a perspective ground arrow over a live camera preview. onCreate reads the park point from
 * Parking, builds the layout, adds the three inner overlay views and starts location updates to
 * mLocationListener01. That listener turns each fix into driveSpeed, nextDistance, nextBearing and
 * driveBearing. The sensor listener smooths the compass azimuth into mValues[0] and then
 * invalidates all three overlays, which read those shared fields as they draw. firstFix holds back
 * heading-dependent drawing until the first fix, and parkNull switches every step to plain
 * tracking when no park point is stored. The camera follows the preview surface's callbacks, and
 * onResume and onPause register and remove the sensor listeners and the radar's location updates.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.w.driving.DrivingDirections;
import com.w.driving.MyOverlay;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so the camera is opened, previewed and released in step with
 * the preview surface rather than the activity lifecycle.
 */
public class UnPark extends MapActivity implements SurfaceHolder.Callback {

	/**
	 * MapActivity requires this answer; returning false tells the map library that no route is
	 * shown on the map.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}
	
	private LocationManager mLocationManager;
	private LocationManager mLocationManager01;
	private Location mLocation01;
	private DrawRoadPathFix mViewRoadFix;
	private DrawOnTop mView;
	private DrawDriveDirection mViewDrive;
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * Key of the unit preference in the "radar" preferences file; its default depends on
	 * countryCode (see onCreate).
	 */
	private static final String PREF_METRIC = "metric";
	private static final int MENU_STANDARD = Menu.FIRST + 1;
	private static final int MENU_METRIC = Menu.FIRST + 2;
	private static final String RADAR = "radar";
	private String strLocationProvider;	
	private SharedPreferences mPrefs;
	private RadarView mRadar;
	private RotatingLinearLayout rMapView;
	private MapView mapView;
	private MapController mMapController;
	/**
	 * parkPoint is the target, curPoint the latest fix, checkPoint where the map was last
	 * recentred and checkPoint2 where driveBearing was last taken; all are in microdegrees.
	 */
	private GeoPoint parkPoint, curPoint, checkPoint, checkPoint2, shiftPoint;
	private MyLocationOverlay myLocationOverlay;
	private ImageView glogo;
	private TextView latText, lonText, nextDistantText;
	private TextView speedUnit, unparkNoGPS, unpark_direction_prompt;
	private String speedStr, nextDistantStr, nextInfoStr;
	private Button okButton, cancelButton;
	private EditText editText;
	private ImageButton unpark_direction, flashlight_button;
	private Camera.Parameters p;
	private SurfaceHolder holder;
    private SurfaceView mSurfaceView;
    private boolean mLastAccelerometerSet;
    private boolean mLastMagnetometerSet;
    private Camera mCamera, mCamera2;
    /**
     * dirColor and dirColor_2 are the fill and outline colours of the ground arrow, and they are
     * only applied when mapMode is 3.
     */
    private int curApiVersion, dirColor, dirColor_2;
    private Context context;
    private FavAddrDatabaseHelper mDatabase = null;
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;
    private Location shiftLoc;	
    private Parking parkM;
    /**
     * driveSpeed is in km/h, nextDistance in metres and nextBearing in degrees from 0 to 360
     * clockwise from north, all toward the park point.
     */
    private double driveSpeed = 0, nextDistance, nextBearing;
	/**
	 * Reused output of Location.distanceBetween: [0] distance in metres, [1] initial bearing in
	 * degrees from -180 to 180, [2] final bearing.
	 */
	private float[] results = new float[3];
	private double passDistance, passDistance2;
	private String countryCode = "";	
	/**
	 * Patterns made only of '#' print whole numbers with no leading zeros, rounding half-even, so
	 * 12.6 prints as "13".
	 */
	private NumberFormat mFormatter = new DecimalFormat("#######");
	private NumberFormat speedFormatter = new DecimalFormat("####");
	private NumberFormat angleFormatter = new DecimalFormat("###");
	/**
	 * Starts as the first zoom and then holds the last zoom applied, so setZoom is only called
	 * when the computed level changes.
	 */
	private int old_intZoomLevel = 20;
	/**
	 * firstFix stays true until the first location arrives, and every overlay skips its
	 * heading-based drawing until then.
	 */
	private boolean firstFix = true, samePointFlag;
	private SensorManager mSensorManager;
	/**
	 * pd2Pix is the screen height divided by 320, so a 960-pixel-high screen gives 3.0; all
	 * overlay sizes are multiples of it.
	 */
	private float driveBearing, pd2Pix, pd2PixOverlay;
	private float timestamp;
	private double maxAcceleration = 0.0;
	private boolean errDisChkFlag = true;
	/**
	 * Each mode counter is stepped by its button and wraps back to 1 after its max: mapMode 1
	 * satellite, 2 street map, 3 map hidden; flashMode 1 off, 2 torch; directionMode 1 compass, 2
	 * GPS bearing.
	 */
	private int mapMode = 2 , mapModeMax = 3, flashMode = 1, flashModeMax = 2, directionMode = 1, directionModeMax = 2;
	private AngleLowpassFilter alfM;
	private double currentAcceleration;
	private static final int LOCATION_UPDATE_INTERVAL_MILLIS = 1000;
    /**
     * Scratch values of DrawRoadPathFix.onDraw: NR1D is the viewer's origin and NR2D the park
     * point's offset in metres, while Y_EXTEND and X_EXTEND place the arrow tip on screen.
     */
    private long Y_EXTEND = 0,X_EXTEND = 200, NR1D_X = 0, NR1D_Y = 0, NR2D_X = 0, NR2D_Y = 0;
    long absNR2D_X = 0, absNR2D_Y = 0;
    boolean light_off = false;
    /**
     * Counts near-range redraws; the arrow colour toggles each time it reaches 15.
     */
    private int light_sleep_cnt;
	private float[] angle = new float[3];
	private float[] values = new float[3];
	/**
	 * mValues[0] is the smoothed heading in degrees written by the sensor listener, ranging from
	 * -90 to 270 because of its +90 shift.
	 */
	private float[] mValues = new float[3];
	/**
	 * Smoothed azimuth kept between -180 and 180.
	 */
	private float mCurRotation;	
	private int angSkipCNT = 0;
	/**
	 * True when the stored park point holds the no-position marker; the activity then only tracks
	 * the user.
	 */
	private boolean parkNull = false;
	
	/**
	 * A class represented as a path
	 */
	class DrawRoadPathFix extends View {
		private Paint paintNR1, paintNR2, paintNR3;
		private Paint paintNR1_f, paintNR2_f, paintNR3_f;
		private Paint paintDirPath, paintDirPath2, paintDirPath3;		
		private Paint textPaint, textPaintSpeed;
		private Paint mPaint = new Paint();
		private Path mPath = new Path();
		private Path mPath2 = new Path();
		private Path mPath3 = new Path();		
		private Path dirPath = new Path();
		private Path dirPath2 = new Path();
		private Path dirPath3 = new Path();				
		private Path mPath2_2 = new Path();
		private Path mPath3_2 = new Path();		
		private long posX;

    	public DrawRoadPathFix (Context context) {
			super(context);
		}

		/**
		 * Rebuilds every path and paint on each redraw. After the first fix it projects the park
		 * point onto a foreshortened ground plane. The car's bearing relative to the heading
		 * becomes a metre offset, that offset picks a depth row in path_w_h_t for scale, and a
		 * notched triangle is filled and outlined from near the bottom of the view toward the car.
		 * It finishes with the speed and, in mode 3, the distance label.
		 */
		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			mPath = new Path();
			mPath2 = new Path();
			mPath3 = new Path();			
			dirPath = new Path();
			dirPath2 = new Path();
			dirPath3 = new Path();			
			mPath2_2 = new Path();
			mPath3_2 = new Path();			
			// h equals the screen height because pd2Pix is heightPixels/320; on a 960-pixel screen
			// pd2Pix is 3, h is 960 and w (below) is 1140.
			int pathW = (int)(5*pd2Pix);
			int h = (int)(320*pd2Pix);
			double h_to_w = 3.5;
			paintNR1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1.setStrokeWidth(5*pd2Pix);
			paintNR1.setStyle(Paint.Style.STROKE);
			paintNR1_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR1_f.setStrokeWidth(5*pd2Pix);
			paintNR1_f.setStyle(Paint.Style.FILL_AND_STROKE);

			paintNR3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3.setStrokeWidth(pathW);
			paintNR3.setStyle(Paint.Style.STROKE);
			paintNR3_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR3_f.setStrokeWidth(pathW);
			paintNR3_f.setStyle(Paint.Style.FILL_AND_STROKE);				
	        
			paintDirPath = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath.setStrokeWidth(1*pd2Pix);
			paintDirPath.setStyle(Paint.Style.STROKE);
			paintDirPath.setColor(0xaaffffff);
	        
			paintDirPath2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath2.setStrokeWidth(1*pd2Pix);
			paintDirPath2.setStyle(Paint.Style.STROKE);
			paintDirPath2.setColor(0xffff0000);
			
			paintDirPath3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintDirPath3.setStrokeWidth(1*pd2Pix);
			paintDirPath3.setStyle(Paint.Style.STROKE);
			paintDirPath3.setColor(0xff00ff00);				
			
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setFakeBoldText(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextSize(20*pd2Pix);
	        
			textPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaintSpeed.setColor(0xffff4200);
			textPaintSpeed.setFakeBoldText(true);
			textPaintSpeed.setSubpixelText(true);
			textPaintSpeed.setTextSize(72*pd2Pix);
			// The large speed text gets a black drop shadow in the map modes only.
			if ( mapMode != 3 )
				textPaintSpeed.setShadowLayer(10*pd2Pix, 5*pd2Pix, 5*pd2Pix, Color.BLACK);
		
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paintNR2_f = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2_f.setStrokeWidth(pathW);
			paintNR2_f.setStyle(Paint.Style.FILL_AND_STROKE);
			paintNR2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintNR2.setStrokeWidth(pathW);
			paintNR2.setStyle(Paint.Style.STROKE);
			
			int w = (int)(380*pd2Pix);
			// Narrowest allowed half-width of the arrow base: 1140 * 15 / 2560 is about 6.7, which
			// rounds to 7 pixels.
			long xw_min = Math.round(w * (15.0 / 2560.0));
			paintNR1.setColor(0xffff9900); //Road color NR1
			paintNR1_f.setColor(0x88ff9900);//Guide Path color
			paintNR1.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
			paintNR1_f.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
			paintNR2.setColor(0x88ff9900); //Road color NR2
			paintNR2_f.setColor(0x8887cefa); //hot spot color
			paintNR2.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
			paintNR2_f.setShadowLayer(5*pd2Pix, 2*pd2Pix, 2*pd2Pix, 0xff00bfff);
			paint.setColor(0xff9900);
			paintNR3.setColor(0x88ff9900);
			paintNR3_f.setColor(0x88ff9900);
	        
			// map modes use fully transparent path colors
			if ( mapMode != 3) {
				paintNR1.setColor(0xff9900); //Road color NR1
				paintNR1_f.setColor(0xff9900); //Road color NR1				
				paintNR2.setColor(0xff9900); //Road color NR2
				paintNR2_f.setColor(0x87cefa); //hot spot color
				paint.setColor(0xff9900); 
				paintNR3.setColor(0xff9900);
				paintNR3_f.setColor(0xff9900);
			}
			
	    	// The origin is moved to cx, so x is measured from the horizontal centre; cy, at 2/5
	    	// of the height, seeds z and Y_EXTEND.
	    	int cx = w/2, cy = h*2/5, cy2 = h*3/5, xzRatio = 2;
	    	
	        // The vertical shift grows with density: 0 up to 1.5, then 34*(pd2Pix-1.5) (25.5
	        // pixels at 2.25), and 34*pd2Pix from 3.0 upward.
	        if ( pd2Pix <= 1.5 )
				canvas.translate(cx, 0);  // drawing positions      	
	        else if ( pd2Pix  >= 3.0 )	
				canvas.translate(cx, 34*pd2Pix);  // drawing positions
	        else
				canvas.translate(cx, (float)(34*(pd2Pix-1.5)));
			canvas.drawPath(mPath, paint);
			
			if ( mValues != null && !firstFix )
			{
	    		posX = 100;	    	
		    	long x2 = 0, x2_w = 0, x2_p1 = 0, x2_p2 = 0, z2_p1 = 0, z2_p2 = 0;
		    	double z = cy;
	    	
		    	// Defaults that hold until the branches below set the tip from the computed
		    	// offset.
		    	Y_EXTEND = (long)(z*0.2);
		    	X_EXTEND = cx;
	        
				if ( !firstFix && nextBearing >= 0 && nextBearing <= 360 ) 
		        {	            
					// Angle of the car clockwise from the current heading; 360 is added before the
					// modulo so the result stays positive. mValues[0] never exceeds 270, so the
					// sum is at least 90. Example: bearing 30 and heading 250 give
					// (360+30-250)%360 = 140.
					double ang = (360+nextBearing-mValues[0]) % 360;				
					// NR1D_Y from bottom to top

					int ary_pos = 0;
					// path_w_h_t has 60 rows, each covering 10 m of depth. Column 0 is a road
					// width scaled by w/2560 and column 1 a screen height scaled by h/1920. Row 0
					// gives the base: 343/1920*960 = 171.5.
					z = (path_w_h_t[ary_pos][1]/1920.0)*h;
					NR1D_X = 0;
					NR1D_Y = 5; // offset
					// Half-width of the base row: 776/2/2560*1140 = 172.8, rounded to 173, and
					// never below xw_min.
					long x = Math.round(path_w_h_t[ary_pos][0]/2.0/2560.0*w);
					if (x < xw_min) x = xw_min; //Minimum width setup
					double z2;
					//From blue position to drive position
					if ( nextDistance > 0 ) 
					{
				        // The four quadrant branches all come to X = d*sin(ang) and Y = 5 +
				        // d*cos(ang) in metres, with +Y ahead and +X to the right. Example: ang 40
				        // and d 100 give X = 64 and Y = 82.
				        if ( ang >= 0 && ang <= 90 ) 
				        {   
				        	//right-top					     
				        	NR2D_X = NR1D_X + Math.round(nextDistance * Math.sin(Math.toRadians(ang)));	            
				        	NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.cos(Math.toRadians(ang)));
				        }
				        else if ( ang > 270 && ang <= 360 ) 
				        {   //left-top
				        	NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(ang-270)));	            
				        	NR2D_Y = NR1D_Y + Math.round(nextDistance * Math.sin(Math.toRadians(ang-270)));				            
				        }
				        else if ( ang > 90 && ang <= 180) 
				        {   //right-bottom					            
				        	NR2D_X = NR1D_X + Math.round(nextDistance * Math.cos(Math.toRadians(ang-90)));
				        	NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(ang-90)));				            
				        }
				        else if ( ang > 180 && ang <= 270 ) 
				        {   //left-bottom
				        	NR2D_X = NR1D_X - Math.round(nextDistance * Math.cos(Math.toRadians(270-ang)));
				        	NR2D_Y = NR1D_Y - Math.round(nextDistance * Math.sin(Math.toRadians(270-ang)));
				        }  
				        absNR2D_Y = Math.abs(NR2D_Y);
				        absNR2D_X = Math.abs(NR2D_X);				        				        

						// One table row per 10 m of depth, capped at row 59 from 600 m on; Y = 82
						// picks row 8.
						if ( absNR2D_Y < 0 || absNR2D_Y >= 600 )
							ary_pos = 59;
						else
							ary_pos = (int)absNR2D_Y/10;
					        
						// Beyond 600 m the height is extrapolated past row 59 by one unit per
						// further 10 m, so 800 m uses (647+20)/1920*h.
						if ( absNR2D_Y > 600 )
							z2 = (path_w_h_t[59][1] + (absNR2D_Y-600)/10)/1920.0*h;					
						else
							z2 = (path_w_h_t[ary_pos][1]/1920.0)*h;							
						
				    	// The lateral screen offset is the row's half-width times the lateral
				    	// metres divided by h_to_w. With row 8 (width 100) at w = 1140, 22.27 * 64
				    	// / 3.5 gives 407 pixels.
				    	x2 = Math.round((path_w_h_t[ary_pos][0]/2.0/2560.0*w) * (double)absNR2D_X / h_to_w);
				    	x2_w = Math.round(path_w_h_t[ary_pos][0]/2.0/2560.0*w);
						if (x2_w < xw_min) x2_w = xw_min; //Minimum width setup						
				    	// Only magnitudes were used above, so the sign of the metre offset is put
				    	// back here; a negative z2 means the car is behind the viewer.
				    	if ( NR2D_X >= 0 )
				    		x2 = Math.round(x2);
				    	else
				    		x2 = -Math.round(x2);
				    		    
				    	if ( NR2D_Y >= 0)
				    		z2 = Math.round(z2);
				    	else
				    		z2 = -Math.round(z2);
					}
					else
						z2 = z;
					
			        z = Math.round(z);
			        z2 = Math.round(z2);
			        // Vertical pixel gap between the base row and the target row, for example 286
			        // - 172 = 114.
			        long x_ex = (long)Math.abs(z2-z); 

					//Driving point to two side points			        
			        if ( nextDistance > 0 ) 
			        {
				        // Each branch lifts the tip by Y_EXTEND and sets two side points x2_w
				        // either side of it, turned with the angle. Their vertical part is halved
				        // by xzRatio (integer division of x2_w) to flatten them onto the ground.
				        // For ang 40, Y_EXTEND is 114*sin(50°), about 87.
				        if ( ang >= 0 && ang <= 90 ) 
				        {   //right-top	  							    							            
				        	Y_EXTEND = Math.round(x_ex*Math.sin(Math.toRadians(90-ang)));
			        		x2_p1 = Math.round(x2 - x2_w*Math.cos(Math.toRadians(ang)) );
			        		z2_p1 = Math.round(Y_EXTEND + z2 + x2_w/xzRatio*Math.sin(Math.toRadians(ang)) );
			        		x2_p2 = Math.round(x2 + x2_w*Math.cos(Math.toRadians(ang)) );
			        		z2_p2 = Math.round(Y_EXTEND + z2 - x2_w/xzRatio*Math.sin(Math.toRadians(ang)) );				            
				        }
				        else if ( ang > 270 && ang <= 360 )
				        {   //left-top
				        	Y_EXTEND = Math.round(x_ex*Math.sin(Math.toRadians(ang-270)));
				        	x2_p1 = x2 - Math.round(x2_w*Math.sin(Math.toRadians(ang-270)));
				        	z2_p1 = Math.round(Y_EXTEND + z2 - x2_w/xzRatio*Math.cos(Math.toRadians(ang-270)));
				        	x2_p2 = x2 + Math.round(x2_w*Math.sin(Math.toRadians(ang-270)));
				        	z2_p2 = Math.round(Y_EXTEND + z2 + x2_w/xzRatio*Math.cos(Math.toRadians(ang-270)));				            
				        }
				        else if ( ang > 90 && ang <= 180) 
				        {   //right-bottom					            							            
				        	Y_EXTEND = -Math.round(x_ex*Math.sin(Math.toRadians(ang-90)));
				        	x2_p1 = Math.round(x2 + x2_w*Math.sin(Math.toRadians(ang-90)));
				        	z2_p1 = (long)(Y_EXTEND + z2) + Math.round(x2_w/xzRatio*Math.cos(Math.toRadians(ang-90)));
				        	x2_p2 = Math.round(x2 - x2_w*Math.sin(Math.toRadians(ang-90)));
				        	z2_p2 = (long)(Y_EXTEND + z2) - Math.round(x2_w/xzRatio*Math.cos(Math.toRadians(ang-90)));				            
				        }
				        else if ( ang > 180 && ang <= 270 ) 
				        {   //left-bottom					            
				        	Y_EXTEND = -Math.round(x_ex*Math.sin(Math.toRadians(270-ang)));
				        	x2_p1 = x2 + Math.round(x2_w*Math.cos(Math.toRadians(ang-180)));
				        	z2_p1 = (long)(Y_EXTEND + z2) - Math.round(x2_w/xzRatio*Math.sin(Math.toRadians(ang-180)));
				        	x2_p2 = x2 - Math.round(x2_w*Math.cos(Math.toRadians(ang-180)));
				        	z2_p2 = (long)(Y_EXTEND + z2) + Math.round(x2_w/xzRatio*Math.sin(Math.toRadians(ang-180)) );
				        }	
				        // X_EXTEND now holds the tip's x, which is where the paths below start.
				        X_EXTEND = x2;
			        }
			        else
			        {
			        		// At zero distance the tip sits just above the base in the centre.
			        		Y_EXTEND = (long)(10*pd2Pix);
			        		X_EXTEND = 0;
			        }
			        
					// Over 120 m the arrow keeps a steady colour; only the mode 3 values show,
					// because the map modes overwrite the NR2 paints below.
					if ( nextDistance > 120 ) {
						if ( mapMode != 3 ) {
							dirColor_2 = 0xff00; //green light
							dirColor = 0xff00; //green light
						}
						else {
							dirColor = 0x88ff6600;
							dirColor_2 = 0x88ff6600;								
						}
					}
					else {
						// Blink the direction marker when close to the car
						light_sleep_cnt++;
						
						if (light_sleep_cnt >= 15) {
							if (light_off) {
								dirColor = 0x88ff6600;
								dirColor_2 = 0x88ff6600;
								light_off = false;
							} else {
								dirColor = 0x88ff0000;
								dirColor_2 = 0x88ff0000;
								light_off = true;
							}
							light_sleep_cnt = 0;
						} else if (dirColor == 0xff00) {
							dirColor_2 = 0x8800ff00;
							dirColor = 0x8800ff00;
						} else if (dirColor == 0xff6600) {
							dirColor = 0x88ff6600;
							dirColor_2 = 0x88ff6600;
						}
					}
			        
					// The fill paint must be FILL here so the closed triangle is filled rather
					// than stroked.
					paintNR2_f.setStyle(Paint.Style.FILL);
					if ( mapMode != 3 ) {
						paintNR2.setColor(0xff9900); 
						paintNR2_f.setColor(0x87cefa);
					}
					else {
						paintNR2_f.setColor(dirColor);
						paintNR2.setColor(dirColor_2);
					}
					// Nothing is drawn at zero distance, which covers the parked-here case and the
					// no-park-point case.
					if ( nextDistance != 0 && nextDistance > 0)
					{
				        // The path runs from the tip to the two base points and back through a
				        // middle point. Each base point is the side point's offset scaled by
				        // x/x2_w to base-row size and cut to a third. The middle point lies 1/7 of
				        // the way from base to tip, which notches the arrow's tail.
				        mPath2.moveTo(X_EXTEND, (float)(h-z2-Y_EXTEND));
				        if ( ang >= 0 && ang < 180) 
				        {   
				        	mPath2.lineTo(0 + (x2_p2-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));
					        mPath2.lineTo(X_EXTEND/7, (float)(h - z - (h - z - (h-z2-Y_EXTEND))/7.0));
					        mPath2.lineTo(0 + (x2_p1-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));					            
				        }
				        else if ( ang >= 180 && ang <= 360) 
				        {   
						    mPath2.lineTo(0 + (x2_p2-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));
						    mPath2.lineTo(X_EXTEND/7, (float)(h - z - (h - z - (h-z2-Y_EXTEND))/7.0));
					        mPath2.lineTo(0 + (x2_p1-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));						            
				        }
				        else if ( !(ang > 340) && !(ang < 20) )
				        {   
					       	 mPath2.lineTo(0 - x/3, (float)(h - z));
					       	 mPath2.lineTo(0 + x/3, (float)(h - z));						           
				        }
				        else
				        {   
					       	 mPath2.lineTo(0 + x/3, (float)(h - z));
					       	 mPath2.lineTo(0 - x/3, (float)(h - z));						           
				        }

						mPath2.close();
				        canvas.drawPath(mPath2, paintNR2_f);
				        
						//Second path...drawing						
						mPath2_2.moveTo(X_EXTEND, (float)(h-z2-Y_EXTEND));
				        if ( ang >= 0 && ang < 180) 
				        {   
				        	mPath2_2.lineTo(0 + (x2_p2-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));
					        mPath2_2.lineTo(X_EXTEND/7, (float)(h - z - (h - z - (h-z2-Y_EXTEND))/7.0));
					        mPath2_2.lineTo(0 + (x2_p1-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));					            
				        }
				        else if ( ang >= 180 && ang <= 360) 
				        {   
						    mPath2_2.lineTo(0 + (x2_p2-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p2-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));
						    mPath2_2.lineTo(X_EXTEND/7, (float)(h - z - (h - z - (h-z2-Y_EXTEND))/7.0));
					        mPath2_2.lineTo(0 + (x2_p1-X_EXTEND)*x/x2_w/3, (float)(h - z + (h-z2_p1-(h-z2-Y_EXTEND))*x/x2_w/xzRatio));						            
				        }
				        else if ( !(ang > 340) && !(ang < 20) )
				        {   
					       	 mPath2_2.lineTo(0 - x/3, (float)(h - z));
					         mPath2_2.lineTo(0, (float)(h - z - 10.0));
					       	 mPath2_2.lineTo(0 + x/3, (float)(h - z));						           
				        }
				        else
				        {   
					       	 mPath2_2.lineTo(0 + x/3, (float)(h - z));
					         mPath2_2.lineTo(0, (float)(h - z - 10.0));
					       	 mPath2_2.lineTo(0 - x/3, (float)(h - z));						           
				        } 

						mPath2_2.close();
				        canvas.drawPath(mPath2_2, paintNR2);					        
					}

			        // Speed is shown in km/h, or in mph for US and GB by dividing by 1.609344; 50
			        // km/h shows as "31".
			        if ( !countryCode.equals("US") && !countryCode.equals("GB") )
			        	canvas.drawText(speedFormatter.format(driveSpeed), -(cx-2*pd2Pix), h-85*pd2Pix, textPaintSpeed);
			        else
			        	canvas.drawText(speedFormatter.format(driveSpeed/1.609344), -(cx-2*pd2Pix), h-85*pd2Pix, textPaintSpeed);
			        
			        // The distance label sits left of the tip when the car is 50 to 130 degrees to
			        // the right, and to the right of the tip otherwise; US and GB get feet (metres
			        // / 0.3048).
			        if  (mapMode == 3) {
				        //Draw remaining distance next to the target point
				        if ( ang >= 50 && ang <= 130) 
				        {
					         if ( !countryCode.equals("US") && !countryCode.equals("GB") )
					        	 canvas.drawText(mFormatter.format(nextDistance), -(x2/2+60*pd2Pix), (float)(h-z2-Y_EXTEND+2*pd2Pix), textPaint);
					         else
					        	 canvas.drawText(mFormatter.format(nextDistance/0.3048), -(x2/2+60*pd2Pix), (float)(h-z2-Y_EXTEND+2*pd2Pix), textPaint);
				        }
				        else 
				        {   
					         if ( !countryCode.equals("US") && !countryCode.equals("GB") )
					        	 canvas.drawText(mFormatter.format(nextDistance), x2/2+20*pd2Pix, (float)(h-z2-Y_EXTEND+2*pd2Pix), textPaint);
					         else
					        	 canvas.drawText(mFormatter.format(nextDistance/0.3048), x2/2+20*pd2Pix, (float)(h-z2-Y_EXTEND+2*pd2Pix), textPaint);
				        }
			        }
		        }
			}
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}
	}	

	
	class DrawOnTop extends View {
	 int [] glassGradientColors;
	 float [] glassGradientPositions ;
	 int [] borderGradientColors;
	 float [] borderGradientPositions ;
	 private Paint textPaint, textPaint2, textPaint3,circlePaint, mPaint = new Paint();
	 private Path mPath = new Path();
	 private long mNextTime;
	 private boolean mAnimate;
	 
	 /**
	  * Arrow with its tip at -13 and its tail notch at +13 (times pd2Pix); the notch is also the
	  * rotation pivot used in onDraw.
	  */
	 public DrawOnTop(Context context) {
	  super(context);
	  mPath.moveTo(0, -13*pd2Pix);
	  mPath.lineTo(-5*pd2Pix, 15*pd2Pix);
	  mPath.lineTo(0, 13*pd2Pix);
	  mPath.lineTo(5*pd2Pix, 15*pd2Pix);
	  mPath.close();
	 }
	 /**
	  * Draws the compass dial at a fixed offset of (33, 90)*pd2Pix. The canvas is turned by the
	  * heading in compass mode or by driveBearing in GPS mode, and the green arrow is drawn in
	  * that turned frame. The canvas is then turned back by text_fix_ang, so the dial labels are
	  * drawn upright.
	  */
	 protected void onDraw(Canvas canvas) {
	  Paint paint = mPaint;
	  paint.setAntiAlias(true);
	  paint.setColor(0xFF00FF00);
	  paint.setStyle(Paint.Style.FILL);
	  int w = 480, h = 320;
	  int cx = w/4;
	  int cy = h/3;
	  float text_fix_ang = 0f;
	  canvas.translate(33*pd2Pix, 90*pd2Pix);  // drawing positions
	  if (mValues != null) {
		  if ( directionMode == 1 ) {
			  canvas.rotate(mValues[0], 0, 13*pd2Pix);
			  text_fix_ang = -mValues[0];
		  }
		  else {
			  canvas.rotate(driveBearing, 0, 13*pd2Pix);
			  text_fix_ang = -driveBearing;
		  }
	  }
	  canvas.drawPath(mPath,mPaint );

	  circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  circlePaint.setColor(Color.RED);
	  circlePaint.setStyle(Paint.Style.STROKE);

	  //Text Paint定義及設定
	  textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  textPaint.setColor(Color.RED);
	  textPaint.setFakeBoldText(true);
	  textPaint.setSubpixelText(true);
	  textPaint.setTextSize(12*pd2Pix);

	  textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	  textPaint2.setColor(0xffffa500);
	  textPaint2.setFakeBoldText(true);
	  textPaint2.setSubpixelText(true);
	  textPaint2.setTextSize(20*pd2Pix);
	  
	  textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
	  textPaint3.setColor(0xff00ff00);
	  textPaint3.setFakeBoldText(true);
	  textPaint3.setSubpixelText(true);
	  textPaint3.setTextSize(12*pd2Pix);
	  
	  //Position
	  Point center = new Point(0, (int)(13*pd2Pix));
	  // An inner box of radius 30 minus 5 = 25 (times pd2Pix) matches the 25*pd2Pix gradient
	  // radius, so the glass fill reaches the ring exactly.
	  int radius = (int)(30*pd2Pix);

	  int borderWidth = (int)(5*pd2Pix);

	  RectF innerBoundingBox = new RectF(
	    center.x - radius + borderWidth,
	    center.y - radius + borderWidth,
	    center.x + radius - borderWidth,
	    center.y + radius - borderWidth);

	  glassGradientColors = new int[5];
	  glassGradientPositions = new float[5];
	  // Glass gradient: alpha 100 from the centre to 0.8 of the radius, peaking at 200 at 0.94 and
	  // easing to 165 at the rim; red in mode 3 and near-white otherwise.
	  int c_val = 0xf5;
	  if( mapMode == 3 ) {
		  glassGradientColors[4] = Color.argb(165, c_val, 0, 0); 
		  glassGradientColors[3] = Color.argb(200, c_val, 0, 0); 
		  glassGradientColors[2] = Color.argb(150, c_val, 0, 0); 
		  glassGradientColors[1] = Color.argb(100, c_val, 0, 0); 
		  glassGradientColors[0] = Color.argb(100, c_val, 0, 0);	      
	  } else {
		  glassGradientColors[4] = Color.argb(165, c_val, c_val, c_val); 
		  glassGradientColors[3] = Color.argb(200, c_val, c_val, c_val); 
		  glassGradientColors[2] = Color.argb(150, c_val, c_val, c_val); 
		  glassGradientColors[1] = Color.argb(100, c_val, c_val, c_val); 
		  glassGradientColors[0] = Color.argb(100, c_val, c_val, c_val); 
	  }
	  
	  glassGradientPositions[4] = 1f;
	  glassGradientPositions[3] = 0.94f;
	  glassGradientPositions[2] = 0.9f;
	  glassGradientPositions[1] = 0.8f;
	  glassGradientPositions[0] = 0f;
	  
	  RadialGradient glassShader = new RadialGradient(
	    center.x,
	    center.y,
	    25*pd2Pix,
	    glassGradientColors,
	    glassGradientPositions,
	    Shader.TileMode.CLAMP);

	  Paint glassPaint = new Paint();
	  glassPaint.setShader(glassShader);

	  canvas.drawOval(innerBoundingBox, glassPaint);//畫內環

	  circlePaint.setStrokeWidth(2*pd2Pix);
	  canvas.drawOval(innerBoundingBox, circlePaint);//畫內環

	  // Undoes the earlier rotation, so the labels below are placed in unrotated screen space.
	  canvas.rotate(text_fix_ang, 0, 13*pd2Pix);
	  canvas.drawText(getString(R.string.argps_north_str), -5*pd2Pix, center.y - radius, textPaint);
	  canvas.drawText(getString(R.string.unpark_east_str), radius - 5*pd2Pix, center.y, textPaint);	  
	  
	  canvas.drawText(getString(R.string.unpark_navdir_str), -25*pd2Pix, center.y + radius + 10*pd2Pix, textPaint);
	  
	  canvas.drawText(getString(R.string.unpark_mydir_str), 0, center.y + radius + 10*pd2Pix, textPaint3);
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
	
	class DrawDriveDirection extends View {
	 private Paint mPaint = new Paint();
	 private Path mPath = new Path();
	 private long mNextTime;
	 private boolean mAnimate;
	 
	 /**
	  * Same arrow shape and offset as DrawOnTop, but red; it is added later, so it draws on top of
	  * the dial's green arrow.
	  */
	 public DrawDriveDirection(Context context) {
	  super(context);
	  mPath.moveTo(0, -13*pd2Pix);
	  mPath.lineTo(-5*pd2Pix, 15*pd2Pix);
	  mPath.lineTo(0, 13*pd2Pix);
	  mPath.lineTo(5*pd2Pix, 15*pd2Pix);
	  mPath.close();
	 }
	 /**
	  * Before the first fix the arrow stays unrotated. With a park point it points along the
	  * absolute bearing to the car, with no heading subtracted. Without one it follows the heading
	  * or driveBearing, according to directionMode.
	  */
	 protected void onDraw(Canvas canvas) {
		Paint paint = mPaint;
		paint.setAntiAlias(true);
		paint.setColor(0xFFFF0000);
		paint.setStyle(Paint.Style.FILL);
		int w = 480, h = 320;
		int cx = w/4;
		int cy = h/3;
		canvas.translate(33*pd2Pix, 90*pd2Pix);  // drawing positions
		
		if (!firstFix) {
			if ( !parkNull ) {
				if (nextBearing >= 0 && nextBearing <= 360)
					canvas.rotate((float)nextBearing, 0, 13*pd2Pix);
			}
			else {
				if (mValues != null) {
					if ( directionMode == 1 ) 
						canvas.rotate(mValues[0], 0, 13*pd2Pix);
					else
					  canvas.rotate(driveBearing, 0, 13*pd2Pix);
			    }
		    }
		}
		
		canvas.drawPath(mPath,mPaint );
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
	 * Picks the finest-accuracy, low-power provider that reports bearing and speed, and seeds
	 * mLocation01 with its last known fix. Any exception is only logged, which can leave
	 * strLocationProvider null. mLocationManager01 must be set before this is called.
	 */
	public void getLocationProvider()
	{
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
	     }
	     catch(Exception e){ 
	      e.printStackTrace(); 
	     }		
	}
	
	/**
	 * Converts degrees to microdegrees, truncating through the int cast: 25.0339 becomes 25033900.
	 * A null location gives null.
	 */
	private GeoPoint getGeoByLocation(Location location) {
	        GeoPoint gp = null;
	        try 
	        {
	    			  if (location != null) 
				{
	                double geoLatitude = location.getLatitude()*1E6;
	                double geoLongitude = location.getLongitude()*1E6;
	                gp = new GeoPoint((int) geoLatitude,(int) geoLongitude);                 
	    			  }    		
	        } catch (Exception e) { e.printStackTrace(); }
	        return gp;		
	}
	
	/**
	 * Geocodes an address into a GeoPoint, or returns null when nothing is found or the lookup
	 * throws.
	 */
	private GeoPoint getGeoPointByAddress(String strAddress){
        GeoPoint mGPoint = null;
        Geocoder mGcoder;
        try{    
            mGcoder = new Geocoder(this,Locale.getDefault());
            List<Address> lsAddress = mGcoder.getFromLocationName(strAddress,1);      
            
            int j = 0;
            // An empty answer is retried up to 20 more times, so one call can make 21 blocking
            // lookups.
            while(lsAddress.size() == 0 && j < 20 ) {
                lsAddress = mGcoder.getFromLocationName(strAddress, 1);
                j++;
            }                

            if(!lsAddress.isEmpty()){
                Address mLocation = lsAddress.get(0);
                mGPoint = new GeoPoint(
                        (int) (mLocation.getLatitude()*1E6),
                        (int) (mLocation.getLongitude()*1E6));
            }    

        }catch(Exception e){ 
          e.printStackTrace(); 
         }

        return mGPoint;
	}
	
	/**
	 * Reverse-geocodes the point and joins every address line of the first match, each followed by
	 * a newline. It returns an empty string for a null point, no match or an error.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp)//Sync Get AddressByGeoPoint
	{
	        String strReturn="";
	        try
	        {
	            if(gp != null){
	                Geocoder gc = new Geocoder(this, Locale.getDefault()); 
	                double geoLatitude = gp.getLatitudeE6()/1E6;
	                double geoLongitude = gp.getLongitudeE6()/1E6;
	                
	                List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);
	                StringBuilder sb = new StringBuilder();
	                if (lstAddress.size() > 0) {
	                        Address adsLocation = lstAddress.get(0);
	                        for (int i = 0; i <= adsLocation.getMaxAddressLineIndex(); i++) {
	                                sb.append(adsLocation.getAddressLine(i)).append("\n");
	                        }
	                }
	                strReturn=sb.toString();
	            }
	        }catch(Exception e){ e.printStackTrace(); }
	        
	        return strReturn;
	}	
	
	/**
	 * Window flags and requestWindowFeature come before setContentView, since the platform only
	 * accepts feature requests before content is set.
	 */
	@Override
    public void onCreate(Bundle icicle) {
        Bundle bul_Extra;
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);       
        setContentView(R.layout.unpark);
        mRadar = (RadarView) findViewById(R.id.radar);
	    DisplayMetrics dm = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    pd2PixOverlay = this.getResources().getDisplayMetrics().density;
	    // The screen is locked to landscape, so heightPixels is the short side; 960 gives pd2Pix =
	    // 3.
	    pd2Pix = dm.heightPixels/320.0f;
	    
        parkM = new Parking(this);
        
		alfM = new AngleLowpassFilter();		
        
        Intent intent = this.getIntent();
        bul_Extra = intent.getExtras();
        // Without extras countryCode stays "", and the unit checks then treat the user as metric.
        if ( bul_Extra != null ) {
    	   countryCode = bul_Extra.getString( "countryCode" );
    	   // An empty code from the caller falls back to the code stored with the parking record.
    	   if ( countryCode.equals("") ) {
    		   countryCode = parkM.getParkCountryCode();    		   
    	   }
        }

        okButton = (Button)this.findViewById(R.id.btn_ok);
        cancelButton = (Button)this.findViewById(R.id.btn_cancel);
		editText = (EditText)this.findViewById(R.id.txtEdit);			
        latText = (TextView)this.findViewById(R.id.lat);
        lonText = (TextView)this.findViewById(R.id.lon);
        speedUnit = (TextView)this.findViewById(R.id.speedUnit);
        unparkNoGPS = (TextView)this.findViewById(R.id.unparkNoGPS);
        nextDistantText = (TextView)this.findViewById(R.id.nextDistant);
        unpark_direction_prompt = (TextView)this.findViewById(R.id.unpark_direction_prompt);
        rMapView = (RotatingLinearLayout)findViewById(R.id.rotating_layout_cur);
        glogo = (ImageView)findViewById(R.id.glogo);        
	    
	    mapView = (MapView) (this.findViewById((R.id.MapViewCur)));
	    mapView.setBuiltInZoomControls(true);
	    mMapController = mapView.getController();
	    mapView.setSatellite(false);	  
        editText.setEnabled(false);
	        
	    parkPoint = parkM.getLocation();
	    
	    // (-1E-6, -1E-6) marks that no parking position is stored
	    if ( (parkPoint.getLatitudeE6()/1E6) == -1E-6 && (parkPoint.getLongitudeE6()/1E6) == -1E-6 )
	    	parkNull = true;
	    // Coordinate labels, the radar target and the map centre are only set when a real park
	    // point exists.
	    if ( !parkNull ) {
		    latText.setText(getString(R.string.car_pos_str) + " " + getString(R.string.pos_lat_str) + ":\n"
		    				+ String.valueOf(parkPoint.getLatitudeE6()/1E6));
		    lonText.setText(getString(R.string.pos_lon_str) + ":\n"
		    				+ String.valueOf(parkPoint.getLongitudeE6()/1E6));
		    mRadar.setTarget(parkPoint.getLatitudeE6(), parkPoint.getLongitudeE6());
		    mRadar.setDistanceView((TextView)findViewById(R.id.distance));
	    }

	    editText.setText(parkM.getFloorAreaSlot());
	    
	    unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
        
	    // Get the current API level
	    curApiVersion = Build.VERSION.SDK_INT;
	    mPrefs = getSharedPreferences(RADAR, Activity.MODE_PRIVATE);
        boolean useMetric;
    	// Metric is the default everywhere except US and GB; a stored preference overrides either
    	// default.
    	if ( countryCode.equals("US") || countryCode.equals("GB") )
            useMetric = mPrefs.getBoolean(PREF_METRIC, false);    		
        else
            useMetric = mPrefs.getBoolean(PREF_METRIC, true);        	        	
        mRadar.setUseMetric(useMetric);	    
	    
	    if ( !parkNull )
	    	mMapController.setCenter(parkPoint);
	    context = getApplicationContext();
	    if ( !parkNull )
	    	mapView.getOverlays().add(new MyOverlay(null, DrivingDirections.Mode.WALKING, context, parkPoint, true));
	    // Starts at the maximum zoom of 20; the location listener lowers it as the distance grows.
	    mMapController.setZoom(old_intZoomLevel);
	    
	    // The three overlays are stacked in the order they are added: ground arrow first, then the
	    // compass dial, then the direction arrow on top.
	    mViewRoadFix = new DrawRoadPathFix(this);
	    addContentView(mViewRoadFix, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 		        

		mView = new DrawOnTop(this);
		addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mViewDrive = new DrawDriveDirection(this);
		addContentView(mViewDrive, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
	    
	    mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    curPoint = null;	    
	    // A last known fix only fills curPoint here; firstFix stays true until a live update
	    // arrives.
	    getLocationProvider();	    
	    if ( mLocation01 != null )
	    	curPoint = getGeoByLocation(mLocation01);

        //Draw my position
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(myLocationOverlay);
        
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);

		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		
	    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        
	    // Updates come every 300 ms with no minimum distance.
	    mLocationManager01.requestLocationUpdates(strLocationProvider, 300, 0, mLocationListener01);
        
        // A second manager that feeds the radar view; onResume and onPause register and remove it.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);          

	    // Cycles 1 to 3. Mode 3 hides the map and logo and forces compass direction, since a
	    // rotated map is no longer shown.
	    final ImageButton image_button = (ImageButton) findViewById(R.id.map_button);
	    image_button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mapMode++; 
			if ( mapMode > mapModeMax ) mapMode = 1;
			switch ( mapMode )
			{
			case 1:
				image_button.setImageResource(R.drawable.ic_tab_map);
				mapView.setSatellite(true);
				mapView.setVisibility(View.VISIBLE);
				break;
			case 2:
				image_button.setImageResource(R.drawable.ic_bot_ar);
				mapView.setSatellite(false);
				mapView.setVisibility(View.VISIBLE);
				glogo.setVisibility(View.VISIBLE);
				break;
			case 3:
				mapView.setVisibility(View.INVISIBLE);
				glogo.setVisibility(View.INVISIBLE);
				image_button.setImageResource(R.drawable.ic_tab_earth2);
				unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
				unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));
				directionMode = 1;
				break;				
			}			
		}
	    });

	    final ImageButton streeV_button = (ImageButton) findViewById(R.id.uPstreeView_button);
	    streeV_button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Needs a fix; it builds a street-view URI from the current position and the heading
			// in mValues[0] and hands it to any app that handles it.
			if (curPoint == null) return;
			String uri_str = "google.streetview:cbll="+curPoint.getLatitudeE6()/1E6+","
					+curPoint.getLongitudeE6()/1E6+"&cbp=1,"+mValues[0]+",,0,1.0";
			Uri uri = Uri.parse(uri_str);
			Intent streeview_i = new Intent(android.content.Intent.ACTION_VIEW, uri);
			
			startActivity(streeview_i);						
		}
	    });
	            
	    flashlight_button = (ImageButton) findViewById(R.id.flashlight);
	    flashlight_button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The mode advances even when no camera is open; the torch is only switched when the
			// camera reports supported flash modes.
			flashMode++; 
			if ( flashMode > flashModeMax ) flashMode = 1;
			if (mCamera == null) return;
			p = mCamera.getParameters();
			List<String> flashModes = p.getSupportedFlashModes();
			if (flashModes != null)
			{
				switch ( flashMode )
				{
				case 1:
					flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_off2);
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(p);
					break;
				case 2:
					flashlight_button.setImageResource(R.drawable.ic_bot_flashlight_on2);
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(p);
					break;
				}
			}				
		}
	    });	    
	    
	    unpark_direction = (ImageButton) findViewById(R.id.unpark_direction);
	    unpark_direction.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Direction mode can only be changed while a map mode is shown; mode 3 keeps compass
			// direction.
			if ( mapMode != 3 ) {
				
			    directionMode++; 
			    if ( directionMode > directionModeMax ) directionMode = 1;
			    switch ( directionMode )
			    {
			    case 1:
			    	unpark_direction.setImageResource(R.drawable.ic_bot_directioncomp);
			    	unpark_direction_prompt.setText(getString(R.string.unpark_compass_str));			    	
			    	break;
			    case 2:
			    	unpark_direction_prompt.setText(getString(R.string.unpark_gps_str));			    	
			    	unpark_direction.setImageResource(R.drawable.ic_bot_directiongps);
			    	break;			    	
			    }
			}
		}
	    });	
	    
	    // Confirming clears the stored parking record through parkM.unPark() and returns
	    // RESULT_OK; cancel finishes without setting a result.
	    okButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						Intent result = new Intent();
						UnPark.this.setResult(RESULT_OK,result);
						parkM.unPark();
						finish(); 
						
					}
	    });		    
	    
	    cancelButton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
	    });			    
        
    } //End of Create...    
    
		/** Listeners **/
		public final LocationListener mLocationListener01 = new LocationListener(){
			// Each fix updates curPoint. With a park point it computes distance and bearing to the
			// car, auto-zoom, recentring and the movement bearing. Without one it only tracks,
			// keeping nextDistance at 0 and nextBearing on driveBearing. Both paths then refresh
			// the distance text.
			@Override
			public void onLocationChanged(Location mLocation) {
				mLocation01 = mLocation;
				if(mLocation01 != null){
					curPoint = getGeoByLocation(mLocation01);
					if ( !parkNull ) {
						// The first fix seeds both checkpoints and starts driveBearing as the
						// bearing toward the car; later fixes only change it after 3 m of
						// movement.
						if ( firstFix ) {
							checkPoint = curPoint;
							checkPoint2 = curPoint;
							Location.distanceBetween(
									curPoint.getLatitudeE6()/1E6,
									curPoint.getLongitudeE6()/1E6,
									parkPoint.getLatitudeE6()/1E6,									
									parkPoint.getLongitudeE6()/1E6, results);			        
							// Maps the -180..180 bearing to 0..360: -90 becomes 270.
							driveBearing = (360+results[1]) % 360;
							if ( directionMode == 2 ) {
								if ( curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
									mapView.setRotation(-driveBearing);
									mapView.invalidate();
								}
								else {
									rMapView.setBearing(driveBearing);
									rMapView.invalidate();
								}
							}
							unparkNoGPS.setVisibility(View.INVISIBLE);
							firstFix = false;
						}
					
						// Converts m/s to km/h: 10 m/s becomes 36.
						driveSpeed = mLocation.getSpeed() * 3.6;
						
						samePointFlag = false;						
						// An exact microdegree match skips distanceBetween and points nextBearing
						// along driveBearing.
						if( curPoint.getLatitudeE6() == parkPoint.getLatitudeE6() &&
							curPoint.getLongitudeE6() == parkPoint.getLongitudeE6() )
							samePointFlag = true;
							
						if ( samePointFlag )
						{
							nextDistance = 0;
							nextBearing = driveBearing;
						}
						else
						{
							Location.distanceBetween(
									curPoint.getLatitudeE6()/1E6,
									curPoint.getLongitudeE6()/1E6,
									parkPoint.getLatitudeE6()/1E6,
									parkPoint.getLongitudeE6()/1E6, results);
							nextDistance = results[0];
							nextBearing = (360+results[1]) % 360;
						}
						
						// Natural log of distance, clamped to 16..20. 100 m gives 18.21, so 18; 30
						// m gives 19; 1000 m gives 15.9, truncated to 15 and clamped to 16. A
						// distance of 0 makes the log negative infinity, which casts to
						// Integer.MAX_VALUE and clamps to 20.
						int intZoomLevel = (int)(18 - Math.log(3.3*nextDistance/1.8 / Math.sqrt(25*2048.0)));
						//Setup mapView auto zoom
				        if ( intZoomLevel < 16 )
				        	intZoomLevel = 16;
				        else 
				        	if ( intZoomLevel >= 20 )
				        		intZoomLevel = 20;
				        if ( intZoomLevel != old_intZoomLevel ) {
				        	mMapController.setZoom(intZoomLevel);
				        	old_intZoomLevel = intZoomLevel;
				        }
					        
						// The map is recentred only after 10 m of movement from checkPoint, not on
						// every fix.
						Location.distanceBetween(
								checkPoint.getLatitudeE6()/1E6,
								checkPoint.getLongitudeE6()/1E6,
								curPoint.getLatitudeE6()/1E6,
								curPoint.getLongitudeE6()/1E6, results);
						passDistance = results[0];
						
						if ( passDistance >= 10 )
						{
							mMapController.setCenter(curPoint); //Setup every 10 meters move

							checkPoint = curPoint;
						}
						
						// driveBearing is the bearing of the user's own movement since
						// checkPoint2, and it is only updated once that movement reaches 3 m.
						Location.distanceBetween(
								checkPoint2.getLatitudeE6()/1E6,
								checkPoint2.getLongitudeE6()/1E6,
								curPoint.getLatitudeE6()/1E6,
								curPoint.getLongitudeE6()/1E6, results);
						passDistance2 = results[0];
						
						if ( passDistance2 >= 3 )
						{
							driveBearing = (360+results[1]) % 360;
							if ( directionMode == 2 ) {
								if ( curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
									mapView.setRotation(-driveBearing);
									mapView.invalidate();
								}
								else {
									rMapView.setBearing(driveBearing);
									rMapView.invalidate();
								}
							}
							checkPoint2 = curPoint; //Setup every 3 meters move | rotate
						}

				        // Metric shows km with one decimal above 1000 m (1534 m shows "1.5km"),
				        // otherwise whole metres. String.format uses the default locale, so the
				        // decimal mark can be a comma.
				        if ( !countryCode.equals("US") && !countryCode.equals("GB") ) {
					        speedStr = speedFormatter.format(driveSpeed);
							nextInfoStr = "";
							if ( nextDistance > 1000 ) {
								nextDistantStr = String.format("%.1f", nextDistance/1000.0)+"km";
							}
							else {
								nextDistantStr = mFormatter.format(nextDistance)+"m";
							}
							nextDistantText.setText(nextDistantStr);
				        }
				        else {
					        speedStr = speedFormatter.format(driveSpeed);
							nextInfoStr = "";
							// The imperial switch is at 0.1 mile (160.9 m): 100 m shows "328ft"
							// and 500 m shows "0.3mi".
							if ( nextDistance > 1609.344/10 ) {
								nextDistantStr = String.format("%.1f", nextDistance/1609.344)+"mi";
							}
							else {
								nextDistantStr = mFormatter.format(nextDistance/0.3048)+"ft";
							}
							nextDistantText.setText(nextDistantStr);				        	
				        }
					}				        
					else
					{
						// Without a park point the first fix starts driveBearing from the compass
						// heading instead of a bearing toward the car.
						if ( firstFix ) {
							checkPoint = curPoint;
							checkPoint2 = curPoint;
							if ( mValues != null )
								driveBearing = mValues[0];
							if ( directionMode == 2 ) {
							if ( curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
								mapView.setRotation(-driveBearing);
								mapView.invalidate();
							}
							else {
								rMapView.setBearing(driveBearing);
								rMapView.invalidate();
							}
							}							
							unparkNoGPS.setVisibility(View.INVISIBLE);
							firstFix = false;
						}
						
						driveSpeed = mLocation.getSpeed() * 3.6;
						// Zero distance keeps the ground arrow hidden; nextBearing follows
						// driveBearing.
						nextDistance = 0;
						nextBearing = driveBearing;
						
						Location.distanceBetween(
								checkPoint.getLatitudeE6()/1E6,
								checkPoint.getLongitudeE6()/1E6,
								curPoint.getLatitudeE6()/1E6,
								curPoint.getLongitudeE6()/1E6, results);
						passDistance = results[0];
						
						if ( passDistance >= 10 )
						{
							mMapController.setCenter(curPoint); //Setup every 10 meters move

							checkPoint = curPoint;
						}

						Location.distanceBetween(
								checkPoint2.getLatitudeE6()/1E6,
								checkPoint2.getLongitudeE6()/1E6,
								curPoint.getLatitudeE6()/1E6,
								curPoint.getLongitudeE6()/1E6, results);
						passDistance2 = results[0];
						
						if ( passDistance2 >= 3 )
						{
							driveBearing = (360+results[1]) % 360;
							if ( directionMode == 2 ) {
								if ( curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
									mapView.setRotation(-driveBearing);
									mapView.invalidate();
								}
								else {
									rMapView.setBearing(driveBearing);
									rMapView.invalidate();
								}
							}
							checkPoint2 = curPoint; //Setup every 3 meters move | rotate
						}

				        if ( !countryCode.equals("US") && !countryCode.equals("GB") ) {
					        speedStr = speedFormatter.format(driveSpeed);
							nextInfoStr = "";
							if ( nextDistance > 1000 ) {
								nextDistantStr = String.format("%.1f", nextDistance/1000.0)+"km";
							}
							else {
								nextDistantStr = mFormatter.format(nextDistance)+"m";
							}
							nextDistantText.setText(nextDistantStr);
				        }
				        else {
					        speedStr = speedFormatter.format(driveSpeed);
							nextInfoStr = "";
							if ( nextDistance > 1609.344/10 ) {
								nextDistantStr = String.format("%.1f", nextDistance/1609.344)+"mi";
							}
							else {
								nextDistantStr = mFormatter.format(nextDistance/0.3048)+"ft";
							}
							nextDistantText.setText(nextDistantStr);				        	
				        }						
						
					}
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				// Only mLocation01 is cleared; curPoint and the shared distance fields keep their
				// last values.
				mLocation01 = null;
			}

			@Override
			public void onProviderEnabled(String provider) {}
			
			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {}
		};
		
		  @Override
    protected void onPause() {
			    // Sensor and radar updates stop while paused, but mLocationListener01 stays
			    // registered until onDestroy.
			    mSensorManager.unregisterListener(sensorEventListener); 
			    mSensorManager.unregisterListener(mRadar);
			    mLocationManager.removeUpdates(mRadar);
			    mRadar.stopSweep();
          super.onPause();
          myLocationOverlay.disableMyLocation();
	    } 
	    
		@Override
		protected void onResume() {
			// Registers the heading listener for four sensor types. Only accelerometer and
			// magnetic-field events reach the heading code; events of other types end in its
			// default branch.
			super.onResume();
				Sensor accelerometer = mSensorManager.getDefaultSensor(
					Sensor.TYPE_ACCELEROMETER);
				Sensor magField = mSensorManager.getDefaultSensor(
					Sensor.TYPE_MAGNETIC_FIELD);
				Sensor gyroscop = mSensorManager.getDefaultSensor(
					Sensor.TYPE_GYROSCOPE);
				Sensor ore = mSensorManager.getDefaultSensor(
					Sensor.TYPE_ORIENTATION);

				mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(sensorEventListener, gyroscop, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(sensorEventListener, ore, SensorManager.SENSOR_DELAY_UI);
						
				// The radar view uses the older integer-mask registration for orientation at game
				// rate.
				mSensorManager.registerListener(mRadar,
	                SensorManager.SENSOR_ORIENTATION,
	                SensorManager.SENSOR_DELAY_GAME);
				
				// Both flags are reset so no heading is computed until a fresh accelerometer and
				// magnetometer pair arrives after resuming.
				mLastAccelerometerSet = false;
				mLastMagnetometerSet = false;									
			
				mRadar.startSweep();
			    // The radar receives GPS and network fixes at most once per second and only after
			    // 1 m of movement.
			    mLocationManager.requestLocationUpdates(
			        LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);
		        mLocationManager.requestLocationUpdates(
		           LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, 1, mRadar);
			    
			    myLocationOverlay.enableMyLocation();
    }

    /**
     * Stores the unit choice with a synchronous commit and then pushes it to the radar view.
     */
    private void setUseMetric(boolean useMetric) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putBoolean(PREF_METRIC, useMetric);
        e.commit();
        mRadar.setUseMetric(useMetric);
    }    

	private final SensorEventListener sensorEventListener = new SensorEventListener() {
        float[] mGeomagnetic;
        float[] mGravity;
        float[] mGyroscop;
        float[] deltaAngle = new float[3];
	    	@Override
		    	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	    	@Override
	    	public void onSensorChanged(SensorEvent event) {
	    		// Runs for every event, but for accelerometer and magnetic events the matrix is
	    		// recomputed below, so only the later result is used.
	    		SensorManager.getRotationMatrixFromVector(
                        mRotationM, event.values);
                        SensorManager.getOrientation(mRotationM, mRotationV);
                        
        		switch (event.sensor.getType()) {
	    			case Sensor.TYPE_ACCELEROMETER:
	    				System.arraycopy(event.values, 0, mAccelV, 0, event.values.length);
	    				mLastAccelerometerSet = true;
	    				break;
	    			case Sensor.TYPE_MAGNETIC_FIELD:
	    				System.arraycopy(event.values, 0, mMagnetV, 0, event.values.length);
	    				mLastMagnetometerSet = true;
	    				break;
	    			default:
	    				return;
	    		}
                        
            // An azimuth needs both a gravity and a magnetic reading; whichever arrived last is
            // combined with the other's stored copy.
            if (mLastAccelerometerSet && mLastMagnetometerSet) {
		    			SensorManager.getRotationMatrix(mRotationM, null,mAccelV, mMagnetV);
		    			SensorManager.getOrientation(mRotationM, mRotationV);

		    			// getOrientation gives the azimuth in radians from -π to π, so this is
		    			// -180 to 180 degrees.
		    			float azimuth = (float) Math.toDegrees(mRotationV[0]); // get Azimuth

		    			// Smooth the azimuth by moving 5% of the wrapped difference per event
		    			float delta = azimuth - mCurRotation;
		    		    // The difference is wrapped to the short way round before it is cut to 5%.
		    		    // With mCurRotation at 170 and the azimuth at -170, the delta of -340
		    		    // becomes +20, so the step is +1 and the result is 171.
		    		    if (delta > 180.0) {
		    		        delta = delta - 360;
		    		    } else if (delta < -180.0) {
		    		        delta = 360 + delta;
		    		    }
		    		    
		    		    delta *= 0.05;
		    		    
		    		    mCurRotation += delta;
		    		    // Keeps the smoothed value between -180 and 180 after the step.
		    		    if (mCurRotation > 180.0) {
		    		        mCurRotation -= 360;
		    		    } else if (mCurRotation < -180.0) {
		    		    	mCurRotation = 360 + mCurRotation;
		    		    }

                    // The +90 shift gives mValues[0] a range of -90 to 270, which the ground
                    // arrow's angle math relies on to stay positive.
                    mValues[0] = mCurRotation+90;

                // Each accepted event redraws all three overlays, so their frame rate follows the
                // sensor rate.
                if (mViewRoadFix != null)
                	mViewRoadFix.invalidate();
                if (mView != null)
                	mView.invalidate();
                if (mViewDrive != null)
                	mViewDrive.invalidate();
				// Compass mode rotates the map with the heading; before API 14 the wrapping layout
				// turns instead.
				if ( directionMode == 1 ) {
					if ( curApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
						mapView.setRotation(-mValues[0]);
						mapView.invalidate();
					}
					else {
						rMapView.setBearing(mValues[0]);
						rMapView.invalidate();
					}
				}
		    }
         }
    };
	
	/**
	 * Called when surface is changed
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

        // Returns when no surface exists or surfaceCreated failed to open a camera, leaving
        // mCamera null.
        if (surfaceholder.getSurface() == null || mCamera == null) {
            //preview surface does not exist, or no camera is open
            return;
        }
        
        //stop preview before making changes
       try {
            // The preview must be stopped before the display is reset; a failure here only means
            // no preview was running.
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }
       
		p = mCamera.getParameters();
		
		List<String> flashModes = p.getSupportedFlashModes();
		// When the camera has no flash modes, the flashlight button is hidden.
		if (flashModes == null) {
		    // Flash mode setting is not supported
			flashlight_button.setVisibility(View.INVISIBLE);
			flashlight_button.invalidate();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}

        //start preview with new settings
        try {
            mCamera.setPreviewDisplay(surfaceholder);
        }
        catch (IOException e){
            e.printStackTrace();
        }
       
        // Restarts the preview on the new surface whenever the surface changes size or format.
        mCamera.startPreview();		               
               
    }

	/*Open camera*/
		@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	   // Opens the default camera and binds it to the holder. On any failure the camera is
	   // released and set to null, so every other camera use is skipped.
	   try {
			mCamera = Camera.open();	
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			if (mCamera != null) mCamera.release();
			mCamera = null;
		}
	}
	
	/*release Camera*/
		@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
			// The preview is stopped before release, and the field is nulled so the flashlight
			// button and surfaceChanged skip the camera.
			stopCamera();
			if (mCamera != null) mCamera.release();
      mCamera = null;	
	}	
	
  /**
   * Sets JPEG capture at 1024x768 and starts the preview; a size the camera rejects makes
   * setParameters throw, which is caught and logged.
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
  
  private void stopCamera() {
      if (mCamera != null) {
          try {
              mCamera.stopPreview();
          } catch (Exception e) {
              e.printStackTrace();
          }
      }
  }
  
	@Override
	public void onDestroy() {
		// The main location listener is removed only here, and the keep-screen-on flag is cleared
		// before the activity ends.
		mLocationManager01.removeUpdates(mLocationListener01);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
 
	// Road path width/height table
	private double path_w_h_t[][] = {
		{ 776 , 343 },
		{ 424 , 470 },
		{ 271 , 518 },
		{ 204 , 539 },
		{ 150 , 556 },
		{ 131 , 562 },
		{ 118 , 566 },
		{ 105 , 570 },
		{ 100 , 572 },
		{ 95 , 574 },
		{ 90 , 576 },
		{ 85 , 578 },
		{ 80 , 580 },
		{ 75 , 582 },
		{ 70 , 584 },
		{ 65 , 586 },
		{ 60 , 588 },
		{ 56 , 590 },
		{ 53 , 592 },
		{ 51 , 594 },
		{ 50 , 596 },
		{ 49 , 598 },
		{ 48 , 600 },
		{ 47 , 602 },
		{ 46 , 604 },
		{ 45 , 605.5 },
		{ 44 , 607 },
		{ 43 , 608.5 },
		{ 42 , 610 },
		{ 41 , 611.5 },
		{ 40 , 613 },
		{ 39 , 614.5 },
		{ 38 , 616 },
		{ 37 , 617.5 },
		{ 36 , 619 },
		{ 35 , 620.5 },
		{ 34 , 622 },
		{ 33 , 623.5 },
		{ 32 , 625 },
		{ 31 , 626.5 },
		{ 30 , 628 },
		{ 29 , 629 },
		{ 28 , 630 },
		{ 27 , 631 },
		{ 26 , 632 },
		{ 25 , 633 },
		{ 24 , 634 },
		{ 23 , 635 },
		{ 22 , 636 },
		{ 21 , 637 },
		{ 20 , 638 },
		{ 19 , 639 },
		{ 18 , 640 },
		{ 17 , 641 },
		{ 16 , 642 },
		{ 15 , 643 },
		{ 14 , 644 },
		{ 13 , 645 },
		{ 12 , 646 },
		{ 11 , 647 },
	};	
	
	/**
	 * mRotationM is the 3x3 rotation matrix in row order and mRotationV holds azimuth, pitch and
	 * roll in radians; both are rewritten on each event.
	 */
	private final float[] mRotationM = new float[9];
        
        private final float[] mRotationV = new float[3];

        /**
         * Copies of the latest accelerometer and magnetic readings, combined once both have
         * arrived.
         */
        private float[] mAccelV = new float[3];
        private float[] mMagnetV = new float[3];
}
