/*
 * Pure mapping: no accessor checks or converts a value except setSlot. Only some fields have
 * getters, so the rest are read straight from the OrderInfo1 fields.
 */
package com.valmero.iofdelivery.dao;

/**
 * The same order as OrderInfo1 under the accessor names the older screens use. Every accessor
 * reads or writes an OrderInfo1 field, so an OrderInfo can go wherever an OrderInfo1 goes.
 */
public class OrderInfo extends OrderInfo1 {

	public String getId() {
		return OrderId;
	}

	public void setId(String id) {
		OrderId = id;
	}

	public void setMembershipId(String membershipId) {
		MembershipId = membershipId;
	}

	public String getName() {
		return CustomerName;
	}

	public void setName(String name) {
		CustomerName = name;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setMobile(String mobile) {
		MobileNo = mobile;
	}

	/**
	 * The old names do not match field names: setTime writes DeliveryDate and setCurrent writes
	 * OrderAmount.
	 */
	public void setTime(String time) {
		DeliveryDate = time;
	}

	public void setCurrent(double current) {
		OrderAmount = current;
	}

	/**
	 * Outstanding and CollectableAmount are one value under two names.
	 */
	public double getOutstanding() {
		return CollectableAmount;
	}

	public void setOutstanding(double outstanding) {
		CollectableAmount = outstanding;
	}

	/**
	 * The slot arrives as text and is parsed into the int TimeSlotId. Non-numeric text or null
	 * throws NumberFormatException.
	 */
	public void setSlot(String slot) {
		TimeSlotId = Integer.valueOf(slot);
	}

	public double getCollectedAmt() {
		return CollectedAmount;
	}

	public void setCollectedAmt(double collectedAmt) {
		CollectedAmount = collectedAmt;
	}

	/**
	 * Read only: nothing in this class sets TodayDepositedAmount.
	 */
	public double getTodayDepositAmt() {
		return TodayDepositedAmount;
	}
}
