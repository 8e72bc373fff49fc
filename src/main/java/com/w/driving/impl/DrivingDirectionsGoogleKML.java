/*
 * Fetches driving or walking directions between two GeoPoints on a background AsyncTask and turns
 * the service response into a RouteImpl holding route points, per-step placemarks and a total
 * distance/time text. startDrivingTo creates the task, and doInBackground picks the service from
 * the language string: an "MQ_" marker selects MapQuest, and anything else selects the Google
 * Directions JSON service. doInBackground then builds the URL, reads the HTTP body into a string
 * and sends it to the matching JSON parser. On long Google routes the polylines are thinned by
 * bearing and distance. onPostExecute reports the result, or a failure when parsing produced null;
 * separate DOM-based methods parse the same kind of route from a KML document.
 */
package com.w.driving.impl;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.mapquest.android.maps.GeoPoint;
import com.w.driving.DrivingDirections;
import com.w.driving.Placemark;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gets driving directions from the Google or MapQuest directions service.
 * Responses are parsed from JSON.
 */
public class DrivingDirectionsGoogleKML extends DrivingDirections {
	
	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once. The
	 * travel mode goes in as the task parameter and every other option goes in as constructor
	 * state.
	 */
	@Override
	public void startDrivingTo(GeoPoint startPoint, GeoPoint endPoint,
			DrivingDirections.Mode mode, String avoidHighway, String avoidToll, String lan, String routeType, DrivingDirections.IDirectionsListener listener) {
		
		LoadDirectionsTask task = new LoadDirectionsTask(startPoint, endPoint, avoidHighway, avoidToll, lan, routeType);
		// execute runs doInBackground off the UI thread and then onPostExecute on the UI thread,
		// so this method returns before any directions arrive.
		task.execute(mode);
	}

	/**
	 * Loads directions from Google or MapQuest
	 */
	public class LoadDirectionsTask extends AsyncTask<DrivingDirections.Mode, Void, RouteImpl> {

		// Google JSON Format URL
		private final String BASE_URL = System.getProperty("argps.directions.url", "http://maps.googleapis.com/maps/api/directions/json?");

		// Document Elements for KML Parser
		private static final String ELEMENT_PLACEMARK = "Placemark";
		/**
		 * Child element names that parsePlacemark and parseRoute compare against. A Placemark
		 * whose name text is "Route" carries the whole route line instead of one step.
		 */
		private static final String ELEMENT_NAME = "name";
		private static final String ELEMENT_DESC = "description";
		private static final String ELEMENT_POINT = "Point";
		private static final String ELEMENT_HEADING = "heading";
		private static final String ELEMENT_GEOM = "GeometryCollection";
		private static final String ELEMENT_ROUTE = "Route";		
		private static final String ELEMENT_MANEUVER = "maneuver";		
		
		/**
		 * Request options captured at construction. lan is rewritten in doInBackground when it
		 * carries the MQ_ marker, so the task must not be executed twice.
		 */
		private GeoPoint startPoint;
		private GeoPoint endPoint;
		private String avoidHighway;
		private String avoidToll;
		private String lan;
		private String routeType;
		
