/*
 * Supplies the DrivingDirectionsGM implementation, returning a new DrivingDirectionsGoogleKMLGM on
 * each call.
 */
package com.w.driving;

import com.w.driving.impl.DrivingDirectionsGoogleKMLGM;

public class DrivingDirectionsFactoryGM 
{
	public static DrivingDirectionsGM createDrivingDirections()
	{
		return new DrivingDirectionsGoogleKMLGM();
	}
}
