/*
 * A serializable bean of eight String fields and one Date, each with a getter and setter and no
 * checks; itemNumber is stored as a plain value, not as a key.
 */
package com.obratix.bi.sobase;

import java.io.Serializable;
import java.util.Date;

/**
 * Replacement of the maker's item description, the value of the ItemDesc cache keyed by item
 * number: category, brand and description of an item, and when they were fetched (SODate).
 */
public class ModuleClassItemDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String itemNumber;
	private String category;
	private String categoryCode;
	private String subcategory;
	private String subcategoryCode;
	private String brand;
	private String description;
	private String recertified;
	private Date SODate;

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getSubcategoryCode() {
		return subcategoryCode;
	}

	public void setSubcategoryCode(String subcategoryCode) {
		this.subcategoryCode = subcategoryCode;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecertified() {
		return recertified;
	}

	public void setRecertified(String recertified) {
		this.recertified = recertified;
	}

	public Date getSODate() {
		return SODate;
	}

	public void setSODate(Date SODate) {
		this.SODate = SODate;
	}
}
