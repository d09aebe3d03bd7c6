/*
 * Holds the device-power permission name as a string constant.
 */
package com.velrinex.teacher;

public final class Manifest {
	public static final class permission {
		public static final String DEVICE_POWER="android.permission.DEVICE_POWER";
	}
}
