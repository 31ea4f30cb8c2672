/*
 * A plain bean of seven String fields with getters and setters and no other logic;
 * isRecertifiedItem is also held as text.
 */
package com.obratix.bi.info.model;

/**
 * Replacement of the maker's item API answer: the item fields the jobs read, mapped by Jackson
 * from JSON keys of the same names.
 */
public class SOItemEntity4Solr {
	private String groupName;
	private String groupID;
	private String subCategoryName;
	private String subCategoryCode;
	private String manufacturerName;
	private String shortTitle;
	private String isRecertifiedItem;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public String getSubCategoryCode() {
		return subCategoryCode;
	}

	public void setSubCategoryCode(String subCategoryCode) {
		this.subCategoryCode = subCategoryCode;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getIsRecertifiedItem() {
		return isRecertifiedItem;
	}

	public void setIsRecertifiedItem(String isRecertifiedItem) {
		this.isRecertifiedItem = isRecertifiedItem;
	}
}
