package com.obratix.bi.sobase;

import java.io.Serializable;

/**
 * Replacement of the maker's B2B customer, the value of the b2btype cache keyed by customer
 * number: the customer's B2B account type.
 */
public class ModuleClassCustomerForB2B implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer customerNumber;
	private String b2BType;

	public Integer getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Integer customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getB2BType() {
		return b2BType;
	}

	public void setB2BType(String b2BType) {
		this.b2BType = b2BType;
	}
}
