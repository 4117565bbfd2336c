/*
 * Stand-in for Google Play services (not the real library, which talks to the Play services app
 * on the device): locations come from Android's LocationManager, so the service is always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// The library gives true for SERVICE_MISSING; this never does.
		return false;
	}
}
