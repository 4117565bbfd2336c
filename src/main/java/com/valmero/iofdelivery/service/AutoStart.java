/*
 * Starts GpsService for any broadcast it receives, but only while the stored preference says more
 * location updates are needed.
 */
package com.valmero.iofdelivery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmero.iofdelivery.utils.AppPreferences;

public class AutoStart extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(AppPreferences.needMoreUpdate(context))
			context.startService(new Intent(context, GpsService.class));

	}

}
