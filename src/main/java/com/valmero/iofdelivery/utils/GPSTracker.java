/*
 * Only reads cached fixes: it never requests updates, so the position is whatever a provider last
 * recorded, possibly old. canGetLocation reports whether either provider is on. The coordinate
 * getters look up the fix afresh on every call. showSettingsAlert sends the user to the system
 * location settings.
 */
package com.valmero.iofdelivery.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's position from Android's LocationManager: the last fix of the GPS or, failing
 * that, the network provider.
 */
public class GPSTracker {

	private final Context context;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * GPS is tried before network. A disabled provider, or one with no fix, falls through to the
	 * next, and null means neither had a fix.
	 */
	private Location getLocation() {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// getLastKnownLocation needs a location permission and throws SecurityException
				// without one.
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		}
		return null;
	}

	public double getLatitude() {
		Location location = getLocation();
		// With no fix the result is 0, which is also a real coordinate. A true canGetLocation does
		// not rule this out, since an enabled provider can still lack a fix. Each getter does its
		// own lookup, so the two values can come from different fixes.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * Offers the location settings screen, where GPS can be turned on.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("GPS settings");
		dialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
		dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Starting an activity from a context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK, so the context given should be an Activity.
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
