/*
 * Mutable holder for one fund entry: member and field-boy ids, an amount, the transaction mode and
 * a string of deleted ids. It offers plain getters and setters that neither validate nor convert
 * anything.
 */
package com.valmero.iofdelivery.dao;

public class AddFund {
	
	private String RefMemberShipId;
	private String RefFieldBoyMemID;
	/**
	 * Stored as a double, so fractional amounts are binary approximations; it starts at 0.0 until
	 * set.
	 */
	private double  amount;
	private String ModeOfTransaction;
	/**
	 * All deleted ids are kept in a single String, and the setter never splits or checks it.
	 */
	private String DeletedIds;
	public String getDeletedIds() {
		return DeletedIds;
	}


	public void setDeletedIds(String deletedIds) {
		DeletedIds = deletedIds;
	}


	public String getRefMemberShipId() {
		return RefMemberShipId;
	}


	public void setRefMemberShipId(String refMemberShipId) {
		RefMemberShipId = refMemberShipId;
	}


	public String getRefFieldBoyMemID() {
		return RefFieldBoyMemID;
	}


	public void setRefFieldBoyMemID(String refFieldBoyMemID) {
		RefFieldBoyMemID = refFieldBoyMemID;
	}


	public double getAmount() {
		return amount;
	}


	public void setAmount(double amount) {
		this.amount = amount;
	}


	public String getModeOfTransaction() {
		return ModeOfTransaction;
	}


	public void setModeOfTransaction(String modeOfTransaction) {
		ModeOfTransaction = modeOfTransaction;
	}


	
}
