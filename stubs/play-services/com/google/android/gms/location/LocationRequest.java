/*
 * Stand-in for Google Play services (not the real library): a request for fixes at an interval.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * 0 by default, unlike the library's balanced power accuracy.
	 */
	private int priority;
	private long interval;

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
