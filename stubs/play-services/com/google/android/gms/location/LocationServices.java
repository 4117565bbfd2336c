/*
 * Stand-in for Google Play services (not the real library, which takes fused fixes from the Play
 * services app): FusedLocationApi hands on to Android's LocationManager, forwarding the fixes of
 * the device's location provider at the request's interval.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			// The client's connection is never checked, unlike the library, which throws
			// IllegalStateException for a client not yet connected.
			LocationManager manager = locationManager(client);
			String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			android.location.LocationListener forwarder = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			forwarders.put(listener, forwarder);
			manager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener forwarder = forwarders.remove(listener);
			if (forwarder != null) {
				locationManager(client).removeUpdates(forwarder);
			}
		}

		private static LocationManager locationManager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}
	}
}
