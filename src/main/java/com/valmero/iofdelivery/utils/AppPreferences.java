/*
 * Static getters and setters over one private preferences file, which every call fetches afresh.
 * Setters write with apply, which updates memory at once and saves to disk in the background. A
 * flag that was never set reads as false.
 */
package com.valmero.iofdelivery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, the day the stored orders belong to and the tracking flag, kept in the
 * app's shared preferences.
 */
public class AppPreferences {

	/**
	 * The file and key names identify data already on the device. Changing one leaves the values
	 * saved under the old name unread.
	 */
	private static final String PREFS = "IOF_PREFS";
	private static final String USER_ID = "userid";
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String LOGGED_OUT = "loggedout";
	private static final String NEED_MORE_UPDATE = "needmoreupdate";
	private static final String DATE = "date";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Reads any key, including the ones behind the named getters, with the same default for a key
	 * that was never stored.
	 */
	public static String getID(Context ctx, String key) {
		return prefs(ctx).getString(key, "");
	}

	public static void setAppuserId(Context ctx, String id) {
		prefs(ctx).edit().putString(USER_ID, id).apply();
	}

	public static String getAppUserid(Context ctx) {
		return prefs(ctx).getString(USER_ID, "");
	}

	public static void setName(Context ctx, String name) {
		prefs(ctx).edit().putString(NAME, name).apply();
	}

	public static String getName(Context ctx) {
		return prefs(ctx).getString(NAME, "");
	}

	public static void setemail(Context ctx, String email) {
		prefs(ctx).edit().putString(EMAIL, email).apply();
	}

	public static void setUserLoggedOut(Context ctx, boolean loggedOut) {
		prefs(ctx).edit().putBoolean(LOGGED_OUT, loggedOut).apply();
	}

	/**
	 * Reads false until setNeedMoreUpdate stores true.
	 */
	public static boolean needMoreUpdate(Context ctx) {
		return prefs(ctx).getBoolean(NEED_MORE_UPDATE, false);
	}

	public static void setNeedMoreUpdate(Context ctx, boolean needMoreUpdate) {
		prefs(ctx).edit().putBoolean(NEED_MORE_UPDATE, needMoreUpdate).apply();
	}

	/**
	 * The day, as "dd MM yyyy", that the stored orders were fetched on; "" until set.
	 */
	public static String getDate(Context ctx) {
		return prefs(ctx).getString(DATE, "");
	}

	/**
	 * Stores the string as given, so callers must pass the "dd MM yyyy" form that getDate
	 * describes.
	 */
	public static void setDate(Context ctx, String date) {
		prefs(ctx).edit().putString(DATE, date).apply();
	}
}
