/*
 * Serializable row of per-day delivery totals, with counts and amounts kept as strings and the
 * date reformatted on the way in. setOrderDate parses a server timestamp and stores only a short
 * day-and-month label, so getOrderDate returns that label rather than the value passed in.
 */
package com.valmero.iofdelivery.dao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Delivered implements Serializable {
	
	private String OrderDate;
	private String OrderCount;
	private String OrderAmount;
	private String CollectedAmount;
	/**
	 * Each instance owns its own pair of formatters; SimpleDateFormat is not synchronized, so one
	 * instance should not be set from several threads at once.
	 */
	private SimpleDateFormat serverFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat AppFormate = new SimpleDateFormat("dd MMM", Locale.getDefault());
	
	
	public String getOrderDate() {
		return OrderDate;
	}
	/**
	 * Input shaped like yyyy-MM-dd'T'HH:mm:ss becomes a two-digit day plus the locale's short
	 * month name, and the time part is dropped.
	 */
	public void setOrderDate(String orderDate) {

		String date = "";
		try {
			Date d = serverFormate.parse(orderDate);
			date = AppFormate.format(d);
		} catch (Exception e) {
			
		}
		this.OrderDate = date;
	}
	public String getOrderCount() {
		return OrderCount;
	}
	public void setOrderCount(String orderCount) {
		OrderCount = orderCount;
	}
	public String getOrderAmount() {
		return OrderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		OrderAmount = orderAmount;
	}
	public String getCollectedAmount() {
		return CollectedAmount;
	}
	public void setCollectedAmount(String collectedAmount) {
		CollectedAmount = collectedAmount;
	}
	

	
}
