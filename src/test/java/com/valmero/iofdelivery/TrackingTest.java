/*
 * Tests GpsService, started by hand from the intent the app queued, and the boot broadcast that
 * starts it. Each fix goes to the server, whose reply tells whether any of the member's orders is
 * still dispatched. The app keeps that answer as needMoreUpdate, and once it is false it sends no
 * more fixes and stops the service.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.valmero.iofdelivery.service.GpsService;
import com.valmero.iofdelivery.utils.AppPreferences;
import com.valmero.iofdelivery.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

public class TrackingTest extends Harness {

	private ShadowLocationManager locations;

	/** A fix from the GPS, one request interval (500 s) after the one before. */
	private void fix(double latitude, double longitude) {
		// The clock moves first so the fix comes at least one interval after the last one, and the
		// fix's elapsed-realtime stamp is taken from the moved clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(500));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locations.simulateLocation(location);
		settle();
	}

	@Test
	public void sendsFixesWhileTheServerWantsMore() {
		openHome();
		assertTrue(AppUtils.serviceStarted);
		Intent start = startedServices.get(0);
		assertEquals(GpsService.class.getName(), start.getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// No flags and start id 1; settle then runs what the client posted when it connected.
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class, start).create().startCommand(0, 1);
		settle();

		fix(12.93, 77.62);
		assertEquals(12.93, server.staff.get("501").Latitude, 0);
		assertEquals(77.62, server.staff.get("501").Longitude, 0);
		assertTrue(AppPreferences.needMoreUpdate(app));

		// With no dispatched order left, the reply to the next fix says no more updates are
		// needed.
		for (stub.DeliveryServer.Order order : server.orders.values()) {
			order.Status = "Delivered";
		}
		fix(12.94, 77.63);
		assertEquals(12.94, server.staff.get("501").Latitude, 0);
		assertFalse(AppPreferences.needMoreUpdate(app));

		fix(12.95, 77.64);
		assertEquals(12.94, server.staff.get("501").Latitude, 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertFalse(AppUtils.serviceStarted);
		// Destroying the service clears the flag and takes its request off the GPS provider.
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void bootStartsTrackingOnlyWhileMoreUpdatesAreWanted() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		// needMoreUpdate is unset at first, so the boot broadcast starts nothing.
		assertTrue(startedServices.isEmpty());

		AppPreferences.setNeedMoreUpdate(app, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
		assertEquals(GpsService.class.getName(), startedServices.get(0).getComponent().getClassName());
	}
}
