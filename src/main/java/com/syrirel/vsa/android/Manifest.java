/*
 * Declares the app's cloud-to-device messaging permission name as a constant.
 */
package com.syrirel.vsa.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.syrirel.vsa.android.permission.C2D_MESSAGE";
	}
}
