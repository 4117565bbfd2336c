package com.valmero.iofdelivery.dao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serializable summary of assigned orders for one day, with all figures held as strings. Only the
 * date setter does any work: it parses the server timestamp and keeps a short display label, so
 * what getOrderDate returns differs from what was passed in.
 */
public class OrderAssigned implements Serializable{

	private String OrderDate;
	private String OrderCount;
	private String OrderAmount;
	private String CollectedAmount;
	/**
	 * These formatters are per instance and are serialized along with the object; SimpleDateFormat
	 * holds mutable parse state and is not synchronized.
	 */
	private SimpleDateFormat serverFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat AppFormate = new SimpleDateFormat("dd MMM", Locale.getDefault());
	
	
	public String getOrderDate() {
		return OrderDate;
	}
	/**
	 * The year and the time of day are dropped, so entries for the same day and month in different
	 * years show the same label.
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
