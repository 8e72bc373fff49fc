/*
 * Fetches a driving or walking route between two GeoPoints on a background AsyncTask and reports
 * it through the outer class's onDirectionsAvailable or onDirectionsNotAvailable callbacks.
 * startDrivingTo packs the avoid, language and route-type options into a LoadDirectionsTask. Its
 * doInBackground picks one of two services from the language prefix, builds the query URL and
 * reads the whole HTTP body into a string. The body then goes to one of two JSON parsers, which
 * return a RouteImplGM holding polyline points, one placemark per step and a combined
 * distance/duration string. Any exception during the fetch or the parse leaves the route null,
 * which onPostExecute turns into the not-available callback.
 */
package com.w.driving.impl;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.w.driving.DrivingDirectionsGM;
import com.w.driving.PlacemarkGM;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Route results leave through onDirectionsAvailable and onDirectionsNotAvailable, which the inner
 * task calls unqualified from onPostExecute.
 */
public class DrivingDirectionsGoogleKMLGM extends DrivingDirectionsGM {

	@Override
	public void startDrivingTo(GeoPoint startPoint, GeoPoint endPoint, Mode mode, String avoidHighway, String avoidToll, String lan, String routeType, IDirectionsListener listener) {
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once; the travel mode rides along as the execute argument and arrives as params[0].
		new LoadDirectionsTask(startPoint, endPoint, avoidHighway, avoidToll, lan, routeType).execute(mode);
	}
	
	/**
	 * Takes a Mode, reports no progress and yields a RouteImplGM, where a null result means no
	 * route could be built.
	 */
	public class LoadDirectionsTask extends AsyncTask<Mode, Void, RouteImplGM> {
		/**
		 * Formats kilometre values with at most one fractional digit and no grouping, e.g. 12.34
		 * becomes "12.3".
		 */
		private NumberFormat kmFormatter = new DecimalFormat("######.#");
		
		/**
		 * Can be overridden with the system property argps.directions.url; it ends in "?" and
		 * every parameter below starts with "&", so the query begins "?&origin=".
		 */
		private final String BASE_URL = System.getProperty("argps.directions.url", "http://maps.googleapis.com/maps/api/directions/json?");
		
		/**
		 * Tag names matched by the KML parsers parsePlacemark and parseRoute.
		 */
		private static final String ELEMENT_ROUTE = "Route";
		private static final String ELEMENT_DESC = "description";
		private static final String ELEMENT_GEOM = "GeometryCollection";
		private static final String ELEMENT_PLACEMARK = "Placemark";
		private static final String ELEMENT_NAME = "name";
		private static final String ELEMENT_POINT = "Point";
		private static final String ELEMENT_HEADING = "heading";
		private static final String ELEMENT_MANEUVER = "maneuver";

		private GeoPoint startPoint;
		private GeoPoint endPoint;
		/**
		 * Only the exact string "Y" turns an avoidance on, here and in avoidToll.
		 */
		private String  avoidHighway;
		private String  avoidToll;
		/**
		 * Rewritten in doInBackground: the MQ_ prefix is stripped in place, and the remainder
		 * becomes the second service's locale.
		 */
		private String  lan;
		/**
		 * "F" requests the fastest route from the second service; any other value requests the
		 * shortest, and walking ignores it.
		 */
		private String  routeType;
	
		public LoadDirectionsTask(GeoPoint startPoint, GeoPoint endPoint, String avoidHighway, String avoidToll, String lan, String  routeType) {
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.avoidHighway = avoidHighway; 
			this.avoidToll = avoidToll;
			this.lan = lan;
			this.routeType = routeType;
		}
		
