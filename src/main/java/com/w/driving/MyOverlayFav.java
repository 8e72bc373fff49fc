/*
 * Draws over a Google Maps MapView with RouteGM routes whose points are already Google GeoPoints,
 * so no conversion is needed before projection. In draw, with onlyCurPoint set, WALKING mode shows
 * the favourite icon labelled with loc_name, and other modes show a 10 m circle at curPoint.
 * Otherwise a non-null route produces only the polyline, with no placemark icons or position
 * circle. The route stroke is scaled by screen density, while icon offsets and text size stay in
 * raw pixels.
 */
package com.w.driving;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.w.argps2.R;

import java.util.List;

public class MyOverlayFav extends Overlay {
	
	private RouteGM route;
	private GeoPoint curPoint;
	private DrivingDirectionsGM.Mode mode;
	private Context context;
	private boolean onlyCurPoint;
	/**
	 * Label text drawn beside the favourite icon in WALKING mode.
	 */
	private String loc_name;
	
	public MyOverlayFav(RouteGM route1, DrivingDirectionsGM.Mode mode1, Context context1, GeoPoint curPoint1, boolean onlyCurPoint1, String aLocName){
		super();
		route = route1;
		mode = mode1;
		context = context1;
		curPoint = curPoint1; 
		onlyCurPoint = onlyCurPoint1;
		loc_name = aLocName;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView1, boolean shadow){
		super.draw(canvas, mapView1, shadow);
		
		// A null mode is not WALKING, so it gets the circle rather than the favourite icon.
		if (onlyCurPoint){
        	if (mode == DrivingDirectionsGM.Mode.WALKING){
        		drawFavPlacemark(canvas, mapView1);
        	}else{
        		drawCurPlacemark(canvas, mapView1);
        	}
		}else{
			// Only the line is drawn here; curPoint is not used in this branch.
			if (route != null){
				drawRoute(route.getGeoPoints(), canvas, mapView1);
			}
		}
	}
	
	private void drawRoute(List<GeoPoint> geoPoints, Canvas canvas, MapView view) {
		
		// Stroke width scales with screen density: at density 1.5, width 5 becomes 7.5 px.
		float pd2PixOverlay = context.getResources().getDisplayMetrics().density;

	  // n points give n-1 segments; fewer than two points draw nothing.
	  for(int i = 0; i < geoPoints.size() - 1; i++) {
	          GeoPoint gp1Start = 
	      new GeoPoint(geoPoints.get(i).getLatitudeE6(), 
	                           geoPoints.get(i).getLongitudeE6());
	      Point p1Start = new Point();
	      view.getProjection().toPixels(gp1Start, p1Start);
	      GeoPoint gp1Finish = 
	      new GeoPoint(geoPoints.get(i + 1).getLatitudeE6(), 
	                           geoPoints.get(i + 1).getLongitudeE6());
	      Point p1Finish = new Point();
	      view.getProjection().toPixels(gp1Finish, p1Finish);
	      
	      Paint paint = new Paint();
	      paint.setStrokeWidth(5*pd2PixOverlay);
	      paint.setAntiAlias(true);
	      if (mode != null && mode == DrivingDirectionsGM.Mode.DRIVING){
	    	  paint.setARGB(255, 255, 0, 0);
	      }else{
	    	  paint.setARGB(255, 255, 0, 0);
	      }
	      
	      // Shadow is offset one pixel right and down in half-transparent black.
	      paint.setShadowLayer(1, 1, 1, 0x88000000);
	      canvas.drawLine(p1Start.x, p1Start.y, p1Finish.x, p1Finish.y, paint);
	  }
	}
		
