package com.obratix.bi.sobase;

import java.io.Serializable;

/**
 * Replacement of the maker's exchange rate, the value of the exchangeRate cache: the rate of one
 * day (yyyy-MM-dd).
 */
public class ModuleClassExchangeRate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String exchangeDate;
	private Double rate;

	public String getExchangeDate() {
		return exchangeDate;
	}

	public void setExchangeDate(String exchangeDate) {
		this.exchangeDate = exchangeDate;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}
}