		/**
		 * Runs off the UI thread and performs a blocking GET, so execute must be given at least
		 * one Mode or params[0] fails.
		 */
		@Override
		protected RouteImplGM doInBackground(Mode... params) {

			StringBuilder urlString = new StringBuilder();
			// 1 selects the first service's URL and parser, 2 the second's; the response parser is
			// chosen from this same value after the request.
			int dirsysno = 1;
			// An "MQ_" prefix on the language selects the MapQuest service
			if(lan.indexOf("MQ_") == -1){
				dirsysno = 1;
			} else {
				dirsysno = 2;
				lan = lan.replace("MQ_","");
			}
			
			switch (dirsysno) {
			case 1:
				urlString.append(BASE_URL);
				urlString.append("&origin=");
				// E6 integers divided by 1E6 give degrees as a double, e.g. 52520008 becomes
				// 52.520008.
				urlString.append(startPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&destination=");
				urlString.append(endPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(endPoint.getLongitudeE6() / 1E6);
				// The first service always gets English, whatever lan holds.
				urlString.append("&language=en");
	
				urlString.append("&sensor=false");
				
				// Only WALKING adds a mode parameter; any other mode sends none.
				if (params[0] == Mode.WALKING) {
					urlString.append("&mode=walking");
				}
				
				// Both avoidances share one "avoid" parameter, joined with an escaped "|" (%7C), rather than two
				// separate parameters.
				if (avoidHighway.equals("Y") && avoidToll.equals("Y")) {
					urlString.append("&avoid=tolls%7Chighways");
				} else {
					if (avoidHighway.equals("Y")) {
						urlString.append("&avoid=highways");
					}
					if (avoidToll.equals("Y")) {
						urlString.append("&avoid=tolls");
					}
				}

				break;
			case 2:
				// Requests kilometre units, the full shape (generalize 0) and the shape string
				// that decodePolyLineAll later decodes.
				urlString.append("https://open.mapquestapi.com/directions/v2/route?");
				urlString.append("key=");
				urlString.append("YOUR_MAPQUEST_API_KEY");
				
				urlString.append("&from=");
				urlString.append(startPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&to=");
				urlString.append(endPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(endPoint.getLongitudeE6() / 1E6);
				
				if (params[0] == Mode.WALKING) {
					urlString.append("&routeType=pedestrian");
				} else {
					if (routeType.equals("F")) {
						urlString.append("&routeType=fastest");
					} else {
						urlString.append("&routeType=shortest");
					}
				}
				
				// This service takes a repeated avoids parameter, one occurrence per avoided
				// feature, instead of a joined list.
				if (avoidHighway.equals("Y") && avoidToll.equals("Y")) {
					urlString.append("&avoids=Limited Access");
					urlString.append("&avoids=Toll Road");
				} else {
					if (avoidHighway.equals("Y")) {
						urlString.append("&avoids=Limited Access");
					}
					if (avoidToll.equals("Y")) {
						urlString.append("&avoids=Toll Road");
					}
				}

				// After the prefix is stripped, e.g. "MQ_en_US" is sent as "en_US".
				urlString.append("&locale="+lan);
				// Kilometre units are why parseResponseJsonMQ formats the total with kmFormatter
				// and multiplies each maneuver distance by 1000.
				urlString.append("&unit="+"k");
				urlString.append("&shapeFormat=").append("cmp");
				urlString.append("&generalize=").append("0");
				
				break;
			case 3:
				urlString.append("http://router.project-osrm.org/viaroute?alt=false");
				
				urlString.append("&loc=");
				urlString.append(startPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&loc=");
				urlString.append(endPoint.getLatitudeE6() / 1E6);
				urlString.append(",");
				urlString.append(endPoint.getLongitudeE6() / 1E6);
				
				break;
			case 4:
				
				urlString.append("http://www.yournavigation.org/api/1.0/gosmore.php?format=kml");
				urlString.append("&flat=");
				urlString.append(startPoint.getLatitudeE6() / 1E6);
				urlString.append("&flon=");
				urlString.append(startPoint.getLongitudeE6() / 1E6);
				urlString.append("&tlat=");
				urlString.append(endPoint.getLatitudeE6() / 1E6);
				urlString.append("&tlon=");
				urlString.append(endPoint.getLongitudeE6() / 1E6);
				
				if (params[0] == Mode.WALKING) {
					urlString.append("&v=foot");
				} else {
					urlString.append("&v=motorcar");
				}
				 
				urlString.append("&fast=1");
				urlString.append("&layer=mapnik");
				urlString.append("&lang=en");
				urlString.append("&instructions=1");
				
				break;
			}
			
			
			// Stays null when anything in the try block throws, which onPostExecute reports as no
			// directions.
			RouteImplGM route = null;
			
			try {
				URL url = new URL(urlString.toString());
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.setDoInput(true);
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				String jsonData = convertStreamToString(inputStream);
				// Service 1 responses go to the parser for routes/legs/steps JSON; every other
				// value goes to the route/maneuvers parser.
				if(dirsysno == 1)
				route = parseResponseJson(jsonData);
				else
				route = parseResponseJsonMQ(jsonData);
			} catch (Exception e) {
				// no route on any failure
			}
			
			return route;
		}
		
		
		/**
		 * Concatenates lines without separators, which keeps JSON intact since newlines there are
		 * only whitespace; on a read error it logs and returns what was read so far, and the
		 * stream is closed in every case.
		 */
		private String convertStreamToString(InputStream is) {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sBuf = new StringBuilder();
		 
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
		        } catch (IOException e) {
		            Log.e(e.getMessage(),"Google parser, stream2string");
		        }
		    }
		    return sBuf.toString();
		}

		/**
		 * Reads route.shape (shapePoints and maneuverIndexes) and the maneuvers of the first leg,
		 * removes the interior maneuver points from the decoded shape, places one placemark per
		 * maneuver on the reduced point list and builds the total string. A JSONException returns
		 * null; other exceptions propagate and doInBackground also ends with no route.
		 */
		private RouteImplGM parseResponseJsonMQ(
				String jsonPolys) throws Exception {
			JSONObject jso_main, jso_route, jso_routemnvrs,jso_routeshapes,jso_routebbox;
			JSONArray jsa_mnvrs,jsa_mnvridx;
			String enpolyshp = "";
			int i,k;
		    RouteImplGM route = new RouteImplGM();
		    
			try {
				jso_main = new JSONObject(jsonPolys);
				jso_route = jso_main.getJSONObject("route");
				jso_routeshapes = jso_route.getJSONObject("shape");
				enpolyshp = jso_routeshapes.getString("shapePoints");
				jso_routemnvrs = jso_route.getJSONArray("legs").getJSONObject(0);
				jsa_mnvrs = jso_routemnvrs.getJSONArray("maneuvers");
				
				// One placemark is attempted per maneuver, and each one reads mIndex, so the
				// maneuver list must not be longer than maneuverIndexes.
				int totSegments = (jsa_mnvrs.length());
				jso_routeshapes = jso_route.getJSONObject("shape");
				
		  	    jsa_mnvridx = jso_routeshapes.getJSONArray("maneuverIndexes");
		  	    
		  	    List<String> roadnames = new ArrayList<String>();
		  	    List<PlacemarkGM> placemarks = new ArrayList<PlacemarkGM>();
		  	    
		  	    List<GeoPoint> points_all = decodePolyLineAll(enpolyshp);
		        List<GeoPoint> pointsTmp_1 = new ArrayList<GeoPoint>();
		        
				// Drop the points sitting at maneuver indexes and shift the indexes to match the remaining points
				int[] mIndex = new int[jsa_mnvridx.length()];
				// ms walks the maneuver indexes from the second one on; only interior indexes are
				// dropped, because ms stops below the last index.
				int ms=1,mm=0;
				mIndex[0] = jsa_mnvridx.getInt(0);
		  	    // Example: indexes [0,3,7] over 8 points drop point 3, keep 0,1,2,4,5,6,7 and set
		  	    // mIndex to [0,2,6]. The middle placemark then sits on point 2, the kept point
		  	    // before the dropped one, and the last one sits on point 7 itself.
		  	    for ( k = 0; k < points_all.size(); k++) {
		  	    	if(k == jsa_mnvridx.getInt(ms) && ms < (jsa_mnvridx.length() - 1)) {
		  	    		mIndex[ms] = jsa_mnvridx.getInt(ms)-ms;
		  	    		ms++;
		  	    	} else {
		  	    		pointsTmp_1.add(points_all.get(k));
		  	    		mm++;
				   	}
				}
		  	 
				// The last index is shifted by one less than the interior ones, because its own
				// point was kept; in the example 7-2+1 = 6.
				mIndex[ms] = jsa_mnvridx.getInt(ms)-ms+1;
				
				// mIndex positions refer to this reduced list, and each placemark also stores its
				// index as its maneuver index.
				route.setGeoPoints(pointsTmp_1);
		  	    
		        
				for(i =0;i < totSegments ;i++){
					jso_routebbox = jsa_mnvrs.getJSONObject(i);
					
					// Maneuvers without a narrative, distance or turnType come back null and are
					// skipped, so placemarks can be fewer than maneuvers.
					PlacemarkImplGM placemark = parsePlacemarkJsonMQ(jso_routebbox, pointsTmp_1.get(mIndex[i]), mIndex[i]);
					if (placemark != null) {
						placemarks.add(placemark);
					}
				
				}

				
				route.setPlacemarks(placemarks);
				
				// The time is cut to its first five characters, e.g. "01:23:45" becomes "01:23",
				// and every ":" left in the string is then swapped for a fixed label.
				double distance_t = jso_route.getDouble("distance");
				String total_distance = kmFormatter.format(distance_t) + "\ufffd\ufffd\ufffd\ufffd ";
				String total_duration = jso_route.getString("formattedTime").substring(0,5);
				total_distance += total_duration + "\ufffd\ufffd\ufffd\ufffd ";
				total_distance = total_distance.replace(":", "\ufffdp\ufffd\ufffd");
				route.setTotalDistance(total_distance);
			} catch (JSONException e) {
				Log.e(e.getMessage(),"Google JSON Parser - ");
				return null;
			}
			
			return route;
		}
		
		
		/**
		 * Uses only the first route and its first leg. Each step adds a placemark and its polyline
		 * points, thinned for long legs and complete for short ones. A closing placemark at the
		 * leg's end location and a text total are then added. A JSONException returns null; other
		 * exceptions propagate to doInBackground.
		 */
		private RouteImplGM parseResponseJson(String jsonPolys) throws Exception {
			JSONObject jso_main,jso_polyshape,jso_route,jso_legs;
			JSONArray jsa_legs,jsa_routes,jsa_steps;
			String enpolyshp = "";
			String decode_fun = "std";
		    RouteImplGM route = new RouteImplGM();

			try {
				jso_main = new JSONObject(jsonPolys);
				jsa_routes = jso_main.getJSONArray("routes");
				jso_route = jsa_routes.getJSONObject(0);
				jsa_legs = jso_route.getJSONArray("legs");
				jso_legs = jsa_legs.getJSONObject(0);
				jsa_steps = jso_legs.getJSONArray("steps");
				int totSegments = (jsa_steps.length());
				
				// The leg distance value is in metres, so legs over 100 km use thinning: 250000
				// selects "std" and 80000 selects "small".
				long map_point_treshold = Long.parseLong(jso_legs.getJSONObject("distance").getString("value").trim());
				if(map_point_treshold > 100000)
					decode_fun = "std";		//long route: thin out the points
				else
					decode_fun = "small";	//short route: keep every point
				
	        	
				/********************** For std decoding **********************/
				
	        	int RpointThresAngle_LOW = 3;
	        	// Bearings are normalized to [0,360), so a raw difference of 357 or more is a
	        	// near-straight heading across north, e.g. 359 against 1 gives 358.
	        	int RpointThresAngle_HIGH = 360-RpointThresAngle_LOW;
	        	
	        	int RpointThresAngle_LOW_SHORT = 3;
	        	int RpointThresAngle_HIGH_SHORT = 360-RpointThresAngle_LOW_SHORT;
	        	

	        	// Segments of 25 m or less can't by themselves justify keeping a turning point.
	        	// The 1000 m value is both the longest segment that may be dropped and the cap on
	        	// the accumulated dropped length.
	        	int RpointLengthThres_SHORT = 25;
	        	int RpointLengthThres = 2*500;
	        	
	        	
	        	// RbearingSlast carries the bearing of one step's final segment into the next
	        	// step, where the comparison for point j == 1 uses it.
	        	float Rdistance ,Rbearing,RbearingSlast = 0.0f ;
	        	// Location.distanceBetween fills index 0 with the distance in metres and index 1
	        	// with the initial bearing in degrees, from -180 to 180.
	        	float[] resultsR = new float[3] ;
	        	
	        	// Set only on the last step; in "small" mode it tells decodePolyLine to keep that
	        	// step's final point.
	        	boolean lastP = false;
	        	
	        	
	        	/*****************************************************************/
				
	        	List<GeoPoint> points = new ArrayList<GeoPoint>();
	        	List<PlacemarkGM> placemarks = new ArrayList<PlacemarkGM>();
	        	List<GeoPoint> pointsTmp = new ArrayList<GeoPoint>();
	        	List<String> roadnames = new ArrayList<String>();
	        	List<String> maneuvers = new ArrayList<String>();
	        	
				for(int i =0;i < totSegments ;i++){
					JSONObject jso_path = jsa_steps.getJSONObject(i);
					PlacemarkImplGM placemark = parsePlacemarkJson(jso_path);
					if (placemark != null) {
						placemarks.add(placemark);
					}
				
	        		if(decode_fun == "std"){	
	        			if(i == (totSegments-1))
	        				lastP = true;	
	        			jso_polyshape = jso_path.getJSONObject("polyline");
	        			enpolyshp = jso_polyshape.getString("points");
	        			
	        			pointsTmp = decodePolyLineStd(enpolyshp);
				        List<GeoPoint> pointsTmp_1 = new ArrayList<GeoPoint>();
		        		
				        int skip_len_cnt = 0,skip_ang_cnt = 0;
				        
			        		// The first point of each step is always kept, and the last point is
			        		// only used for its bearing, so thinning acts on interior points.
			        		if(pointsTmp.size()>=3) {
			        		for (int j = 0; j < pointsTmp.size(); j++) {
			        			
				        		if(j==0)	{ 
				        			pointsTmp_1.add(pointsTmp.get(j));
				        		}
				        		else {
				        			if(j == (pointsTmp.size()-1)){
				        				// Last point: remember the bearing for the next step
				        				Location.distanceBetween(pointsTmp.get(j-1).getLatitudeE6()/1e6, pointsTmp.get(j-1).getLongitudeE6()/1e6,
				        						pointsTmp.get(j).getLatitudeE6()/1e6, pointsTmp.get(j).getLongitudeE6()/1e6, resultsR);
				
								Rdistance = resultsR[0];
								// Normalizes bearings to [0,360), e.g. (360 + -90) % 360 = 270 and
								// (360 + 45) % 360 = 45.
								RbearingSlast = (360 + resultsR[1]) % 360;
								
				        			}else {
										Location.distanceBetween(pointsTmp.get(j-1).getLatitudeE6()/1e6, pointsTmp.get(j-1).getLongitudeE6()/1e6,
												pointsTmp.get(j).getLatitudeE6()/1e6, pointsTmp.get(j).getLongitudeE6()/1e6, resultsR);
				        				
										Rdistance = resultsR[0];
										Rbearing = (360 + resultsR[1]) % 360;
										
										/* If the distance between two consecutive points is smaller than the threshold */
										if(Rdistance < RpointLengthThres && (skip_len_cnt <= RpointLengthThres)
												&& (skip_ang_cnt <= RpointThresAngle_LOW)){
										
											// j + 1 exists because the last index took the branch
											// above.
											Location.distanceBetween(pointsTmp.get(j).getLatitudeE6()/1e6, pointsTmp.get(j).getLongitudeE6()/1e6,
													pointsTmp.get(j+1).getLatitudeE6()/1e6, pointsTmp.get(j+1).getLongitudeE6()/1e6, resultsR);
											float RdistanceNext = resultsR[0];
											float deflecAng_next = (360 + resultsR[1]) % 360;
											// This is the plain difference, so a turn across north
											// shows as a value near 360, which the HIGH threshold
											// treats as straight.
											float deflecAng_change_next = Math.abs(Rbearing - deflecAng_next);
											
											// Example: bearing 90 followed by 92 changes by 2, so
											// the point is dropped and skip_ang_cnt becomes 2; a
											// second 2-degree change raises it to 4, and the point
											// after that is kept because 4 exceeds 3.
											if((deflecAng_change_next <= RpointThresAngle_LOW) 
													|| (deflecAng_change_next >= RpointThresAngle_HIGH)) {
													skip_len_cnt += (int)Rdistance;
													if(deflecAng_change_next <= RpointThresAngle_LOW){
														skip_ang_cnt += (int)deflecAng_change_next ;
													} else {
														skip_ang_cnt += (int)(360.0f - deflecAng_change_next) ;
													}
											}else {
												// A real turn keeps the point when the next segment
												// is longer than 25 m, or, for the step's first
												// interior point, when the incoming segment is.
												if(((RdistanceNext > RpointLengthThres_SHORT) && j > 1)
														|| ((Rdistance > RpointLengthThres_SHORT) && j == 1)	){
													pointsTmp_1.add(pointsTmp.get(j));
													skip_len_cnt = 0;
													skip_ang_cnt = 0;
													
												} else {
													
													/* First point of a step: compare against the previous step's last bearing */
													float deflecAng_change_chk = deflecAng_change_next;
													if(j == 1 && i >= 1)	{
														deflecAng_change_chk = Math.abs(deflecAng_next - RbearingSlast);
													}
													
													if((deflecAng_change_chk > RpointThresAngle_LOW_SHORT) && 
															(deflecAng_change_chk < RpointThresAngle_HIGH_SHORT)){
														
														pointsTmp_1.add(pointsTmp.get(j));
														skip_len_cnt = 0;
														skip_ang_cnt = 0;
														
													}else {
														boolean checkSkip = false;
														
														// On the first step there is no earlier bearing, so
														// a short first interior point leaves checkSkip
														// false.
														if(j == 1){
															if(i >= 1){
																float deflecAng_change_first = Math.abs(deflecAng_next - RbearingSlast);
																if((deflecAng_change_first <= RpointThresAngle_LOW_SHORT) || 
																		(deflecAng_change_first >= RpointThresAngle_HIGH_SHORT)) {
																	checkSkip = true;

																}
															}
														}else {
	
															// Compares the outgoing bearing with the bearing of
															// the segment before the previous one, to tell a
															// straight run of short segments from a small
															// wiggle.
															Location.distanceBetween(pointsTmp.get(j-2).getLatitudeE6()/1e6, pointsTmp.get(j-2).getLongitudeE6()/1e6,
																	pointsTmp.get(j-1).getLatitudeE6()/1e6, pointsTmp.get(j-1).getLongitudeE6()/1e6, resultsR);
																	
															float deflecAng1 = (360 + resultsR[1]) % 360;
															float deflecAng_change = Math.abs(deflecAng_next - deflecAng1);
	
																			if((deflecAng_change <= RpointThresAngle_LOW_SHORT) || 
																					(deflecAng_change >= RpointThresAngle_HIGH_SHORT)) {
	
																				checkSkip = true;
	
																			}
															}
	
														// The point is never added in this branch; checkSkip
														// only decides whether it counts toward the skip
														// budgets.
														if(checkSkip){
															skip_len_cnt += (int)Rdistance;
															if(deflecAng_change_next <= RpointThresAngle_LOW_SHORT){
																skip_ang_cnt += (int)deflecAng_change_next ;
															} else {
																skip_ang_cnt += (int)(360.0f - deflecAng_change_next) ;
															}
	
														}
													}
												}
											}
										}
										else{
										// Segments of 1000 m or more, or exhausted budgets, always
										// keep the point and reset both budgets.
										pointsTmp_1.add(pointsTmp.get(j));
										skip_len_cnt = 0;
										skip_ang_cnt = 0;
										
										}
				        			}
			        			}
			        		}
			        		}else {
			        				// A step with fewer than three points keeps its first point
			        				// and records the bearing of its first segment as the step's
			        				// last bearing; it needs at least two points.
			        				pointsTmp_1.add(pointsTmp.get(0));
			        				Location.distanceBetween(pointsTmp.get(0).getLatitudeE6()/1e6, pointsTmp.get(0).getLongitudeE6()/1e6,
			        						pointsTmp.get(1).getLatitudeE6()/1e6, pointsTmp.get(1).getLongitudeE6()/1e6, resultsR);
			        				Rdistance = resultsR[0];
			        				RbearingSlast = (360 + resultsR[1]) % 360;
			        		}
			        		// A step's final point is never added here; after the loop only the
			        		// last step's final point is appended.
			        		points.addAll(pointsTmp_1);

	        			} else if(decode_fun == "small") {
	        				if(i == (totSegments-1))
	        					lastP = true;
	        				jso_polyshape = jso_path.getJSONObject("polyline");
	        				enpolyshp = jso_polyshape.getString("points");
		 	            	
					// Decodes every point and drops the final one unless this is the last step.
					pointsTmp = decodePolyLine(enpolyshp,lastP);
					points.addAll(pointsTmp);

	        		}
				}



				if(decode_fun == "std"){
					// After the loop pointsTmp still holds the last step's decoded points, so this
					// adds the end of the route.
					points.add(pointsTmp.get(pointsTmp.size()-1)); 
				}
				
		        // A closing placemark with blank instructions and zero distance marks the
		        // destination, after all step placemarks.
		        PlacemarkImplGM placemark = new PlacemarkImplGM();
				placemark.setInstructions(" ");
				placemark.setDistance(0);

				double tempd = (double)jsa_steps.getJSONObject(totSegments-1).getJSONObject("end_location").getDouble("lat");
				
					// Rounds to the 1e-5 grid of decoded polyline points. For 52.5200078:
					// truncation gives 52520007, +5 gives 52520012, and /10*10 gives 52520010. The
					// sign-matched 5 makes the truncating division round away from zero for
					// negatives too.
					int tempi = (int) (tempd*1e6);
					tempi = tempi + ((tempi >= 0) ? 5 : -5);
					tempi = (tempi/10)*10;
					tempd = (double)jsa_steps.getJSONObject(totSegments-1).getJSONObject("end_location").getDouble("lng");
					int templ_i = (int) (tempd *1e6);
					templ_i = templ_i + ((templ_i >= 0) ? 5 : -5);
					templ_i = (templ_i/10)*10;
					placemark.setLocation(new GeoPoint(tempi,templ_i));
				placemarks.add(placemark);
				route.setGeoPoints(points);
	        		
				// Joins the leg's distance and duration texts with a space, e.g. "12.3 km 25
				// mins".
				String total_distance = jso_legs.getJSONObject("distance").getString("text")+" "+jso_legs.getJSONObject("duration").getString("text");
				
				// "hours" is replaced before "hour" and "mins" before "min"; the other order would
				// leave a stray "s" behind the replacement.
				total_distance = total_distance.replace("hours", "\ufffdp\ufffd\ufffd");
				total_distance = total_distance.replace("hour", "\ufffdp\ufffd\ufffd");
				total_distance = total_distance.replace("mins", "\ufffd\ufffd\ufffd\ufffd");
				total_distance = total_distance.replace("min", "\ufffd\ufffd\ufffd\ufffd");
				route.setTotalDistance(total_distance);
				
				route.setPlacemarks(placemarks);
				
			} catch (JSONException e) {
				Log.e(e.getMessage(),"Google JSON Parser - ");
				return null;
			}
			
			return route;
		}
		
		// Decodes an encoded polyline (1e-5 degrees) into E6 points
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
	                // Each character minus 63 is a 6-bit chunk: the low 5 bits carry data, least
	                // significant first, and 0x20 means another chunk follows.
	                b = poly.charAt(index++) - 63;
	                result |= (b & 0x1f) << shift;
	                shift += 5;
	            } while (b >= 0x20);
	            // The lowest bit marks the sign, e.g. 4 decodes to 2 and 3 decodes to ~1 = -2.
	            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            // Values are deltas from the previous point, so lat and lng accumulate across the
	            // whole string.
	            lat += dlat;
	 
	            shift = 0;
	            result = 0;
	            do {
	                b = poly.charAt(index++) - 63;
	                result |= (b & 0x1f) << shift;
	                shift += 5;
	            } while (b >= 0x20);
	            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lng += dlng;
	 
	            // Decoded units are 1e-5 degrees, and ×10 turns them into E6, e.g. 3850000 becomes
	            // 38500000, which is 38.5 degrees.
	            GeoPoint p = new GeoPoint((int) (((double) lat) * 10),
	                    (int) (((double) lng) * 10));
	            decoded.add(p);
	        }
			return decoded;
		}
		
