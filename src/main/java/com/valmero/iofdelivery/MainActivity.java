/*
 * Ties the drawer to this activity's layout, puts the first screen in place only on a fresh start,
 * and starts GpsService while the shared AppUtils.serviceStarted flag is unset. Menu taps go first
 * to the drawer's shared toggle. If the toggle does not take the tap, Up pops the back stack.
 */
package com.valmero.iofdelivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.NavigationDrawerFragment;
import com.valmero.iofdelivery.service.GpsService;
import com.valmero.iofdelivery.utils.AppUtils;

/**
 * Holds the screens in R.id.container beside the navigation drawer, starting with HomeScreen.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))
				.setUp((DrawerLayout) findViewById(R.id.drawer_layout));
		// After a recreation the fragment manager restores the earlier screen itself. Replacing it
		// here would throw away the user's place.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeScreen()).commit();
		}
		// The static flag stops rotations and later MainActivity instances from asking for the
		// service again.
		if (!AppUtils.serviceStarted) {
			AppUtils.serviceStarted = true;
			startService(new Intent(this, GpsService.class));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While the drawer indicator is on, the toggle takes the home tap and opens or closes the
		// drawer.
		if (NavigationDrawerFragment.mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// With the drawer indicator off the screen shows an Up arrow, which goes back one screen.
		if (item.getItemId() == android.R.id.home) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
