/*
 * Checks DbManager and SyncService against the Orders table. Rows are replaced per order_id, and
 * the open count closes the database only at the last close. A sync keeps earlier rows when the
 * stored day is today and clears them when it is an earlier day.
 */
package com.valmero.iofdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valmero.iofdelivery.dao.OrderInfo1;
import com.valmero.iofdelivery.db.DbManager;
import com.valmero.iofdelivery.service.SyncService;
import com.valmero.iofdelivery.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class DbManagerTest extends Harness {

	/**
	 * A minimal row: the id column and a byte payload, enough to see which write won.
	 */
	private static ContentValues row(int orderId, String payload) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("order_pid", payload.getBytes());
		return values;
	}

	/**
	 * Reads column 0 as the id and column 1 as the blob, so it depends on that column order in
	 * Orders.
	 */
	private static String rows() {
		StringBuilder rows = new StringBuilder();
		Cursor c = DbManager.getInstance().getDetails("Select * from Orders order by order_id");
		while (c.moveToNext()) {
			rows.append(c.getInt(0)).append('=').append(new String(c.getBlob(1))).append(' ');
		}
		c.close();
		return rows.toString().trim();
	}

	private static String ids() {
		StringBuilder ids = new StringBuilder();
		Cursor c = DbManager.getInstance().getDetails("Select order_id from Orders order by order_id");
		while (c.moveToNext()) {
			ids.append(c.getInt(0)).append(' ');
		}
		c.close();
		return ids.toString().trim();
	}

	@Test
	public void replacesTheRowOfAnOrderAndClosesOnTheLastClose() {
		DbManager db = DbManager.getInstance();
		SQLiteDatabase database = db.openDatabase();
		// Order 1 appears twice in one batch, and the later "c" replaces "a" inside the
		// transaction.
		db.insertOrders(Arrays.asList(row(1, "a"), row(2, "b"), row(1, "c")));
		// A single write outside a batch replaces too: 2 goes from b to d, and 3 is new.
		db.insertUpdateOrders(row(2, "d"));
		db.insertUpdateOrders(row(3, "e"));
		assertEquals("1=c 2=d 3=e", rows());

		// The count goes from 1 to 2 and back to 1, so the database is still open and rows() can
		// read it.
		db.openDatabase();
		db.closeDatabase();
		assertEquals("1=c 2=d 3=e", rows());
		db.closeDatabase();
		// database is the handle from the first open, and the last close shuts it.
		assertFalse(database.isOpen());
	}

	/**
	 * Seeds row 99 as an older entry, sets the stored day, and runs SyncService on orders that
	 * hold only an id. It leaves one open for the caller, who reads and later closes.
	 */
	private static void sync(String storedOn, String... orderIds) {
		Context ctx = RuntimeEnvironment.getApplication();
		DbManager.getInstance().openDatabase();
		DbManager.getInstance().insertUpdateOrders(row(99, "old"));
		DbManager.getInstance().closeDatabase();
		AppPreferences.setDate(ctx, storedOn);
		ArrayList<OrderInfo1> list = new ArrayList<>();
		for (String id : orderIds) {
			OrderInfo1 order = new OrderInfo1();
			order.OrderId = id;
			list.add(order);
		}
		// handleIntent runs the service's work on this thread, so the sync has finished when it
		// returns.
		Robolectric.buildIntentService(SyncService.class, new Intent().putExtra("DAO", list)).create().handleIntent();
		DbManager.getInstance().openDatabase();
	}

	@Test
	public void syncKeepsTodaysOrdersAndDropsThoseOfAnEarlierDay() {
		// The same day pattern that AppPreferences stores.
		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy");
		Calendar day = Calendar.getInstance();
		String today = format.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = format.format(day.getTime());

		sync(today, "1001");
		// Same day: row 99 survives beside the new order.
		assertEquals("99 1001", ids());

		// Balances the open left by the first sync, bringing the count back to 0.
		DbManager.getInstance().closeDatabase();
		sync(yesterday, "1002");
		// Earlier day: row 99 is gone, only 1002 remains, and the stored day moves on to today.
		assertEquals("1002", ids());
		assertEquals(today, AppPreferences.getDate(RuntimeEnvironment.getApplication()));
	}
}
