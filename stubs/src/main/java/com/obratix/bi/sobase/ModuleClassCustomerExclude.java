package com.obratix.bi.sobase;

import java.io.Serializable;

/**
 * Replacement of the maker's excluded customer, the value of the customer_exclude cache.
 */
public class ModuleClassCustomerExclude implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerNumber;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
}
