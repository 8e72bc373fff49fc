/*
 * Draws route and position markers on a MapQuest MapView, with route points already in MapQuest
 * form. In draw, onlyCurPoint shows just curPoint: an icon in WALKING mode, a circle otherwise. A
 * non-null route shows the polyline and then the placemark icons, without a position circle. Icon
 * offsets are multiplied by pd2Pix so they keep their size on dense screens, while the line width
 * stays 5 px.
 */
package com.w.driving;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;
import com.w.argps2.R;

import java.util.List;

public class MyOverlayMQ extends Overlay {
	
	private Route route;
	private GeoPoint curPoint;
	private DrivingDirections.Mode mode;
	private Context context;
	private boolean onlyCurPoint;
	/**
	 * Multiplier for icon offsets: at pd2Pix 2 the icon's top-left corner moves 20 px left and 60
	 * px up from its point.
	 */
	private float pd2Pix;
	
	public MyOverlayMQ(Route route1, DrivingDirections.Mode mode1, Context context1, GeoPoint curPoint1, boolean onlyCurPoint1, float pd2Pix1){
		super();
		route = route1;
		mode = mode1;
		context = context1;
		curPoint = curPoint1; 
		onlyCurPoint = onlyCurPoint1;
		pd2Pix = pd2Pix1; 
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
			if (route != null){
				drawRoute(route.getGeoPoints(), canvas, mapView1);
				// curPoint is not drawn on this branch, so it may be null when only a route is
				// shown.
				drawPlacemarks(route.getPlacemarks(), canvas, mapView1);
			}
		}
	}
	
	private void drawRoute(List<GeoPoint> geoPoints, Canvas canvas, MapView view) {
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
	      paint.setStrokeWidth(5);
	      paint.setAntiAlias(true);
	      if (mode != null && mode == DrivingDirections.Mode.DRIVING){
	    	  paint.setARGB(255, 0, 191, 255);
	      }else{
	    	  paint.setARGB(255, 0, 191, 255);
	      }
	      
	      // Shadow is offset one pixel right and down in half-transparent black.
	      paint.setShadowLayer(1, 1, 1, 0x88000000);
	      canvas.drawLine(p1Start.x, p1Start.y, p1Finish.x, p1Finish.y, paint);
	  }
	}
		
	/**
	 * Placemark i uses the drawable marker00 + i, e.g. i = 2 gives marker00 + 2, so resource ids
	 * must run consecutively; all branches place the icon with the same scaled offsets.
	 */
	private void drawPlacemarks(List<Placemark> placemarks, Canvas canvas, MapView view){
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
		      canvas.drawBitmap(bitmap, p1.x - 10*pd2Pix, p1.y - 30*pd2Pix, null);
		      
	      }else if (i == j - 1){//finish
		      // Get the bitmap from the drawable image
		      bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker + i);

		      // Draw the icon on the point
		      canvas.drawBitmap(bitmap, p1.x - 10*pd2Pix, p1.y - 30*pd2Pix, null);
	    	  
	      }else {
		      // Get the bitmap from the drawable image
		      bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker + i);

		      // Draw the icon on the point
		      canvas.drawBitmap(bitmap, p1.x - 10*pd2Pix, p1.y - 30*pd2Pix, null);
	      }
	    }
	}
	
	/**
	 * Places the icon with the same pd2Pix-scaled offsets as the placemarks.
	 */
	private void drawCarPlacemark(Canvas canvas, MapView view){
	     Point p1 = new Point();
	     view.getProjection().toPixels(curPoint, p1);
	     
	     Bitmap bitmap;

	     int iMarker = R.drawable.scamorgm;
	     
	     // Get the bitmap from the drawable image
	     bitmap = BitmapFactory.decodeResource(context.getResources(), iMarker);

	     // Draw the icon on the point
	     canvas.drawBitmap(bitmap, p1.x - 10*pd2Pix, p1.y - 30*pd2Pix, null);
	     
	}
	
	/**
	 * Divides the equator pixel size by cos(latitude) for Mercator stretch: 4 px at the equator
	 * becomes 8 px at latitude 60; the result is truncated to int.
	 */
	public static int metersToRadius(float meters, MapView map, double latitude) {
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
	}	

	private void drawCurPlacemark(Canvas canvas, MapView view) {	
		// Converts microdegrees to degrees, e.g. 51507400 to 51.5074, and sizes the circle for 10
		// m on the ground.
		float radius = MyOverlayMQ.metersToRadius(10, view, curPoint.getLatitudeE6() / 1E6);			
	    Point p = new Point();
	    view.getProjection().toPixels(curPoint, p);
	    
	    Paint paint = new Paint();
	    // Fill and one-pixel outline share one colour; the fill is translucent at alpha 170 and
	    // the outline opaque.
	    paint.setARGB(170, 175, 238, 238);
	    canvas.drawCircle(p.x, p.y, radius, paint);

	    paint = new Paint();
	    paint.setARGB(255, 175, 238, 238);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(1);
	    paint.setAntiAlias(true);
	    canvas.drawCircle(p.x, p.y, radius, paint);
	}
}