		/**
		 * Builds a placemark from one maneuver, located at the shape point chosen by the caller.
		 * Distance, narrative and turnType are required, or null is returned; the first street
		 * name is optional.
		 */
		private PlacemarkImplGM parsePlacemarkJsonMQ(JSONObject jsonPolys, GeoPoint mpoints, int mIndex) {
			
			int distance_s;
			
			PlacemarkImplGM placemarkJson = null;
			boolean maneuver_fail = false;
			try {
				placemarkJson = new PlacemarkImplGM();
				// Kilometres become whole metres, e.g. 0.345 becomes 345.
				distance_s = (int) (jsonPolys.getDouble("distance") * 1000);
				String ins = jsonPolys.getString("narrative");
				placemarkJson.setLocation(mpoints);
				placemarkJson.setManeuverIndex(mIndex);
				placemarkJson.setInstructions(ins);
				placemarkJson.setDistance(distance_s);
				
				int turn_no = jsonPolys.getInt("turnType");
				placemarkJson.setTurnType(turn_no);
				
				// The flag separates a failure on the optional street lookup from one on the
				// required fields; an empty streets array also ends up with " ".
				maneuver_fail = true;
				String name = jsonPolys.getJSONArray("streets").getString(0);
				placemarkJson.setStreets(name);
				
				
			} catch (JSONException e) {
				// A missing street name still keeps the placemark
				if(maneuver_fail)
					placemarkJson.setStreets(" ");
				else
					placemarkJson = null;
			}
			return placemarkJson;
		}
		
