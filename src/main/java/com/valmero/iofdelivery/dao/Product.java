/*
 * Serializable line item of an order; it has to stay Serializable because OrderInfo1 holds a list
 * of them.
 */
package com.valmero.iofdelivery.dao;

import java.io.Serializable;

public class Product implements Serializable{
	
	public String ProductName;
	public double Qty;
	public int ProductId;
	public String Weight;
	public double TotPrice;
	public double UnitId;
}
