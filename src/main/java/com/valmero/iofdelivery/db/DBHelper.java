/*
 * Creates and opens a local SQLite database whose single Orders table holds an integer key and a
 * blob per row. openDataBase caches a writable handle in mDb, and close shuts that handle, asks
 * SQLite to free memory, then closes the helper. Any change of schema version drops and recreates
 * the table, which discards stored rows.
 */
package com.valmero.iofdelivery.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	public static final String ORD_Tbl_NAME = "Orders";
	public static final String ORD_id = "order_id";
	public static final String ORD_pid = "order_pid";

	private static final int DATABASE_VERSION = 1;

	private final Context mContext;

	private SQLiteDatabase mDb;

	/**
	 * order_id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert without
	 * it gets the next id automatically.
	 */
	private final String TABLE_ORD_CREATE = "CREATE TABLE " + ORD_Tbl_NAME
			+ " (" + ORD_id + " INTEGER PRIMARY KEY , " + ORD_pid + " BLOB"
			+ ");";

	private final String TABLE_ORD_DROP = "DROP TABLE IF EXISTS "
			+ ORD_Tbl_NAME;

	public DBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Needs to run before mDb is used; the first call creates the file and runs onCreate, and it
	 * throws if the database cannot be opened for writing.
	 */
	public boolean openDataBase() throws SQLException {
		mDb = this.getWritableDatabase();
		return mDb.isOpen();
	}

	public synchronized void close() {

		// mDb is null if openDataBase was never called, so only an opened handle is closed.
		if (mDb != null)
			mDb.close();

		SQLiteDatabase.releaseMemory();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_ORD_CREATE);
		Log.d("IOF", "Table created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(TABLE_ORD_DROP);
		onCreate(db);
	}

}