		/**
		 * Builds a placemark from one step, with distance in metres, flattened instructions and a
		 * rounded start location. Failure on those returns null, while a missing maneuver keeps
		 * the placemark with a null maneuver. A non-numeric distance value throws
		 * NumberFormatException, which this catch does not handle.
		 */
		private PlacemarkImplGM parsePlacemarkJson(JSONObject jsonPolys) {
			
			String maneuver_str;
			PlacemarkImplGM placemarkJson = null;
			boolean maneuver_fail = false;
			try {
				placemarkJson = new PlacemarkImplGM();
				placemarkJson.setDistance(Integer.parseInt(jsonPolys.getJSONObject("distance").getString("value").trim()));
				
				String ins = jsonPolys.getString("html_instructions");
				// Only these exact bold and div tags are removed; any other markup stays in the
				// text.
				ins = ins.replace("<b>", "");
				ins = ins.replace("</b>", "");
				ins = ins.replace("<div style=\"font-size:0.9em\">", " ");
				ins = ins.replace("</div>", "");
				
				placemarkJson.setInstructions(ins);
				
				// Round the start location to the 1e-5 grid of the decoded polyline
				double templ = 0;
				templ = (double)jsonPolys.getJSONObject("start_location").getDouble("lat");
					int tempi = (int) (templ*1e6);
					tempi = tempi + ((tempi >= 0) ? 5 : -5);
					tempi = (tempi/10)*10;
					templ = (double)jsonPolys.getJSONObject("start_location").getDouble("lng");
					int templ_i = (int) (templ *1e6);
					templ_i = templ_i + ((templ_i >= 0) ? 5 : -5);
					templ_i = (templ_i/10)*10;
					placemarkJson.setLocation(new GeoPoint(tempi,templ_i));

				// Everything required has been set by this point, so any later JSONException keeps
				// the placemark.
				maneuver_fail = true;
				maneuver_str = jsonPolys.getString("maneuver");
				
				placemarkJson.setManeuver(maneuver_str);
				
			} catch (JSONException e) {
				// A missing maneuver still keeps the placemark
				if(maneuver_fail)
					placemarkJson.setManeuver(null);
				else
					placemarkJson = null;
			}
			return placemarkJson;
		}
		
