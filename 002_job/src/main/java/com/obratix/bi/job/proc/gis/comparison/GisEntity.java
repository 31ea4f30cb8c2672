/*
 * Holds one county's figures as plain fields, most of them with setters only. The test's expected
 * files list all ten fields in declaration order, including fields that have no getter, so the
 * field names and their order are part of the file format.
 */
package com.obratix.bi.job.proc.gis.comparison;

/**
 * One county's sales in the earlier and later date ranges; figures not set stay 0. Written to the
 * BU's JSON file by FileUtil.
 */
public class GisEntity {
	private String stateName;
	private String countyName;
	private String stateCode;
	/**
	 * In the test this is the first two digits of fips read as a number: 06037 gives 6 and 36047
	 * gives 36.
	 */
	private Integer stateID;
	private String fips;
	private int earlierOrders;
	private double earlierSOAmount;
	private int laterOrders;
	private double laterSOAmount;
	/**
	 * In the test this is (later - earlier) / earlier * 100: 200 to 250 gives 25.0, and 50 to 0
	 * gives -100.0.
	 */
	private double percentSOAmount;

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public void setStateID(Integer stateID) {
		this.stateID = stateID;
	}

	public String getFips() {
		return fips;
	}

	public void setFips(String fips) {
		this.fips = fips;
	}

	public void setEarlierOrders(int earlierOrders) {
		this.earlierOrders = earlierOrders;
	}

	public double getEarlierSOAmount() {
		return earlierSOAmount;
	}

	public void setEarlierSOAmount(double earlierSOAmount) {
		this.earlierSOAmount = earlierSOAmount;
	}

	public int getLaterOrders() {
		return laterOrders;
	}

	public void setLaterOrders(int laterOrders) {
		this.laterOrders = laterOrders;
	}

	public double getLaterSOAmount() {
		return laterSOAmount;
	}

	public void setLaterSOAmount(double laterSOAmount) {
		this.laterSOAmount = laterSOAmount;
	}

	public void setPercentSOAmount(double percentSOAmount) {
		this.percentSOAmount = percentSOAmount;
	}
}
