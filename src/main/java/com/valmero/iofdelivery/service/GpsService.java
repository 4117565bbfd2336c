/*
 * Background service that sends the device's location to the server through TrackingAsynctask
 * until the server says no more updates are needed. onCreate checks for Google Play services,
 * builds a GoogleApiClient for the fused location API and connects it, and onConnected then starts
 * high-accuracy updates. Each fix in onLocationChanged launches a TrackingAsynctask. That task's
 * callback stores the server's need-more-update flag in AppPreferences, and the flag decides
 * whether later fixes are sent or the service stops itself. onDestroy removes the updates,
 * disconnects the client and clears AppUtils.serviceStarted.
 */
package com.valmero.iofdelivery.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.valmero.iofdelivery.asyncTask.TrackingAsynctask;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;

public class GpsService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, TrackingAsynctask.TrackingTaskListener
{
	
	private LocationRequest locationRequest;
	private GoogleApiClient googleApiClient;
	private boolean isUpdating;
	/**
	 * Update interval in milliseconds for the location request: 500000 ms is 500 seconds, about
	 * eight minutes twenty seconds between requested fixes.
	 */
	private final int INTERVAL = 500000;
	private final String TAG = "IOFService";
	/**
	 * Only ever moves from 0 to 1. While it is 0, the next non-null location is sent without
	 * consulting the preference.
	 */
	private int freshStart = 0;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "onCreate");
		
		Log.w(TAG, "Checking play services");
		
		// Without Play services no client is built, so no location callbacks arrive and the
		// service stays idle until it is stopped.
		if(checkPlayServices())
		{
			Log.d(TAG, "play services found");
			
			// If the googleApiClient is null, then instantiate the googleApiClient object and request to the LocationServices API.
			if(googleApiClient == null)
			{
				Log.d(TAG, "creating api client");
				googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
				Log.d(TAG, "api client created");
				googleApiClient.connect();
				Log.d(TAG, "api client connecting");
				// onConnected is delivered on the main thread after onCreate returns, so
				// locationRequest is already set when startLocationUpdates checks it.
				prepareLocationRequest();
			}
		}
		else
		{
			Log.e(TAG, "This device is not support play services");
		}
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. Any other code returns false, and a
	 * non-recoverable one also shows a toast.
	 */
	private boolean checkPlayServices()
	{
		boolean flag = true;
		
		final int ERROR_CODE = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(ERROR_CODE != ConnectionResult.SUCCESS)
		{
			 if(GooglePlayServicesUtil.isUserRecoverableError(ERROR_CODE))
			 {
				 flag = false;
			 }
			 else
			 {
				 Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
				 flag = false;
			 }
		}
		
		return flag;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;	
	}
	
	@Override
	public void onConnected(Bundle bundle)
	{
		Log.d(TAG, "onConnected to Api client");
		
		// isUpdating keeps a repeated onConnected from registering the listener twice.
		// onConnectionSuspended clears it so the next connection registers again.
		if(!isUpdating)
		{
			startLocationUpdates();
			isUpdating = true;
		}
	}
	
	private void startLocationUpdates()
	{
		if(googleApiClient != null && locationRequest != null && googleApiClient.isConnected())
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
			Log.d(TAG, "starting location updates");
		}
	}
	
	private void stopLocationUpdates()
	{
		if(googleApiClient != null && locationRequest != null && googleApiClient.isConnected())
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			Log.w(TAG, "removing location updates");
			// After this disconnect the client is not reconnected here, so updates only resume if
			// the service is created again through onCreate.
			googleApiClient.disconnect();
			Log.w(TAG, "api client disconected");
		}
	}
	
	private void prepareLocationRequest()
	{
		Log.d(TAG, "Preparing location request");
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(INTERVAL);
		Log.d(TAG, "location request created :: "+INTERVAL+" ms, Accuracy :: LocationRequest.PRIORITY_HIGH_ACCURACY");
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		Log.i(TAG, "onConnectionSuspended");
		
		// Reconnects and rebuilds the request. Because isUpdating is reset below, onConnected
		// requests updates again once the client is back.
		if(googleApiClient != null && !googleApiClient.isConnected())
		{
			googleApiClient.connect();
			prepareLocationRequest();
		}
		
		isUpdating = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// The first fix is always sent; later ones only while more updates are wanted.
		
		if(location!=null && freshStart==0)
		{
			Log.e(TAG, "Requesting once");
			new TrackingAsynctask(this, this).execute(location);
			Log.e(TAG, "Asking request");
			freshStart++;
		}
		else if(freshStart>0 && AppPreferences.needMoreUpdate(this))
		{
			new TrackingAsynctask(this, this).execute(location);
			Log.w(TAG, "Sending Updated location");
		}
		else
		{
			// stopSelf leads to onDestroy, which removes the location updates, so no further fixes
			// arrive.
			stopSelf();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		stopLocationUpdates();
		AppUtils.serviceStarted = false;
		
		Log.e(TAG, "service destroyed");
	}

	@Override
	public void onTaskSuccessful(boolean NeedMoreUpdate)
	{
		// The server's answer is persisted, so both the next onLocationChanged here and AutoStart
		// read it to decide whether tracking continues.
		AppPreferences.setNeedMoreUpdate(this, NeedMoreUpdate);
		
		Log.w(TAG, "onTaskSuccessful :: "+NeedMoreUpdate);
	}

	@Override
	public void onTaskFailed()
	{
		Log.e(TAG, "onTaskFailed");
	}
}