		/**
		 * Formats the MapQuest total distance with at most one decimal and no forced zeros, e.g.
		 * 12.34 gives "12.3" and 5.0 gives "5".
		 */
		private NumberFormat kmFormatter = new DecimalFormat("######.#");

		
		/**
		 * lan, avoidHighway and avoidToll must be non-null because doInBackground calls indexOf or
		 * equals on them. routeType must also be non-null for MapQuest driving requests.
		 */
		public LoadDirectionsTask(GeoPoint startPoint, GeoPoint endPoint, String avoidHighway, String avoidToll, String lan, String routeType) {
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.avoidHighway = avoidHighway;
			this.avoidToll = avoidToll;
			this.lan= lan;
			this.routeType =routeType;
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected RouteImpl doInBackground(DrivingDirections.Mode... arg0) {

			
			// Builds the request URL, fetches it and parses it. Any exception during the fetch or
			// the parse leaves result null, which onPostExecute turns into
			// onDirectionsNotAvailable.
			StringBuilder urlString = new StringBuilder();
			// 1 selects the Google JSON request and parser, and 2 selects the MapQuest request and
			// parser.
			int maps_api = 1;
			
			// An "MQ_" prefix on the language selects the MapQuest service
			if (this.lan.indexOf("MQ_")!=-1)
			{
				maps_api =2;
				// Every "MQ_" occurrence is stripped so that the remainder can serve as MapQuest's
				// locale, e.g. "MQ_en_US" becomes "en_US".
				this.lan = this.lan.replace("MQ_", "");
			}

			switch (maps_api)
			{

			case 1:			
				urlString.append(BASE_URL);
				urlString.append( "&origin=" ); 
				// E6 integers divided by 1E6 give decimal degrees, e.g. 25033000 becomes 25.033.
				// The fixed language=en matters because parseResponseJson later replaces the
				// English words "hours" and "mins" in the duration text.
				urlString.append(startPoint.getLatitudeE6() / 1E6)
				.append(",")
				.append(startPoint.getLongitudeE6() / 1E6)
				.append("&destination=")
				.append(endPoint.getLatitudeE6() / 1E6)
				.append (",")
				.append(endPoint.getLongitudeE6() / 1E6)		 
				.append("&language=en")	
				.append("&sensor=false");

				// Only walking changes the Google mode. Every other mode leaves the service
				// default, which is driving.
				if (arg0[0] == DrivingDirections.Mode.WALKING) {
					urlString.append("&mode=walking");
				}
				// Both flags are tested first so that one avoid parameter can carry both values
				// joined by an encoded "|" (%7C). Only the exact string "Y" enables an option.
				if (this.avoidHighway.equals("Y") && this.avoidToll.equals("Y")) {
					urlString.append("&avoid=tolls%7Chighways");
				}else if (this.avoidHighway.equals("Y")) {
					urlString.append("&avoid=highways");
				}else if (this.avoidToll.equals("Y")) {
					urlString.append("&avoid=tolls");
				}
				
				break;

			// MapQuest request built from the same endpoints. Its options differ in form from
			// Google's, and its locale comes from lan.
			case 2:
				urlString.append("https://open.mapquestapi.com/directions/v2/route?");
				urlString.append("key=YOUR_MAPQUEST_KEY");
				urlString.append("&from=").append(startPoint.getLatitudeE6() / 1E6);
				urlString.append(",").append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&to=").append(endPoint.getLatitudeE6() / 1E6);
				urlString.append(",").append(endPoint.getLongitudeE6() / 1E6);

				// Walking maps to pedestrian. For driving, routeType "F" chooses fastest and any
				// other value chooses shortest.
				if (arg0[0] == DrivingDirections.Mode.WALKING) {
					urlString.append("&routeType=pedestrian");
				}else{
					if (this.routeType.equals("F")) {
						urlString.append("&routeType=fastest");
					}else{
						urlString.append("&routeType=shortest");
					}
				}

				// MapQuest takes repeated avoids parameters instead of one joined value, so both
				// flags add two of them.
				if (this.avoidHighway.equals("Y") && this.avoidToll.equals("Y")) {
					urlString.append("&avoids=Limited Access");
					urlString.append("&avoids=Toll Road");
				}else if (this.avoidHighway.equals("Y")) {
					urlString.append("&avoids=Limited Access");
				}else if (this.avoidToll.equals("Y")) {
					urlString.append("&avoids=Toll Road");
				}

				// lan has already lost its MQ_ marker here.
				urlString.append("&locale="+this.lan);

				// Kilometre units are why parsePlacemarkJsonMQ multiplies maneuver distances by
				// 1000 and kmFormatter formats the total. The compressed shape is decoded by
				// decodePolyLineAll, and generalize=0 keeps every shape point, which the maneuver
				// indexes refer to.
				urlString.append("&unit=k");
				urlString.append("&shapeFormat=").append("cmp");
				urlString.append("&generalize=").append("0");

				break;
				
			// Builds an OSRM viaroute URL with the two endpoints as consecutive loc
			// latitude,longitude pairs and alternatives turned off.
			case 3:
				urlString.append("http://router.project-osrm.org/viaroute?alt=false");
				urlString.append("&loc=").append(startPoint.getLatitudeE6() / 1E6);
				urlString.append(",").append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&loc=").append(endPoint.getLatitudeE6() / 1E6);
				urlString.append(",").append(endPoint.getLongitudeE6() / 1E6);
				break;
				
			// Builds a gosmore KML request with separate from/to latitude and longitude
			// parameters, vehicle foot or motorcar chosen by mode, and instructions enabled.
			case 4:
				urlString.append("http://www.yournavigation.org/api/1.0/gosmore.php?format=kml");
				urlString.append("&flat=").append(startPoint.getLatitudeE6() / 1E6);
				urlString.append("&flon=").append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&tlat=").append(endPoint.getLatitudeE6() / 1E6);
				urlString.append("&tlon=").append(endPoint.getLongitudeE6() / 1E6);
				if (arg0[0] == DrivingDirections.Mode.WALKING) {
					urlString.append("&v=foot");
				}else{
					urlString.append("&v=motorcar");
				}
				urlString.append("&fast=1");
				urlString.append("&layer=mapnik");
				urlString.append("&lang=en");
				urlString.append("&instructions=1");

			}
			
			RouteImpl result = null;
			try {
				// Plain GET with no request body. The whole response is read before any parsing
				// starts.
				URL url = new URL(urlString.toString());
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.connect();

				// getInputStream throws on HTTP error statuses, and the catch below then leaves
				// result null.
				InputStream inputstream = connection.getInputStream();
				String ss =convertStreamToString(inputstream);
				
				
				// The same maps_api value that chose the URL chooses the parser, so the response
				// format always matches its parser.
				if (maps_api == 1)
				{
					result =parseResponseJson(ss);					
				}
				else
				{
					result =parseResponseJsonMQ(ss);
				}
				
			} catch (Exception e) {
			}
			// Null means the request or the parsing failed somewhere along the way.
			return result;
		}
		
		/**
		 * Joins the lines without separators, which is harmless for JSON because whitespace
		 * between tokens carries no meaning. On a read error it logs and returns whatever text was
		 * read so far, and the stream is closed in every case.
		 */
		private String convertStreamToString(InputStream is) {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sBuf= new StringBuilder();
		 
		    String line = null;
		    try {
		        while ((line = reader.readLine()) != null) {
		        	sBuf.append(line);
		        }
		    } catch (IOException e) {
		    	Log.e(e.getMessage(),"Google parser, stream2string");
		    } finally {
		        try {
		            is.close();
		        } catch (IOException e3) {
		        	Log.e(e3.getMessage(),"Google parser, stream2string");
		        }
		    }
		 
		    return sBuf.toString();
		}
		
		/**
		 * Reads route.shape.shapePoints as the full route line and route.legs[0].maneuvers as the
		 * steps. It removes shape points at maneuver indexes and remaps those indexes so each
		 * placemark sits on a retained point. JSON errors give null, and other exceptions
		 * propagate to doInBackground.
		 */
		private RouteImpl parseResponseJsonMQ(String ss) throws Exception {
			
			JSONObject jObject;
			String ss_pp;
			RouteImpl rre =new RouteImpl();
			
			try {
				jObject = new JSONObject(ss);				
				
				JSONObject routeObject = jObject.getJSONObject("route");
				ss_pp =	routeObject.getJSONObject("shape").getString("shapePoints");	

				// Only the first leg is read, which matches the single from/to request.
				JSONArray arrRoutes = routeObject.getJSONArray("legs").getJSONObject(0).getJSONArray("maneuvers");
				int  m = arrRoutes.length();
					
				    JSONArray arrRoutesIndex =routeObject.getJSONObject("shape").getJSONArray("maneuverIndexes");
				    List<String> names = new ArrayList<String>();
				    List<Placemark> placemarks = new ArrayList<Placemark>();
				    List<GeoPoint> points = decodePolyLineAll(ss_pp);
				    
				    List<GeoPoint> pointsTmp = new ArrayList<GeoPoint>();
				    // mIndex receives each maneuver's position within pointsTmp, the filtered
				    // point list, so it has one slot per maneuver index.
				    int mIndex[]=new int[arrRoutesIndex.length()];
				    int k=1;
				    int d =0;
				    mIndex[0]=arrRoutesIndex.getInt(0);				    				    
				    
				    // Drop the maneuver points from the shape and shift the maneuver indexes accordingly
				    for(int i=0;i<points.size();i++)
				    {
				    	// getInt(k) is evaluated before the bounds test, so fewer than two indexes
				    	// throw JSONException and yield null. Example: indexes [0,3,6,9] over 10
				    	// points drop points 3 and 6, leaving 8 points and mIndex [0,2,4,7]. Each
				    	// middle maneuver then sits on the retained point just before its own
				    	// (original points 2 and 5).
				    	if ( i==arrRoutesIndex.getInt(k) && k<arrRoutesIndex.length()-1)
				    	{
				    		mIndex[k] =arrRoutesIndex.getInt(k) -k;
				    		k++;
				    	}else
				    	{
				    		pointsTmp.add(points.get(i));
				    		d++;
				    	}				    		
				    }				    
				    // After a full pass, k is the last index slot. The last index's point was
				    // kept, so +1 undoes one of the k subtractions: 9-3+1 gives 7, the final
				    // position in the example.
				    mIndex[k]=arrRoutesIndex.getInt(k) -k +1;
				    
					 
				    rre.setGeoPoints(pointsTmp);
				    
				    
			        for ( int i = 0 ; i < m; i++) {
			                
			        		JSONObject jObjectSub=arrRoutes.getJSONObject(i);		        		
			        		// Maneuver i uses mIndex[i], so the maneuvers array must not be longer
			        		// than maneuverIndexes. A null placemark is skipped without shifting
			        		// the later ones.
			        		PlacemarkImpl p = parsePlacemarkJsonMQ(jObjectSub,pointsTmp.get(mIndex[i]),mIndex[i]);
			        		if(p != null) {
			                    placemarks.add(p);
			                }			        	
			        }
			        rre.setPlacemarks(placemarks);
			        
			        
			        // formattedTime is cut to its first five characters, e.g. "01:23:45" becomes
			        // "01:23". The colon is then swapped for a fixed label, and fixed unit labels
			        // are appended. A time shorter than five characters throws
			        // StringIndexOutOfBoundsException, which escapes this catch and makes
			        // doInBackground return null.
			        String s = kmFormatter.format(routeObject.getDouble("distance"))+"\ufffd\ufffd\ufffd\ufffd "+routeObject.getString("formattedTime").substring(0,5)+"\ufffd\ufffd\ufffd\ufffd ";
			        s =s.replace(":", "\ufffdp\ufffd\ufffd");
			        rre.setTotalDistance(s);
			        
			        return rre;
			        
			}catch (JSONException e) {
				// Any missing field in the route JSON abandons the whole route rather than
				// returning a partial one.
				Log.e(e.getMessage(),"Google JSON Parser - ");
		}

		return null;
		}

		/**
		 * Reads routes[0].legs[0] only. Each step becomes a placemark, and its polyline is either
		 * thinned ("std") or appended with the shared join points removed ("small"). A closing
		 * placemark at the last step's end and a total text built from Google's distance and
		 * duration are added last.
		 */
		private RouteImpl parseResponseJson(String ss) throws Exception {

			JSONObject jObject;
			RouteImpl rre =new RouteImpl();
			PlacemarkImpl p;	        
			String decode_mode;

			try {
				jObject = new JSONObject(ss); 
			
	        JSONArray arrRoutes = jObject.getJSONArray("routes");            
	        JSONArray legsJson  = arrRoutes.getJSONObject(0).getJSONArray("legs");
	        JSONObject leg = legsJson.getJSONObject(0);
	        JSONArray arrRoutesSub = leg.getJSONArray("steps");
	        int m = arrRoutesSub.length();
	        // distance.value is in metres. A leg of 150000 m uses the thinning mode, while 100000
	        // m or less keeps every decoded point.
	        if ((Long.parseLong(leg.getJSONObject("distance").getString("value").trim())) > 100000 ) //Routes over 100 km get their points thinned out
	        	decode_mode ="std";
	        else
	        	decode_mode ="small";
	        
	        //Configuration Section		        
	        int max_skip_ang = 3;
	        // Angles are in degrees: a turn of 3 or less, or 357 or more, counts as straight,
	        // because bearings wrap (1° against 359° gives 358). The value 25 is metres for a
	        // short segment, and 1000 caps both a single segment and the accumulated skipped
	        // length.
	        int max_skip_ang_high=360-max_skip_ang;
	        int max_skip_ang_short = 3;
	        int max_skip_ang_high_short=360-max_skip_ang_short;
	        int max_skip_len_short =25;
	        
	        int max_skip_len=1000;
	        // Bearing of the previous step's final segment. It carries across steps so that the
	        // first interior point of the next step can be compared with it.
	        float RBearingSlast=0;
	        
	        // Location.distanceBetween writes the distance in metres to index 0 and the initial
	        // bearing to index 1. (360+b)%360 maps the -180..180 bearing into 0..360, e.g. -90
	        // becomes 270.
	        float[] resultsR = new float[3];
	        float delta_b;
	        
	        // Becomes true on the last step so that decodePolyLine keeps that step's final point,
	        // which no later step repeats.
	        boolean lastP=false;
	        
	        List<GeoPoint> points = new ArrayList<GeoPoint>(); 
		    List<Placemark> placemarks = new ArrayList<Placemark>();
		    List<String> names = new ArrayList<String>();
		    List<GeoPoint> pointsTmp = new ArrayList<GeoPoint>();
		    
	        for ( int i = 0 ; i < m; i++) {
	                
	        		JSONObject jObjectSub=arrRoutesSub.getJSONObject(i);
	        		p = parsePlacemarkJson(jObjectSub);
	                
	        		if(p != null) {
	                    placemarks.add(p);	
	                }
	                	if (decode_mode=="std")
	                	{
		                	if(i==(m-1)) lastP=true;
		                	
		                    // All points are kept here, including the end point shared with the
		                    // next step. The thinning loop handles that point by never adding a
		                    // step's last point.
		                    pointsTmp = decodePolyLineStd(jObjectSub.getJSONObject("polyline").getString("points"));
		                    
		            		List<GeoPoint> points4max_skip_ang = new ArrayList<GeoPoint>(); 
		            		
		                    // The thinning needs a previous and a next segment around each
		                    // interior point. The first point is always kept, and the last point
		                    // only records RBearingSlast.
		                    if (pointsTmp.size() >= 3 )
		                    {
		                    	//多點, 有轉彎, 至少3點
		                    	int skip_len_cnt=0;
		                    	int skip_ang_cnt=0;
		                    	 
		                		// Two counters track what has been skipped since the last kept
		                		// point: the metres skipped and the sum of the straight-ish turn
		                		// angles. Once either exceeds its cap, the next interior point is
		                		// forced in.
		                		for(int mm=0;mm<pointsTmp.size();mm++)
		                		{
		                			if( mm ==0)
		                			{
		                				points4max_skip_ang.add(pointsTmp.get(mm));	
		                				continue;		                				
		                			}
		                			
		                			if ( mm== (pointsTmp.size()-1) )
		                			{
		                				//最後一點											                	
	                					Location.distanceBetween(pointsTmp.get(mm-1).getLatitudeE6() / 1E6, pointsTmp.get(mm-1).getLongitudeE6()/ 1E6,
        								pointsTmp.get(mm).getLatitudeE6() / 1E6, pointsTmp.get(mm).getLongitudeE6()/ 1E6,resultsR );
        								// The step's final point is not added because the next
        								// step's polyline starts with it. The segment bearing is
        								// saved for the comparison at that step's first interior
        								// point.
        								RBearingSlast = (360 + resultsR[1]) % 360;
        								break;
        								
		                			}else
		                			{
		                				
	                					Location.distanceBetween(pointsTmp.get(mm-1).getLatitudeE6() / 1E6, pointsTmp.get(mm-1).getLongitudeE6()/ 1E6,
        								pointsTmp.get(mm).getLatitudeE6() / 1E6, pointsTmp.get(mm).getLongitudeE6()/ 1E6,resultsR );
        								float RDistance1 = resultsR[0];
	                					float RBearing1 = (360 + resultsR[1]) % 360;
	                					
	                					
	                					// A segment of 1000 m or more, or skipped totals above
	                					// 1000 m or 3°, sends the point to the final else, where
	                					// it is kept and both counters reset.
	                					if ( RDistance1 < max_skip_len && skip_len_cnt<=max_skip_len
		                    					&& skip_ang_cnt <=max_skip_ang
		                    					)
		                    			{
		                    									                    		

	    	                    			Location.distanceBetween(pointsTmp.get(mm).getLatitudeE6() / 1E6, pointsTmp.get(mm).getLongitudeE6()/ 1E6,
	            							pointsTmp.get(mm+1).getLatitudeE6() / 1E6, pointsTmp.get(mm+1).getLongitudeE6()/ 1E6,resultsR );
	    	                    			float RDistance2 = resultsR[0];
	    	                    			float RBearing2 = (360 + resultsR[1]) % 360;
	    	                    			// delta_b is the turn at point mm between the incoming
	    	                    			// and outgoing segments, in the range 0..360, and is
	    	                    			// not yet folded for wrap-around.
	    	                    			delta_b=Math.abs(RBearing2-RBearing1);
	    	                    			
	    	                    			// A real turn at mm. It is kept outright when the
	    	                    			// segment after it, or for the first interior point
	    	                    			// the segment before it, is longer than 25 m.
	    	                    			if ( delta_b >max_skip_ang && delta_b<max_skip_ang_high )
			                    			{
			                    				//不略過: 立即加入,繼續計算	
			                    				if ( (	(( RDistance2 > max_skip_len_short) && mm>1 )
				                    					 || ( (RDistance1 > max_skip_len_short) && mm==1 )
				                    					)
				                    					)
				                    				{
			                    					points4max_skip_ang.add(pointsTmp.get(mm));
			                    					
			                    					skip_ang_cnt =0;
			                    					skip_len_cnt=0;
				                    				}else
			                    				{
			                    					// For the first interior point of any step after the
			                    					// first, the turn is measured against the previous
			                    					// step's last bearing. A bend that only continues
			                    					// the previous step's heading can therefore be
			                    					// skipped, while any other real turn is kept.
			                    					float deltaBearing = Math.abs(mm==1&&i>=1 ? RBearing2-RBearingSlast : delta_b); 
			                    					if( deltaBearing >max_skip_ang_short && deltaBearing <max_skip_ang_high_short)
			                    					{//拐角小於閥值, 下一拐角大於閥值,拐角加入,其他跳過
			                    						points4max_skip_ang.add(pointsTmp.get(mm));
			                    						
				                    					skip_ang_cnt =0;
				                    					skip_len_cnt=0;
				                    					
			                    					}else
			                						{
			                    						// 大於閥值: 跳過至下一個點
			                    						// 小於閥值: 與上一個0<A<閥值比較, A>閥值加入,
			                    				
			                    						boolean compara_last_angle=false;
			                    
			                    						// Decides whether the skipped turn point is charged
			                    						// to the counters. It compares the outgoing bearing
			                    						// with the bearing before the step (when mm is 1) or
			                    						// with the segment two points back, and only a
			                    						// near-straight result is charged.
			                    						if ( mm==1 )
					                					{
			                    							if ( i>=1 )
			                    							{
			                    							float deltaBearingShort = Math.abs(RBearing2-RBearingSlast);			                    							
					                    					if( deltaBearingShort <= max_skip_ang_short 
					                    							|| deltaBearingShort >= max_skip_ang_high_short
					                    							)
					                    					{
					                    						compara_last_angle=true;
					                    					}
			                    							}
					                    						
					                    				}else
					                    				{
					                    	
					                    					Location.distanceBetween(pointsTmp.get(mm-2).getLatitudeE6() / 1E6, pointsTmp.get(mm-2).getLongitudeE6()/ 1E6,	
					                    							pointsTmp.get(mm-1).getLatitudeE6() / 1E6, pointsTmp.get(mm-1).getLongitudeE6()/ 1E6,resultsR );
					                    					float RBearing0 = (360 + resultsR[1]) % 360;
						                    					
															float deltaBearingShort = Math.abs(RBearing2-RBearing0);
					                    					if( deltaBearingShort <= max_skip_ang_short 
					                    							|| deltaBearingShort >= max_skip_ang_high_short
					                    							)
					                    					{
					                    						compara_last_angle=true;
					                    					}
				                    						
					                    				}
			                    						
			                    						if (compara_last_angle)
			                    						{
			                    							//前一轉角
			                    							skip_len_cnt+=(int)RDistance1;
			                    							// delta_b exceeds 3 on this path, so 360-delta_b is
			                    							// added. Any total above 3 makes the next interior
			                    							// point fail the cap test and be kept.
			                    							skip_ang_cnt+=(delta_b<=max_skip_ang_short?(int)delta_b:(int)(360-delta_b));
			                    						}
			                    					}
			                    				}
		                    			}
		                    			//a>閥值,b<閥值 : 加入短距離容差
		                    			else
		                    			{
		                    				// Near-straight point, which is skipped. The int casts
		                    				// truncate, so a 0.8° wiggle adds 0 and a 1.5° one
		                    				// adds 1. Long straight runs are therefore mostly
		                    				// bounded by the 1000 m cap.
		                    				skip_len_cnt+=(int)RDistance1;
		                    				if( delta_b <=max_skip_ang )
		                    					skip_ang_cnt+=(int)delta_b;
		                    				else
		                    					skip_ang_cnt+=(int)(360-delta_b);
			                    				
		                    			}		                    				
		                    			
		                    		}//if ( RDistance1 < max_skip_len && skip_len_cnt<=max_skip_len

	                					else 
	                					{
	                						//已跳過< 累計距離
	                						points4max_skip_ang.add(pointsTmp.get(mm));
	                						
	                						// Keeping a point starts a new skip run, so both
	                						// totals restart from zero.
	                						skip_len_cnt=0;
				                    		skip_ang_cnt=0;
	                					}
			                		}//if ( mm== (pointsTmp.size()-1) )
		                			
		                		}//for(int mm=0;mm<pointsTmp.size();mm++)
		                    	
		                    }else
		                    {
		                    	//少於3點
		                    	points4max_skip_ang.add(pointsTmp.get(0));
		        				
		        				// Short step: only its first point is kept, and its single segment
		        				// bearing becomes RBearingSlast. A step that decodes to one point
		        				// throws IndexOutOfBoundsException here.
		        				Location.distanceBetween(pointsTmp.get(0).getLatitudeE6() / 1E6, pointsTmp.get(0).getLongitudeE6()/ 1E6,
		        				pointsTmp.get(1).getLatitudeE6() / 1E6, pointsTmp.get(1).getLongitudeE6()/ 1E6,resultsR );
		        				RBearingSlast = (360 + resultsR[1]) % 360;
		                    }
		                    
		                    // Kept points are appended in step order. Each step's start equals the
		                    // previous step's dropped end, so the line stays continuous.
		                    points.addAll(points4max_skip_ang);
		                    
	                	}else
	                	if (decode_mode=="small")
	                	{
	                    	
	                		if(i==(m-1)) lastP=true;
	                		
	                		// The "small" mode keeps every point but removes each step's
	                		// duplicated end point, except on the last step.
	                		pointsTmp= decodePolyLine(jObjectSub.getJSONObject("polyline").getString("points"),lastP);
		                    
		                    points.addAll(pointsTmp);
                	}
	        }
	        
	        // The thinning loop never adds a step's last point, so the route's true end is taken
	        // from the last step's decoded points, which pointsTmp still holds.
	        if (decode_mode=="std")
        	{
            	//加入最後一點
	        	points.add(pointsTmp.get(pointsTmp.size()-1));
               	
        	}
	        
	        GeoPoint gpp;
	        
	        //最後點
	        p= new PlacemarkImpl();	                        
	        p.setInstructions(" ");	                        
	        p.setDistance(0);	
	        
	        // Closing placemark at the route's end with a blank instruction and zero distance. The
	        // steps' placemarks mark their starts, so without it the destination would have no
	        // marker.
	        int cc1 = (int) (arrRoutesSub.getJSONObject(m-1).getJSONObject("end_location").getDouble("lat")*1000000);
	        // The double*1e6 cast truncates first, then ±5 and integer division round to the
	        // nearest multiple of 10. For example, 25.0330449 gives 25033044, then 25033040, and
	        // -121.5654327 gives -121565432, then -121565430.
	        cc1 = ((cc1>=0)? cc1+5:cc1-5)/10*10;
	        int dd1 = (int) (arrRoutesSub.getJSONObject(m-1).getJSONObject("end_location").getDouble("lng")*1000000);
	        dd1=((dd1>=0)? dd1+5:dd1-5)/10*10;
	        gpp=new GeoPoint(cc1, dd1);
	        p.setLocation(gpp);
	        
	        // Add the placemark to the list
	        placemarks.add(p);
	        
	        // Set the parsed data on the RouteImpl object
	        rre.setGeoPoints(points);
	        // Google's English texts joined by a space, e.g. "12.3 km 25 mins". "hours" and "mins"
	        // are replaced before "hour" and "min" so that no trailing "s" is left behind.
	        String s = leg.getJSONObject("distance").getString("text")+" ";
	        s += leg.getJSONObject("duration").getString("text");
	        s =s.replace("hours", "\ufffdp\ufffd\ufffd");
	        s =s.replace("hour", "\ufffdp\ufffd\ufffd");
	        s =s.replace("mins", "\ufffd\ufffd\ufffd\ufffd");
	        s =s.replace("min", "\ufffd\ufffd\ufffd\ufffd");
	        rre.setTotalDistance(s);
	        rre.setPlacemarks(placemarks);
	      
			return rre;
			} catch (JSONException e1) {
            	// A missing field anywhere discards the whole route. Non-JSON exceptions such as
            	// NumberFormatException propagate to doInBackground instead.
            	Log.e(e1.getMessage(),"Google JSON Parser - ");
			    return null;
			}
		
		}
			
			/**
			 * Decodes an encoded polyline. Each value is read in 5-bit chunks, each character
			 * minus 63, with bit 0x20 meaning more chunks follow. The low bit gives the sign, and
			 * the values are deltas summed into lat and lng. A truncated string throws
			 * StringIndexOutOfBoundsException.
			 */
			private List<GeoPoint> decodePolyLineStd(String poly) {

			    int len = poly.length();
			    int index = 0;
			    List<GeoPoint> decoded = new ArrayList<GeoPoint>();
			    int lat = 0;
			    int lng = 0;

			    while (index < len) {
			        int b;
			        int shift = 0;
			        int result = 0;
			        do {
			            // The chunks are little-endian, so each following chunk lands 5 bits
			            // higher in result.
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        // Zigzag sign decoding: result 4 gives 2, while result 3 gives ~1, which is
			        // -2.
			        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lat += dlat;

			        shift = 0;
			        result = 0;
			        do {
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lng += dlng;

			        // The totals are in 1e-5 degrees, so ×10 yields GeoPoint's E6 units. For
			        // example, 2503300 becomes 25033000, which is 25.033°, and every decoded
			        // coordinate is therefore a multiple of 10.
			        GeoPoint p = new GeoPoint(lat*10, lng*10);
			        decoded.add(p);
			    }

			    
			    return decoded;

			}	        	


			/**
			 * Builds a placemark from one MapQuest maneuver, with its location supplied from the
			 * filtered shape instead of read from JSON. A failure before turnType returns null. A
			 * missing or empty streets array still returns the placemark with streets set to " ".
			 */
			private PlacemarkImpl parsePlacemarkJsonMQ(JSONObject jObjectSub,GeoPoint mpoints,int mIndex) {

				
				PlacemarkImpl p=null;
				boolean maneuver_fail=false;
				
				try {
					p=new PlacemarkImpl();
					
					// Distances arrive in kilometres because the request sets unit=k, so 0.352
					// becomes 352 metres, truncated by the int cast.
					int dd = (int)(1000* jObjectSub.getDouble("distance"));
					String ins = jObjectSub.getString("narrative");		
					
					p.setLocation(mpoints);
					p.setManeuverIndex(mIndex);					
					p.setInstructions(ins);
					p.setDistance(dd);
					int turn_no =jObjectSub.getInt("turnType");
					p.setTurnType(turn_no);
					
					// From here on a JSONException only concerns the optional street name, and the
					// catch uses this flag to keep the placemark.
					maneuver_fail=true;
					String name = jObjectSub.getJSONArray("streets").getString(0);
					p.setStreets(name);
				}catch (JSONException e) {
					if(maneuver_fail==true)
					{
						p.setStreets(" ");
					}else

					p = null;

			}

		return p;

		}

		
			/**
			 * Builds a placemark from one Google step: distance in metres, instruction text with
			 * the markup removed, and start location. A missing maneuver leaves the placemark with
			 * a null maneuver, while any earlier missing field returns null.
			 */
			private PlacemarkImpl parsePlacemarkJson(JSONObject jObjectSub) {
		          PlacemarkImpl p=null;
		          boolean maneuver_fail=false;
		          try {
		                      p=new PlacemarkImpl();
		                      String dd = jObjectSub.getJSONObject("distance").getString("value");
		                      p.setDistance(Integer.parseInt(dd.trim()));		                      
		                      String ins = jObjectSub.getString("html_instructions");
		                      // Only these exact tags are removed. The smaller-text div becomes a
		                      // space so that its text does not run into the main instruction.
		                      ins=  ins
		                    		  .replace("<b>", "")
		  		    	    		  .replace("</b>", "")
		  		    	    		  .replace("<div style=\"font-size:0.9em\">"," ")
		  		    	    		  .replace("</div>", "");
		                               p.setInstructions(ins);
		                               // Rounding puts step starts on the same 10-unit E6 grid
		                               // that decoded polyline points always fall on.
		                               int aa1 = (int) (jObjectSub.getJSONObject("start_location").getDouble("lat")*1000000);
		                               
		                               // Round to the nearest multiple of 10
		                               aa1= (aa1>=0)? aa1+5:aa1-5;
		                               aa1=aa1/10*10;
		                               
		                               int bb1 = (int) (jObjectSub.getJSONObject("start_location").getDouble("lng")*1000000);
		                               bb1= (bb1>=0)? bb1+5:bb1-5;
		                               bb1=bb1/10*10;
		                               GeoPoint  gpp=new GeoPoint(aa1, bb1);		                      
		                               p.setLocation(gpp);
		                              
		                               // Turns, the road names and all earlier fields are set by
		                               // now, so only a missing maneuver can reach the catch with
		                               // this flag true.
		                               maneuver_fail=true;
		                               String maneuver_str = jObjectSub.getString("maneuver");
		                               p.setManeuver(maneuver_str);
		          }catch (JSONException e) {
		                      if(maneuver_fail==true)
		                      {
		                               p.setManeuver(null);
		                      }else
		                      p = null;
		          }
		          return p;
			}
		        	
			/**
			 * Uses the same decoding as decodePolyLineStd and is applied to MapQuest's compressed
			 * shape. The maneuver indexes refer to positions in the list it returns.
			 */
			private List<GeoPoint> decodePolyLineAll(String poly) {

			    int len = poly.length();
			    int index = 0;
			    List<GeoPoint> decoded = new ArrayList<GeoPoint>();
			    int lat = 0;
			    int lng = 0;

			    while (index < len) {
			        int b;
			        int shift = 0;
			        int result = 0;
			        do {
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lat += dlat;

			        shift = 0;
			        result = 0;
			        do {
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lng += dlng;

			        GeoPoint p = new GeoPoint(lat*10, lng*10);
			        decoded.add(p);
			    }

			    
			    return decoded;

			}	        	

			/**
			 * Uses the same decoding as decodePolyLineStd, then drops the final point unless lastP
			 * is set. With lastP false the string must decode to at least one point, or remove(-1)
			 * throws.
			 */
			private List<GeoPoint> decodePolyLine(String poly, boolean lastP) {

			    int len = poly.length();
			    int index = 0;
			    List<GeoPoint> decoded = new ArrayList<GeoPoint>();
			    int lat = 0;
			    int lng = 0;

			    while (index < len) {
			        int b;
			        int shift = 0;
			        int result = 0;
			        do {
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lat += dlat;

			        shift = 0;
			        result = 0;
			        do {
			            b = poly.charAt(index++) - 63;
			            result |= (b & 0x1f) << shift;
			            shift += 5;
			        } while (b >= 0x20);
			        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			        lng += dlng;

			        GeoPoint p = new GeoPoint(lat*10, lng*10);
			        decoded.add(p);
			    }

			    // The last point of a step repeats as the first point of the next one
			    if (!lastP) decoded.remove(decoded.size() - 1);
			    return decoded;

			
		}
		
		/**
		 * KML route parsing: non-Route Placemarks become steps, and the one named "Route" supplies
		 * the line and the total text. When that Route placemark is absent, parseRoute returns
		 * null and setPlacemarks throws NullPointerException.
		 */
		private RouteImpl parseResponse(InputStream inputStream) throws Exception {

			// Get DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects documents that contain a DOCTYPE declaration when the parser supports
				// this feature. Parsers without it continue with default settings.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Feature not supported by this parser
			}

			// Get DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Get Document from the InputStream
			Document document = builder.parse(inputStream);

			// Get all the placemark tags from the kml
			NodeList placemarkList = document.getElementsByTagName(ELEMENT_PLACEMARK);

			// Initialize the placemarks list
			List<Placemark> placemarks = new ArrayList<Placemark>();

			// Loop through all the placemark tags
			for (int i = 0; i < placemarkList.getLength(); i++) {

				// Parse the placemark tag using parsePlacemark() method
				PlacemarkImpl placemark = parsePlacemark(placemarkList.item(i));

				// Null here marks the Route placemark, which parseRoute handles separately.
				if(placemark != null) {

					// Add the placemark to the list
					placemarks.add(placemark);
				}				
			}

			// Parse the route information from placemark tags using parseRoute() method
			RouteImpl route = parseRoute(placemarkList);

			// Set the parsed placemarks in the route
			route.setPlacemarks(placemarks);	

			// Return route
			return route;
		}

		/**
		 * Fills a placemark from name, Point and LookAt children, skipping the description. The
		 * flag set by the name child controls whether later children apply and whether null is
		 * returned.
		 */
		private PlacemarkImpl parsePlacemark(Node placemarkNode) {

			// Create a PlacemarkImpl instance
			PlacemarkImpl placemark = new PlacemarkImpl();

			boolean isRouteElement = false;

			// Get all the child nodes of placemark tag
			NodeList nodeList = placemarkNode.getChildNodes();

			// Loop through the child nodes
			for (int i = 0; i < nodeList.getLength(); i++) {

				// Get node at specified index
				Node node = nodeList.item(i);

				
				// check the name of he node to fill the placemark object
				// Check the node name with ELEMENT_NAME
				if (node.getNodeName().equals(ELEMENT_NAME)) {

					// cache the value of name node
					String name = node.getFirstChild().getNodeValue();

					// In this case this placemarkNode is not to be parsed,
					// it is actually a route
					if(name.equals("Route")) {
						// Children are read in document order, so Point or LookAt children that
						// come before the name are still parsed. The final value of the flag
						// decides the result.
						isRouteElement = true;
					}else {					
						isRouteElement = false;
						placemark.setInstructions(name);
					}
							
				}

				else if(node.getNodeName().equals(ELEMENT_DESC)) {
					// Check the node name with ELEMENT_DESC

					if(isRouteElement == false) {
						// ignore route description
						// cache the value of description node
						@SuppressWarnings("unused")
						String description = node.getFirstChild().getNodeValue();
					}
				}

				else if(node.getNodeName().equals(ELEMENT_POINT)) {
					// Check the node name with ELEMENT_POINT

					// Ignore if it  is Route
					if(isRouteElement == false) {

						// Cache the value of coordinates node
						String coordinates = node.getFirstChild().getFirstChild().getNodeValue();

						// Split the coordinates, to get latitude and longitude
						String[] latlon = coordinates.split(",");

						// Set latitude
						double lat = Double.parseDouble(latlon[1]);

						// Set longitude
						double lon = Double.parseDouble(latlon[0]);

						// Set the values in Placemark object
						placemark.setLocation(new GeoPoint((int)(lat*1E6),(int)(lon*1E6)));
					}
				}
				else if(node.getNodeName().equals("LookAt")) {
					// The heading is the text of LookAt's last child.
					if(isRouteElement == false) {
						String heading = node.getLastChild().getFirstChild().getNodeValue();
						placemark.setHeading(heading);	
					}
				}		
			}		

			// A Route placemark returns null so that the caller does not list the whole route as a
			// step.
			if(isRouteElement) {
				placemark = null;
			}

			return placemark;
		}

		/**
		 * break leaves only the child loop, so the scan continues over later placemarks. If
		 * several are named Route, the last one wins, and with none the result is null.
		 */
		private RouteImpl parseRoute(NodeList placemarkList) {

			RouteImpl route = null;
			for (int i = 0; i < placemarkList.getLength(); i++) {

				Node placemarkNode = placemarkList.item(i);

				// Get all the child nodes of placemark tag
				NodeList nodeList = placemarkNode.getChildNodes();

				// Loop through the child nodes
				for (int j = 0; j < nodeList.getLength(); j++) {

					// Cache the node at specific index
					Node node = nodeList.item(j);

					// Check the name of the node with constant ELEMENT_NAME
					if(node.getNodeName().equals(ELEMENT_NAME)) {

						// Cache the node value of name node
						String name = node.getFirstChild().getNodeValue();

						// Check if the name of the current node is "Route"
						if(name.equals("Route")) {

							// If true, pass the current placemark node to parseRoute() method
							route = parseRoute(placemarkNode);
							// Further children of this placemark are not needed once its route is
							// parsed.
							break;
						}
					}
				}
			}

			return route;
		}
		

		/**
		 * Builds the route from one Route placemark: the description gives the total text and the
		 * GeometryCollection gives the line.
		 */
		private RouteImpl parseRoute(Node placemarkNode) {

			RouteImpl route = new RouteImpl();

			// Get all child nodes
			NodeList nodeList = placemarkNode.getChildNodes();

			// Loop through all the child nodes
			for (int i = 0; i < nodeList.getLength(); i++) {
				// Get node at specific index
				Node node = nodeList.item(i);
				// Check the node name
				if(node.getNodeName().equals(ELEMENT_DESC)) {
					// Node name is description
					// Cache the text from description node
					String descritption = node.getFirstChild().getNodeValue();
					// Keeps the text before the first "<br/>" and drops its first 10 characters. A
					// shorter head throws StringIndexOutOfBoundsException.
					descritption = descritption.split("<br/>")[0].substring(10);
					String s = descritption=descritption.replace("&#160;", " ");
					s =s.replace("about", "");
					s =s.replace("hours", "\ufffdp\ufffd\ufffd");
					s =s.replace("hour", "\ufffdp\ufffd\ufffd");
					s =s.replace("mins", "\ufffd\ufffd\ufffd\ufffd");
					s =s.replace("min", "\ufffd\ufffd\ufffd\ufffd");
				
					route.setTotalDistance(s);
				}
				else if(node.getNodeName().equals(ELEMENT_GEOM)) {

					// Node name is GeometryCollection
					// Cache the text from GeometryCollection node
					String geometryCollection = node.getFirstChild().getFirstChild().getFirstChild().getNodeValue();

					// Split the text to get pairs of values in string format
					String[] coordinate = geometryCollection.split(" ");

					List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

					// Parse the String values and convert them to points
					for (int j = 0; j < coordinate.length; j++) {

						// Tuples must be separated by single spaces with no leading space. An
						// empty token has no index 1 after splitting and throws
						// ArrayIndexOutOfBoundsException.
						String[] latlon = coordinate[j].split(",");

						// Parse latitude
						double lat = Double.parseDouble(latlon[1]);

						// Parse longitude
						double lon = Double.parseDouble(latlon[0]);

						// Create new GeoPoint object
						GeoPoint geoPoint = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));

						geoPoints.add(geoPoint);
					}

					// Set the points in the route
					route.setGeoPoints(geoPoints);
				}
			}
			return route;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(RouteImpl result) {

			// Runs on the UI thread. Null covers a network failure, a parse failure or a missing
			// field.
			if(result == null) {
				onDirectionsNotAvailable();
			}else {
				onDirectionsAvailable(result);
			}			
		}
	}
}