	/**
	 * Picks the drawable marker00 + i for placemark i (i = 2 gives marker00 + 2), so resource ids
	 * must run consecutively; each icon's top-left corner sits 10 px left of and 30 px above its
	 * point.
	 */
	private void drawPlacemarks(List<PlacemarkGM> placemarks, Canvas canvas, MapView view){
		int j = placemarks.size();
	    for(int i = 0; i < j; i++) {
	          GeoPoint point = 
	      new GeoPoint(placemarks.get(i).getLocation().getLatitudeE6(), 
	    		  placemarks.get(i).getLocation().getLongitudeE6());
	      Point p1 = new Point();
	      view.getProjection().toPixels(point, p1);
	      
	      Bitmap bitmap;

	      int iMarker = R.drawable.marker00;
	      
	      if (i == 0){//start
		      // Get the bitmap from the drawable image
		      bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker);

		      // Draw the icon on the point
		      canvas.drawBitmap(bitmap, p1.x - 10, p1.y - 30, null);
	    	  
	      }else if (i == j - 1){//finish
		      // Get the bitmap from the drawable image
		      bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker + i);

		      // Draw the icon on the point
		      canvas.drawBitmap(bitmap, p1.x - 10, p1.y - 30, null);
	    	  
	      }else {
		      // Get the bitmap from the drawable image
		      bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker + i);

		      // Draw the icon on the point
		      canvas.drawBitmap(bitmap, p1.x - 10, p1.y - 30, null);
	      }
	    }
	}
	
	/**
	 * Places the car bitmap 10 px left of and 30 px above curPoint.
	 */
	private void drawCarPlacemark(Canvas canvas, MapView view){
	     Point p1 = new Point();
	     view.getProjection().toPixels(curPoint, p1);
	     
	     Bitmap bitmap;

	     int iMarker = R.drawable.ic_bot_find_cars;
	     
	     // Get the bitmap from the drawable image
	     bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker);

	     // Draw the icon on the point
	     canvas.drawBitmap(bitmap, p1.x - 10, p1.y - 30, null);
	     
	}

	/**
	 * The bitmap's top-left corner and the text baseline share one anchor, 15 px left of and 35 px
	 * above curPoint, so the label sits on the icon's top edge and rises above it. The icon is
	 * drawn first, so the text overlays it.
	 */
	private void drawFavPlacemark(Canvas canvas, MapView view) {
	     Point p1 = new Point();
	     view.getProjection().toPixels(curPoint, p1);
	     
	     Bitmap bitmap;

	     int iMarker = R.drawable.ic_bot_fav_loc2;
	     
	     //text
	     Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	     mTextPaint.setColor(Color.RED);
	     mTextPaint.setFakeBoldText(true);
	     mTextPaint.setSubpixelText(true);
	     // Text size 14 is in raw pixels and is not scaled by density.
	     mTextPaint.setTextSize(14);
	     // Get the bitmap from the drawable image
	     bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker);

	     // Draw the icon on the point
	     canvas.drawBitmap(bitmap, p1.x - 15, p1.y - 35, null);
	     canvas.drawText(loc_name, p1.x - 15, p1.y - 35, mTextPaint);
	     
	}

	
	/** @return the number of pixels that correspond to the given number of
	* horizontal meters at the given latitude. */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		// Divides the equator pixel size by cos(latitude) for Mercator stretch: if 10 m is 4 px at
		// the equator, it is 8 px at latitude 60. The result is truncated to int.
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
	}	

	private void drawCurPlacemark(Canvas canvas, MapView view) {	
		// Converts microdegrees to degrees, e.g. 48856600 to 48.8566, and sizes the circle for 10
		// m.
		float radius = MyOverlayFav.metersToRadius(10, view, curPoint.getLatitudeE6() / 1E6);			
	    Point p = new Point();
	    view.getProjection().toPixels(curPoint, p);
	    
	    Paint paint = new Paint();
	    // Fills a translucent disc, then strokes a one-pixel white ring over it.
	    paint.setARGB(170, 102, 153, 204);
	    canvas.drawCircle(p.x, p.y, radius, paint);

	    paint = new Paint();
	    paint.setARGB(255, 255, 255, 255);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(1);
	    paint.setAntiAlias(true);
	    canvas.drawCircle(p.x, p.y, radius, paint);
	    
	}
}
