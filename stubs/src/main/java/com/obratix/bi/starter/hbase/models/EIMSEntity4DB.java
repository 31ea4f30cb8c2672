package com.obratix.bi.starter.hbase.models;

/**
 * Replacement of the maker's EIMS row model: one EIMS figure of an item in a country, stored in
 * HBase as its JSON.
 */
public class EIMSEntity4DB {
	private String itemNumber;
	private String countryCode;
	private String includeVF;
	private Double EIMS;
	private Double draft_EIMS;

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getIncludeVF() {
		return includeVF;
	}

	public void setIncludeVF(String includeVF) {
		this.includeVF = includeVF;
	}

	public void setEIMS(Double EIMS) {
		this.EIMS = EIMS;
	}

	public void setDraft_EIMS(Double draft_EIMS) {
		this.draft_EIMS = draft_EIMS;
	}
}
