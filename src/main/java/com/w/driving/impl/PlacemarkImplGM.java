/*
 * Mutable holder for one route placemark located by a Google Maps GeoPoint, with text
 * instructions, streets, maneuver and heading, plus integer distance, maneuver index and turn
 * type. Each setter stores its argument as given, without checks, and each getter returns the
 * stored value. Whoever builds the object must call the setters before it is read.
 */
package com.w.driving.impl;

import com.google.android.maps.GeoPoint;
import com.w.driving.PlacemarkGM;

public class PlacemarkImplGM implements PlacemarkGM {
	
	/**
	 * Stays null until setLocation runs, and getLocation hands back the same reference it
	 * received.
	 */
	private GeoPoint location;
	private String instructions;
	private String streets;
	private String maneuver;
	/**
	 * Unset int fields read as 0, so 0 here cannot be told apart from a value never set.
	 */
	private int distance;
	private int maneuverIndex;
    private int turnType;
    private String heading;
	
	@Override
	public GeoPoint getLocation() {
		return location;
	}
	
	public void setLocation(GeoPoint location){
		this.location = location;
	}

	@Override
	public String getInstructions() {
		return instructions;
	}
	
	public void setInstructions(String instructions){
		this.instructions = instructions;
	}

	@Override
	public String getStreets() {
	    return streets;
	}
	
	public void setStreets(String streets){
	   this.streets = streets;
	}

	@Override
	public String getManeuver() {
		return maneuver;
	}
	
	public void setManeuver(String maneuver){
		this.maneuver = maneuver;
	}
	

	@Override
	public int getDistance() {
		return distance;
	}
	
	public void setDistance(int distance){
		this.distance = distance;
	}

	@Override
	public int getManeuverIndex() {
		return maneuverIndex;
	}
	
	public void setManeuverIndex(int maneuverIndex){
		this.maneuverIndex = maneuverIndex;
	}
	@Override
    public int getTurnType() {
        return turnType;
    }
    
    public void setTurnType(int turnType){
        this.turnType = turnType;
    }
    /**
     * Null is accepted and later returned by getHeading unchanged.
     */
    public void setHeading(String heading){
        this.heading = heading;
    }
    
    
    @Override
    public String getHeading(){
    	return heading;
    }
    
}