		/**
		 * Same decoding as decodePolyLineStd, with every point kept; it decodes the second
		 * service's full shape, whose indexes must match maneuverIndexes.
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
	            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lat += dlat;
	 
	            shift = 0;
	            result = 0;
	            do {
	                b = poly.charAt(index++) - 63;
	                result |= (b & 0x1f) << shift;
	                shift += 5;
	            } while (b >= 0x20);
	            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lng += dlng;
	 
	            GeoPoint p = new GeoPoint((int) (((double) lat) * 10),
	                    (int) (((double) lng) * 10));
	            decoded.add(p);
	        }
	        
			return decoded;
		}
		
		/**
		 * Same decoding as decodePolyLineStd, but drops each non-final step's last point, so the
		 * steps joined in "small" mode don't repeat it.
		 */
		private List<GeoPoint> decodePolyLine(String poly,boolean lastP) {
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
	            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lat += dlat;
	 
	            shift = 0;
	            result = 0;
	            do {
	                b = poly.charAt(index++) - 63;
	                result |= (b & 0x1f) << shift;
	                shift += 5;
	            } while (b >= 0x20);
	            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	            lng += dlng;
	 
	            GeoPoint p = new GeoPoint((int) (((double) lat) * 10),
	                    (int) (((double) lng) * 10));
	            decoded.add(p);
	        }
	        
