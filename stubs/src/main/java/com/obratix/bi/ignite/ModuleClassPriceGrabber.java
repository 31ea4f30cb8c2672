package com.obratix.bi.ignite;

import java.io.Serializable;
import java.util.Date;

import org.apache.ignite.cache.query.annotations.QuerySqlField;

/**
 * Replacement of the maker's grabbed price, the value of the priceGrabber cache: a competitor's
 * price of an item, seen at inDate. The mq job selects rows by SQL on these fields.
 */
public class ModuleClassPriceGrabber implements Serializable {
	private static final long serialVersionUID = 1L;

	@QuerySqlField(index = true)
	private String itemNumber;
	@QuerySqlField
	private String competitor;
	@QuerySqlField
	private Double price;
	@QuerySqlField(index = true)
	private Date inDate;

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getCompetitor() {
		return competitor;
	}

	public void setCompetitor(String competitor) {
		this.competitor = competitor;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getInDate() {
		return inDate;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}
}
