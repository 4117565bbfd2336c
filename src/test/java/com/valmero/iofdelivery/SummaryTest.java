/*
 * Checks the account summary opened through drawer position 1: the date on top, the per-day rows
 * for delivered and assigned orders, and the totals. It also checks the error messages for an
 * unknown user and for no network. Days are formatted with the default locale, as the screen's
 * are.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.iofdelivery.utils.AppPreferences;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SummaryTest extends Harness {

	private MainActivity main;

	private void openSummary() {
		((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
		settle();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Each row of the container as "date (₹ amount) = count". */
	private String rows(int container) {
		LinearLayout layout = (LinearLayout) main.findViewById(container);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View row = layout.getChildAt(i);
			// date_text holds the day together with the bracketed amount; order_count holds only
			// the count.
			rows.append(text(row, R.id.date_text)).append(" = ").append(text(row, R.id.order_count)).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void showsDeliveredAndAssignedOrdersPerDate() {
		main = openHome();
		openSummary();
		SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		String today = day.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = day.format(c.getTime());

		assertEquals(today, text(main.getWindow().getDecorView(), R.id.date_top));
		// Rows run oldest first. The bracketed sums are money collected, which is why a day's
		// delivered and assigned rows match: 95 + 150 = 245 in both totals, while the counts
		// differ, 2 of 5.
		assertEquals(yesterday + " (\u20B9 95) = 1\n" + today + " (\u20B9 150) = 1\n", rows(R.id.layout_delivered));
		assertEquals(yesterday + " (\u20B9 95) = 2\n" + today + " (\u20B9 150) = 3\n", rows(R.id.layout_assigned));
		assertEquals("(\u20B9 245) 2", text(main.getWindow().getDecorView(), R.id.order_delivered_count));
		assertEquals("(\u20B9 245) 5", text(main.getWindow().getDecorView(), R.id.order_assigned_count));
		assertEquals(View.GONE, main.findViewById(R.id.no_record_layout).getVisibility());
	}

	@Test
	public void aFailingReplyOrNoConnectionSaysSo() {
		main = openHome();
		// The server knows no user 999 and answers with a failing status, so the no-record view
		// and the retry message show.
		AppPreferences.setAppuserId(main, "999");
		openSummary();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_record_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.itemLayout).getVisibility());
		assertEquals("Please try again..!", latestMessage());

		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openSummary();
		assertEquals("No internet connection..!", latestMessage());
	}
}
