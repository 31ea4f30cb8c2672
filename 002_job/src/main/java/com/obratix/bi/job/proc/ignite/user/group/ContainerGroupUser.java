/*
 * Holds one group-and-country record that Proc fills from a database row, enriches with directory
 * names and phone numbers, and stores as Gson JSON in the GroupUser cache.
 */
package com.obratix.bi.job.proc.ignite.user.group;

public class ContainerGroupUser {
	private String groupid;
	private String countrycode;
	/**
	 * A directory account name, or the placeholder "House" when the database value is empty or
	 * "hous"; the category manager follows the same rule.
	 */
	private String domainLeader;
	/**
	 * Stays null unless the directory returned an entry for domainLeader, and Gson then leaves it
	 * out of the JSON; likewise for the other name and tel fields.
	 */
	private String domainLeaderName;
	private String domainLeaderTel;
	private String categoryManager;
	private String categoryManagerName;
	private String categoryManagerTel;
	
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getCountrycode() {
		return countrycode;
	}
	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}
	public String getDomainLeader() {
		return domainLeader;
	}
	public void setDomainLeader(String domainLeader) {
		this.domainLeader = domainLeader;
	}
	public String getCategoryManager() {
		return categoryManager;
	}
	public void setCategoryManager(String categoryManager) {
		this.categoryManager = categoryManager;
	}
	public String getDomainLeaderName() {
		return domainLeaderName;
	}
	public void setDomainLeaderName(String domainLeaderName) {
		this.domainLeaderName = domainLeaderName;
	}
	public String getDomainLeaderTel() {
		return domainLeaderTel;
	}
	public void setDomainLeaderTel(String domainLeaderTel) {
		this.domainLeaderTel = domainLeaderTel;
	}
	public String getCategoryManagerName() {
		return categoryManagerName;
	}
	public void setCategoryManagerName(String categoryManagerName) {
		this.categoryManagerName = categoryManagerName;
	}
	public String getCategoryManagerTel() {
		return categoryManagerTel;
	}
	public void setCategoryManagerTel(String categoryManagerTel) {
		this.categoryManagerTel = categoryManagerTel;
	}
	
	
}
