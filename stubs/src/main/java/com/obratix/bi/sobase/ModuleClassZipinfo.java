package com.obratix.bi.sobase;

import java.io.Serializable;

/**
 * Replacement of the maker's zip info, the value of the zipinfo cache: a zip code with its GEOID
 * and shipping country, kept under getKey().
 */
public class ModuleClassZipinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String zipCode;
	private String GEOID;
	private String shippingCountry;

	/** Cache key: the hash of the zip code, so readers find a row by its zip code. */
	public Integer getKey() {
		return zipCode.hashCode();
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getGEOID() {
		return GEOID;
	}

	public void setGEOID(String GEOID) {
		this.GEOID = GEOID;
	}

	public String getShippingCountry() {
		return shippingCountry;
	}

	public void setShippingCountry(String shippingCountry) {
		this.shippingCountry = shippingCountry;
	}
}
