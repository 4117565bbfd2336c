/*
 * Drives AppUtils.openUtilityDialog1 from the home list against the Harness server. Bad text gives
 * a toast and no fund. A valid amount reaches the server for the order's customer. An unknown
 * customer gets an error message and no fund.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.iofdelivery.dao.OrderInfo1;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CollectAmountTest extends Harness {

	private MainActivity main;

	/**
	 * Opens the dialog from order 1002's row and checks the prefill of 240, that order's
	 * collectable amount, before typing.
	 */
	private void collect(String amount) {
		click(row((ListView) main.findViewById(android.R.id.list), "1002").findViewById(R.id.collectAmount));
		assertEquals("Enter the amount", shadowOf(latestDialog()).getTitle().toString());
		EditText field = (EditText) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(1);
		assertEquals("240.0", field.getText().toString());
		field.setText(amount);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void amountToCollectIsAddedForTheCustomer() {
		main = openHome();
		collect("abc");
		assertEquals("Please enter valid amount", ShadowToast.getTextOfLatestToast());
		// The failed parse must never reach the server.
		assertTrue(server.funds.isEmpty());

		collect("60");
		assertEquals(1, server.funds.size());
		assertEquals("2002", server.funds.get(0).CustomerId);
		assertEquals("501", server.funds.get(0).StaffId);
		// A delta of 0 demands the exact amount.
		assertEquals(60, server.funds.get(0).Amount, 0);
		// Checks the balance the server holds after the 60 is added.
		assertEquals(20, server.customers.get("2002").CashBalance, 0);
		assertEquals("Amount added successfully\nOrder Id :: 1002\nConsumer Name :: Vikram Rao", latestMessage());

		// A customer the server does not know: the amount is refused, not reported as added.
		((OrderInfo1) ((ListView) main.findViewById(android.R.id.list)).getItemAtPosition(0)).MembershipId = "2999";
		collect("60");
		assertEquals("Error please try again...!", latestMessage());
		assertEquals(1, server.funds.size());
	}
}
