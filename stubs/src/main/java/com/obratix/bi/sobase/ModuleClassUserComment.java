/*
 * A serializable bean whose fields, except resultItem, carry @QuerySqlField for Ignite SQL, with
 * only inDate indexed. resultItem has no annotation, so SQL cannot select it.
 */
package com.obratix.bi.sobase;

import java.io.Serializable;
import java.util.Date;

import org.apache.ignite.cache.query.annotations.QuerySqlField;

/**
 * Replacement of the maker's user comment, the value of the UserComment cache keyed by
 * responseMasterId: one feedback response with the item number or search keyword found in it.
 */
public class ModuleClassUserComment implements Serializable {
	private static final long serialVersionUID = 1L;

	@QuerySqlField
	private String responseMasterId;
	@QuerySqlField(index = true)
	private Date inDate;
	@QuerySqlField
	private String domain;
	@QuerySqlField
	private String type;
	@QuerySqlField
	private String itemnumber;
	@QuerySqlField
	private String keyword;
	@QuerySqlField
	private String comment;
	private String resultItem;

	public String getResponseMasterId() {
		return responseMasterId;
	}

	public void setResponseMasterId(String responseMasterId) {
		this.responseMasterId = responseMasterId;
	}

	public Date getInDate() {
		return inDate;
	}

	public void setInDate(Date inDate) {
		this.inDate = inDate;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemnumber() {
		return itemnumber;
	}

	public void setItemnumber(String itemnumber) {
		this.itemnumber = itemnumber;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getResultItem() {
		return resultItem;
	}

	public void setResultItem(String resultItem) {
		this.resultItem = resultItem;
	}
}
