/*
 * Supplies the single DrivingDirections implementation, a new DrivingDirectionsGoogleKML per call.
 */
package com.w.driving;

import com.w.driving.impl.DrivingDirectionsGoogleKML;

public class DrivingDirectionsFactory 
{
	public static DrivingDirections createDrivingDirections()
	{
		return new DrivingDirectionsGoogleKML();
	}
}
