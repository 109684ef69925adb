/*
 * Holds the id of the last-used parking directory in a static field, storing null as an empty
 * string.
 */
package com.lordaren.android.module.parking;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

class LastUsed {

	private static String LAST = "";

	public static String getParking() {
		return LAST;
	}

	public static void setParking(String parking) {
		if (parking != null) {
			LAST = parking;
		} else {
			LAST = "";
		}
	}

	public static void setParking(ParkingDirectoryObject parking) {
		if (parking != null) {
			LAST = parking.getDirectoryId();
		} else {
			LAST = "";
		}
	}

}
