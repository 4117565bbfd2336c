/*
 * Stand-in for Google Play services (not the real library): the fused location listener.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
