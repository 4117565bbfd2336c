/*
 * Relays a sync completion signal. When the received intent carries an "ACTION" extra equal to
 * "DONE", it rebroadcasts it as a "DATA_SYNC" intent with the same extra.
 */
package com.valmero.iofdelivery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SyncReceiver extends BroadcastReceiver
{
	

	private Bundle bundle;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		bundle = intent.getExtras();
		if(bundle!=null)
		{
			if(bundle.getString("ACTION").equals("DONE"))
			{		
				Log.w("DANGER", "Sync complete");
				context.sendBroadcast(new Intent("DATA_SYNC").putExtra("ACTION", "DONE"));		
			}	
		}
	}

}
