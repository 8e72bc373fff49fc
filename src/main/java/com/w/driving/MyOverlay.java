/*
 * Draws route and position markers over a Google Maps MapView in draw, which the map view calls
 * when it paints. With onlyCurPoint set, only curPoint is marked: a car bitmap in WALKING mode, a
 * circle otherwise. With a route it draws the polyline, then the placemark icons, then the circle,
 * so each layer sits above the one before. Route points arrive as MapQuest GeoPoints and are
 * rebuilt as Google GeoPoints from their microdegree values before projection. Paints and bitmaps
 * are created anew on every draw.
 */
package com.w.driving;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.w.argps2.R;

import java.util.List;

public class MyOverlay extends Overlay {
	
	private Route route;
	private GeoPoint curPoint;
	private DrivingDirections.Mode mode;
	private Context context;
	private boolean onlyCurPoint;
	
	/**
	 * curPoint must be non-null whenever onlyCurPoint is set or a route is given, because both
	 * paths dereference it.
	 */
	public MyOverlay(Route route1, DrivingDirections.Mode mode1, Context context1, GeoPoint curPoint1, boolean onlyCurPoint1){
		super();
		route = route1;
		mode = mode1;
		context = context1;
		curPoint = curPoint1; 
		onlyCurPoint = onlyCurPoint1;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView1, boolean shadow){
		super.draw(canvas, mapView1, shadow);
		
		// A null mode is not WALKING, so it gets the circle.
		if (onlyCurPoint){
        	if (mode == DrivingDirections.Mode.WALKING){
        		drawCarPlacemark(canvas, mapView1);
        	}else{
        		drawCurPlacemark(canvas, mapView1);
        	}
		}else{
			// Without a route, nothing is drawn beyond the base overlay.
			if (route != null){
				drawRoute(route.getGeoPoints(), canvas, mapView1);
				drawPlacemarks(route.getPlacemarks(), canvas, mapView1);
		        drawCurPlacemark(canvas, mapView1);
			}
		}
	}
	
	/**
	 * Draws one segment per consecutive pair, so n points give n-1 lines; a list with fewer than
	 * two points draws nothing.
	 */
	private void drawRoute(List<com.mapquest.android.maps.GeoPoint> geoPoints, Canvas canvas, MapView view) {
	  for(int i = 0; i < geoPoints.size() - 1; i++) {
	          com.google.android.maps.GeoPoint gp1Start = 
	      new com.google.android.maps.GeoPoint(geoPoints.get(i).getLatitudeE6(), 
	                           geoPoints.get(i).getLongitudeE6());
	      Point p1Start = new Point();
	      // Projects to screen pixels for the map's current zoom and pan, so lines follow the map
	      // on each redraw.
	      view.getProjection().toPixels(gp1Start, p1Start);
	      com.google.android.maps.GeoPoint gp1Finish = 
	      new com.google.android.maps.GeoPoint(geoPoints.get(i + 1).getLatitudeE6(), 
	                           geoPoints.get(i + 1).getLongitudeE6());
	      Point p1Finish = new Point();
	      view.getProjection().toPixels(gp1Finish, p1Finish);
	      
	      Paint paint = new Paint();
	      paint.setStrokeWidth(5);
	      paint.setAntiAlias(true);
	      if (mode != null && mode == DrivingDirections.Mode.DRIVING){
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
	 * The icon for placemark i is the drawable with id marker00 + i, so the first is marker00 and
	 * the third (i = 2) is marker00 + 2. Resource ids must run consecutively for as many
	 * placemarks as the route has.
	 */
	private void drawPlacemarks(List<Placemark> placemarks, Canvas canvas, MapView view){
		int j = placemarks.size();
	    for(int i = 0; i < j; i++) {
	          com.google.android.maps.GeoPoint point = 
	      new com.google.android.maps.GeoPoint(placemarks.get(i).getLocation().getLatitudeE6(), 
	    		  placemarks.get(i).getLocation().getLongitudeE6());
	      Point p1 = new Point();
	      view.getProjection().toPixels(point, p1);
	      
	      // Every branch places the bitmap's top-left corner 10 px left of and 30 px above the
	      // projected point.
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
	 * Places the car bitmap with the same 10 px and 30 px offsets used for placemarks.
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
	
	
	/** @return the number of pixels that correspond to the given number of
	* horizontal meters at the given latitude. */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		// metersToEquatorPixels is valid at the equator; dividing by cos(latitude) widens it for
		// Mercator stretch. If 10 m is 4 px at the equator, at latitude 60 (cos 0.5) it becomes 8
		// px. The result is truncated to int.
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
	}	

	private void drawCurPlacemark(Canvas canvas, MapView view) {	
		// Converts microdegrees to degrees, for example 40712800 to 40.7128, and sizes the circle
		// for 10 m on the ground.
		float radius = MyOverlay.metersToRadius(10, view, curPoint.getLatitudeE6() / 1E6);			
	    Point p = new Point();
	    view.getProjection().toPixels(curPoint, p);
	    
	    Paint paint = new Paint();
	    // Fills a translucent disc first, then strokes a one-pixel opaque white ring of the same
	    // radius over it.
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
