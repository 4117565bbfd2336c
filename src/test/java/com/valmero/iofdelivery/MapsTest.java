/*
 * Checks the map screens: a row's map icon opens one customer's point, and the options menu's Map
 * action opens a route through the orders. Both open in a fragment whose root view is a WebView,
 * compared by its last loaded URL. chooseMapAction picks the item by its title and calls
 * onMenuItemSelected as a tap on the action bar does.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.MapLocationFragment;
import com.valmero.iofdelivery.fragment.RouteMapFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MapsTest extends Harness {

	private MainActivity main;

	private ListView list() {
		return (ListView) main.findViewById(android.R.id.list);
	}

	private void chooseMapAction() {
		Menu menu = shadowOf(main).getOptionsMenu();
		MenuItem map = null;
		for (int i = 0; i < menu.size(); i++) {
			// Matched by title, so if no item is titled Map, map stays null.
			if (menu.getItem(i).getTitle().equals("Map")) {
				map = menu.getItem(i);
			}
		}
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, map);
		settle();
	}

	private String loadedUrl() {
		return shadowOf((WebView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView())
				.getLastLoadedUrl();
	}

	@Test
	public void mapIconShowsTheCustomersLocationAndNoMapIconSaysSo() {
		main = openHome();
		click(row(list(), "1002").findViewById(R.id.imgNomap));
		// The customer of 1002 has no coordinates in the data, so its row carries the no-map icon,
		// which only shows a toast.
		assertEquals("Map Not Available", ShadowToast.getTextOfLatestToast());

		click(row(list(), "1001").findViewById(R.id.imgMap));
		assertEquals(MapLocationFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		assertEquals("https://maps.google.com/maps?q=12.9719,77.6412", loadedUrl());
	}

	@Test
	public void mapActionRoutesThroughTheOrdersWithCoordinatesOrSaysOffline() {
		main = openHome();
		chooseMapAction();
		assertEquals(RouteMapFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// Newest first: 1002 (none), 1001, 1003, 1004 (none), 1005.
		assertEquals("https://www.google.com/maps/dir/12.9719,77.6412/12.9756,77.6097/12.9756,77.6097", loadedUrl());

		// The Up arrow, shown with the drawer indicator off, goes back to the home screen.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		settle();
		assertEquals(HomeScreen.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// With no active network, the Map action answers with a toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		chooseMapAction();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
	}
}
