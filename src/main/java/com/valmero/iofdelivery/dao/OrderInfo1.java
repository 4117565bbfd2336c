/*
 * Serializable record of one order, held in public fields with no behaviour. It is passed between
 * components, for example as the "DAO" extra of the refresh broadcast. Coordinates are kept as
 * Strings while all money values are doubles.
 */
package com.valmero.iofdelivery.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo1 implements Serializable {

	/**
	 * Fixed so that Java serialization keeps accepting instances between builds as long as the
	 * fields stay compatible.
	 */
	static final long serialVersionUID = 1L;
	public String OrderId;
	public String CustomerName;
	public String Address;
	public String Location;
	public String City;
	public String MobileNo;
	public String DeliveryDate;
	public int TimeSlotId;
	/**
	 * Serialized together with the order, so Product must remain Serializable or writing an order
	 * fails.
	 */
	public ArrayList<Product> ProductList;
	public String Status;
	public double OrderAmount;
	public double CreditUsed;
	public double CashBalance;
	public double CollectedAmount;
	public double CollectableAmount;
	public double DeliveryCharges;
	public double HandlingCharges;
	public String MembershipId;
	public String Longitude;
	public String Latitude;
	public double TodayDepositedAmount;

}
