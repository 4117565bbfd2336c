/*
 * Checks the home screen against the server's data: the status tabs, the counters, a refresh after
 * a change on the server, and the rows kept when the server is gone. assertRows checks the row
 * count and that each id has a row, but not the order of the rows.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.iofdelivery.fragment.HomeFragment;
import com.valmero.iofdelivery.fragment.HomeScreen;

import org.junit.Test;

public class HomeScreenTest extends Harness {

	private MainActivity main;

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) main.findViewById(android.R.id.list);
	}

	private void assertRows(String... orderIds) {
		assertEquals(orderIds.length, list().getAdapter().getCount());
		for (String id : orderIds) {
			assertNotNull("row of order " + id, row(list(), id));
		}
	}

	@Test
	public void showsTheDaysOrdersByStatusRefreshesAndDials() {
		main = openHome();
		// The counters cover the whole day: 2 delivered, 1 RTO and 2 pending add up to the 5
		// assigned, while tab one lists only the two pending orders.
		assertRows("1001", "1002");
		assertEquals("5 Assigned", text(R.id.txtTotal));
		assertEquals("2 Delivered", text(R.id.txtDeliverd));
		assertEquals("1 RTO", text(R.id.rto));
		assertEquals("2 Pending", text(R.id.pending));
		assertEquals("Total Amount Collected  \u20B9 245", text(R.id.collectedAmt));
		assertEquals("Ravi Kumar \n+91-9876543210", text(R.id.txtName));

		click(main.findViewById(R.id.tab2));
		assertRows("1003", "1005");
		click(main.findViewById(R.id.tab3));
		assertRows("1004");

		// This changes the order on the server only. The app sees it after onRefresh fetches
		// again, so 1002 moves to the RTO tab and pending drops to 1.
		server.orders.get("1002").Status = "NotDelivered";
		((HomeScreen) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
		settle();
		assertRows("1004", "1002");
		assertEquals("1 Pending", text(R.id.pending));

		click(main.findViewById(R.id.tab1));
		row(list(), "1001").findViewById(R.id.imgCall).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9812345670", dial.getDataString());
	}

	@Test
	public void withTheServerGoneShowsTheOrdersStoredToday() {
		openHome();
		server.stop();
		server = null;
		syncRuns = 0;
		main = openHome();
		// syncRuns was zeroed, so this counts only the second openHome's one sync; the rows come
		// from the database that the first openHome filled.
		assertEquals(1, syncRuns);
		assertRows("1001", "1002");
		assertEquals("5 Assigned", text(R.id.txtTotal));
	}

	@Test
	public void theOlderHomeFragmentListsEveryOrder() {
		main = openHome();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
		settle();
		assertEquals(5, list().getAdapter().getCount());
		// HomeFragment shows all five orders in one list, and its delivered count is 3 where
		// HomeScreen shows 2 delivered and 1 RTO.
		assertEquals("5 Total Orders", text(R.id.txtTotal));
		assertEquals("3 Delivered", text(R.id.txtDeliverd));
	}
}
