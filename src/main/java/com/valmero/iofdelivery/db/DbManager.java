/*
 * A process-wide singleton wraps the SQLiteDatabase from DBHelper. initializeInstance must run
 * before getInstance returns anything but null. Every data method needs a database already
 * obtained through openDatabase. All methods synchronize on the one instance, so calls from
 * several threads run one at a time.
 */
package com.valmero.iofdelivery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The one way into the Orders table. Opens are counted: the database stays open until the last
 * caller that opened it closes it.
 */
public class DbManager {

	private static DbManager instance;

	private final DBHelper helper;
	private SQLiteDatabase database;
	private int openCounter;

	private DbManager(DBHelper helper) {
		this.helper = helper;
	}

	/**
	 * Each call builds a new instance with a count of zero and replaces any earlier one.
	 */
	public static synchronized void initializeInstance(DBHelper helper, Context context) {
		instance = new DbManager(helper);
	}

	public static synchronized DbManager getInstance() {
		return instance;
	}

	/**
	 * For example, two callers open and the count goes 1 then 2. Only the first call fetches the
	 * database, and the second shares it.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (openCounter == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Each open needs one close. With a count of 2, the first close leaves the database open and
	 * the second closes it.
	 */
	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}

	public synchronized void deleteAllRecords() {
		database.delete(DBHelper.ORD_Tbl_NAME, null, null);
	}

	/**
	 * Adds a row per order_id, replacing the row an order already has.
	 */
	public synchronized void insertOrders(List<ContentValues> orders) {
		// The whole batch runs in one transaction. If any insert throws, endTransaction runs
		// without setTransactionSuccessful, and every insert in the batch is rolled back.
		database.beginTransaction();
		try {
			for (ContentValues values : orders) {
				insertUpdateOrders(values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public synchronized void insertUpdateOrders(ContentValues values) {
		// CONFLICT_REPLACE deletes the row whose unique key clashes and inserts the new one, so a
		// repeated order_id ends up holding the latest values.
		database.insertWithOnConflict(DBHelper.ORD_Tbl_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized Cursor getDetails(String query) {
		// The query text runs as given, with no bound arguments. The caller must close the
		// returned Cursor.
		return database.rawQuery(query, null);
	}
}