			// The last point is kept only for the last step
			if(lastP == false){
				decoded.remove(decoded.size()-1);
			}
		
			return decoded;
		}
	
		/**
		 * Parses a KML document. Every Placemark except the one named Route becomes a placemark,
		 * and the Route placemark supplies the geometry and the total text.
		 */
		private RouteImplGM parseResponse(InputStream inputStream) throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			
			NodeList placemarksNodeList = document.getElementsByTagName(ELEMENT_PLACEMARK);
			List<PlacemarkGM> placemarks = new ArrayList<PlacemarkGM>();
			for (int i = 0; i < placemarksNodeList.getLength(); i++) {
				PlacemarkImplGM placemark = parsePlacemark(placemarksNodeList.item(i));
				if (placemark != null) {
					placemarks.add(placemark);
				}
			}
			
			// Placemarks are scanned twice, once for step placemarks and once for the Route
			// geometry.
			RouteImplGM route = parseRoute(placemarksNodeList);
			route.setPlacemarks(placemarks);
			
			return route;
		}

		/**
		 * Children are read in document order, so the name must come before description, Point and
		 * LookAt for the Route check to skip them. A Route placemark returns null, which
		 * parseResponse filters out.
		 */
		private PlacemarkImplGM parsePlacemark(Node placemarkNode) {
			PlacemarkImplGM placemark = new PlacemarkImplGM();
			NodeList childNodes = placemarkNode.getChildNodes();
			
			boolean routePlacemark = false;
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				if (node.getNodeName().equals(ELEMENT_NAME)) {
					String value = node.getFirstChild().getNodeValue();
					if (value.equals(ELEMENT_ROUTE)) {
						routePlacemark = true;
					} else {
						routePlacemark = false;
						placemark.setInstructions(value);
					}
				} else if (node.getNodeName().equals(ELEMENT_DESC)) {
					if (!routePlacemark) {
						node.getFirstChild().getNodeValue();
					}
				} else if (node.getNodeName().equals(ELEMENT_POINT)) {
					if (!routePlacemark) {
						String value = node.getFirstChild().getFirstChild().getNodeValue();
						// KML coordinates are "lon,lat[,alt]", so the order is swapped:
						// "13.4,52.5,0" becomes GeoPoint(52500000, 13400000).
						String[] points = value.split(",");
						placemark.setLocation(new GeoPoint(
								(int) (Double.parseDouble(points[1]) * 1E6),
								(int) (Double.parseDouble(points[0]) * 1E6)));
					}
				} else if (node.getNodeName().equals("LookAt")) {
					if (!routePlacemark) {
						// The heading is taken from the text of LookAt's last child element.
						String value = node.getLastChild().getFirstChild().getNodeValue();
						placemark.setHeading(value);
					}
				}
			}

			if (routePlacemark) {
				return null;
			}
			
			return placemark;
		}

		private RouteImplGM parseRoute(NodeList placemarksNodeList) {
			RouteImplGM route = null;
			// The break only leaves the inner loop, so with several Route placemarks the last one
			// wins; with none, null is returned.
			for (int i = 0; i < placemarksNodeList.getLength(); i++) {
				Node routePlacemarkNode = placemarksNodeList.item(i);
				NodeList childNodes = routePlacemarkNode.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node node = childNodes.item(j);
					if (node.getNodeName().equals(ELEMENT_NAME) && node.getFirstChild().getNodeValue().equals(ELEMENT_ROUTE)) {
						route = parseRoute(routePlacemarkNode);
						break;
					}
				}
			}
			return route;
		}
		
		private RouteImplGM parseRoute(Node placemarkNode) {
			RouteImplGM route = new RouteImplGM();
			
			NodeList childNodes = placemarkNode.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				if (node.getNodeName().equals(ELEMENT_DESC)) {
					String desc = node.getFirstChild().getNodeValue();
					
					// Only the part before the first "<br/>" is used, and its first 10 characters
					// are cut off before the cleanup replacements.
					String[] descs = desc.split("<br/>");
					
					
					desc = descs[0].substring(10);
					desc = desc.replace("&#160;", " ");
					desc = desc.replace("about", "");
					desc = desc.replace("hours", "\ufffdp\ufffd\ufffd");
					desc = desc.replace("hour", "\ufffdp\ufffd\ufffd");
					desc = desc.replace("mins", "\ufffd\ufffd\ufffd\ufffd");
					desc = desc.replace("min", "\ufffd\ufffd\ufffd\ufffd");
					route.setTotalDistance(desc);
				} else if (node.getNodeName().equals(ELEMENT_GEOM)) {
					// The coordinate text sits three levels below GeometryCollection and holds
					// space-separated "lon,lat" pairs, swapped into lat/lon E6 like the Point
					// above.
					Node firstChild = node.getFirstChild().getFirstChild().getFirstChild();
					String value = firstChild.getNodeValue();
					String[] points = value.split(" ");
					List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
					for (int j = 0; j < points.length; j++) {
						String[] coordinates = points[j].split(",");
						GeoPoint geoPoint = new GeoPoint(
								(int) (Double.parseDouble(coordinates[1]) * 1E6),
								(int) (Double.parseDouble(coordinates[0]) * 1E6));
						geoPoints.add(geoPoint);
					}
					route.setGeoPoints(geoPoints);
				}
			}
			
			return route;
		}
		
		/**
		 * Runs on the UI thread, so the callbacks can touch views; a null route from either the
		 * fetch or the parse becomes onDirectionsNotAvailable.
		 */
		@Override
		protected void onPostExecute(RouteImplGM route) {
			if (route == null) {
				onDirectionsNotAvailable();
			} else {
				onDirectionsAvailable(route);
			}
		}
		
	}

}
