package com.obratix.bi.utils.alert;

/**
 * Replacement of the maker's alert attributes: who owns the alert.
 */
public class Attributes {
	private String ownerEmail;

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}
}
