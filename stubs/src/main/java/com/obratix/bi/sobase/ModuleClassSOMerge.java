/*
 * A serializable row bean whose thirteen fields all carry @QuerySqlField, so Ignite SQL can name
 * each one, with SODate and domain indexed. Apart from the getters and setters, key() is its only
 * method.
 */
package com.obratix.bi.sobase;

import java.io.Serializable;
import java.util.Date;

import org.apache.ignite.cache.affinity.AffinityKey;
import org.apache.ignite.cache.query.annotations.QuerySqlField;

/**
 * Replacement of the maker's sales-order merge row, the value of the SoMerge cache: one item line
 * of a sales order, with the item and domain details the domain job fills in.
 */
public class ModuleClassSOMerge implements Serializable {
	private static final long serialVersionUID = 1L;

	@QuerySqlField
	private Long id;
	@QuerySqlField
	private Long SONumber;
	@QuerySqlField(index = true)
	private Date SODate;
	@QuerySqlField
	private String itemNumber;
	@QuerySqlField
	private Double amount;
	@QuerySqlField
	private String description;
	@QuerySqlField
	private String category;
	@QuerySqlField
	private String grp_Code;
	@QuerySqlField
	private String subcategory;
	@QuerySqlField
	private String ctlg_Code;
	@QuerySqlField
	private String brand;
	@QuerySqlField
	private String recertified;
	@QuerySqlField(index = true)
	private String domain;

	/** Cache key: the line id, kept with the other lines of its sales order. */
	public AffinityKey<Long> key() {
		// SONumber is the affinity part, so Ignite places all lines of one sales order on the same
		// node.
		return new AffinityKey<>(id, SONumber);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSONumber() {
		return SONumber;
	}

	public void setSONumber(Long SONumber) {
		this.SONumber = SONumber;
	}

	public Date getSODate() {
		return SODate;
	}

	public void setSODate(Date SODate) {
		this.SODate = SODate;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGrp_Code() {
		return grp_Code;
	}

	public void setGrp_Code(String grp_Code) {
		this.grp_Code = grp_Code;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getCtlg_Code() {
		return ctlg_Code;
	}

	public void setCtlg_Code(String ctlg_Code) {
		this.ctlg_Code = ctlg_Code;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getRecertified() {
		return recertified;
	}

	public void setRecertified(String recertified) {
		this.recertified = recertified;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
