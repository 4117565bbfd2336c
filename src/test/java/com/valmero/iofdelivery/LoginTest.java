/*
 * Drives one login against the server's staff list, from a wrong password to the home screen, then
 * switches screens through the navigation drawer. The failed attempt must keep the activity open
 * and store no user id. The good one stores the id and name, finishes the activity and starts
 * MainActivity.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.iofdelivery.fragment.HomeScreen;
import com.valmero.iofdelivery.fragment.SummaryFragment;
import com.valmero.iofdelivery.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends Harness {

	@Test
	public void logsInOpensHomeAndTheDrawerSwitchesScreens() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText("ravi@delivery.example");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		click(login.findViewById(R.id.login));
		// The dialog shows the server's Message for a failed login as it came.
		assertEquals("Invalid email or password", latestMessage());
		assertFalse(login.isFinishing());
		assertEquals("", AppPreferences.getAppUserid(login));

		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		((EditText) login.findViewById(R.id.password)).setText("ravi123");
		click(login.findViewById(R.id.login));
		assertEquals("501", AppPreferences.getAppUserid(login));
		assertEquals("Ravi Kumar (9876543210) ", AppPreferences.getName(login));
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Built from the intent the login started, so MainActivity gets whatever extras login put
		// in it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeScreen);
		ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
		// Drawer position 1 opens the summary and position 0 the home screen; settle lets each
		// fragment transaction commit before the check.
		drawer.performItemClick(null, 1, 1);
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SummaryFragment);
		drawer.performItemClick(null, 0, 0);
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeScreen);
	}
}
