/*
 * Tests the options screen for one order: updating the customer's location from the GPS, doing it
 * offline, marking an order not delivered with a comment, and confirming a delivery from a
 * ConfirmDeliveryFragment set up by hand. openOptions taps the row whose adapter item has the
 * OrderId and checks that SelectOptionScreen took the container.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.fragment.ConfirmDeliveryFragment;
import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.SelectOptionScreen;

import org.junit.Test;

public class OrderOptionsTest extends Harness {

	private MainActivity main;

	private ListView list() {
		return (ListView) main.findViewById(android.R.id.list);
	}

	private void openOptions(String orderId) {
		main = openHome();
		for (int i = 0; i < list().getCount(); i++) {
			if (((OrderInfo1) list().getItemAtPosition(i)).OrderId.equals(orderId)) {
				// Goes through the list's item click listener as a tap would, with no row view
				// passed.
				list().performItemClick(null, i, i);
			}
		}
		settle();
		assertEquals(SelectOptionScreen.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void updateLocationStoresTheFixForTheCustomer() {
		openOptions("1002");
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The app takes the provider's last known fix, so the provider must be enabled and hold
		// that fix before the button is pressed.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.9352);
		fix.setLongitude(77.6245);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		click(main.findViewById(R.id.update_location));
		assertEquals("Do you want to update location ?", latestMessage());
		// The negative button is the one that goes ahead, as the coordinates saved on the server
		// after it show.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Order 1002 belongs to customer 2002; the server keeps the coordinates as the text it
		// got, so they are compared as strings.
		assertEquals("12.9352", server.customers.get("2002").Latitude);
		assertEquals("77.6245", server.customers.get("2002").Longitude);
		assertEquals("Location updated for Vikram Rao", latestMessage());

		// A later fix replaces the coordinates the order now holds.
		fix.setLatitude(12.9401);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		click(main.findViewById(R.id.update_location));
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("12.9401", server.customers.get("2002").Latitude);

		main.getSupportFragmentManager().popBackStack();
		settle();
		// Back on the home screen, 1002 now has coordinates, so its map icon shows in place of the
		// no-map one.
		assertEquals(View.VISIBLE, row(list(), "1002").findViewById(R.id.imgMap).getVisibility());
		assertEquals(View.GONE, row(list(), "1002").findViewById(R.id.imgNomap).getVisibility());
	}

	@Test
	public void updateLocationOfflineSaysSo() {
		openOptions("1002");
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main.findViewById(R.id.update_location));
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("No internet connection", latestMessage());
		// Still the empty value the data holds, since nothing reached the server.
		assertEquals("", server.customers.get("2002").Latitude);
	}

	@Test
	public void notDeliveredWithACommentMovesTheOrderToRto() {
		openOptions("1001");
		click(main.findViewById(R.id.not_deliver));
		assertEquals("RTO this order ?", latestMessage());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ConfirmDeliveryFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		((EditText) main.findViewById(R.id.comment)).setText("Door locked");
		click(main.findViewById(R.id.confirm));
		assertEquals("NotDelivered", server.orders.get("1001").Status);
		assertEquals("Door locked", server.orders.get("1001").Comment);
		// The server's own Message for the rejection, shown by the app.
		assertEquals("Order 1001 marked not delivered", latestMessage());

		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(HomeScreen.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		click(main.findViewById(R.id.tab3));
		assertNotNull(row(list(), "1001"));
		// The RTO tab now holds 1001 beside 1004, the order that was RTO from the start.
		assertEquals(2, list().getCount());
	}

	@Test
	public void confirmDeliveryWithoutDeliverFalseMarksTheOrderDelivered() {
		main = openHome();
		Bundle args = new Bundle();
		// The first row's order goes in under DAO with no other arguments; its id is read back
		// from this Bundle for the final check.
		args.putSerializable("DAO", (OrderInfo1) list().getItemAtPosition(0));
		ConfirmDeliveryFragment fragment = new ConfirmDeliveryFragment();
		fragment.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
				.addToBackStack("ValidateDelivery").commit();
		settle();
		// With only DAO given, the fragment hides the comment field.
		assertEquals(View.GONE, main.findViewById(R.id.comment).getVisibility());
		click(main.findViewById(R.id.confirm));
		assertEquals("Delivered", server.orders.get(((OrderInfo1) args.getSerializable("DAO")).OrderId).Status);
	}
}
