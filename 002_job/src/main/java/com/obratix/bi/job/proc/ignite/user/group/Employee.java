/*
 * Carries directory attributes for one account, filled field by field by
 * LdapClient.GetDomainInformation; any attribute not returned leaves its field null.
 */
package com.obratix.bi.job.proc.ignite.user.group;

public class Employee {
	/**
	 * Of these, Proc reads only name and telephoneNumber.
	 */
	public String name; 
	public String mailNickname;
	public String telephoneNumber;
	public String displayName;
	public String department;
	public String employeeID;
	public String company;
	public String co;
	public String title;

	@Override
	public String toString() {
		return "EmployeeInformation [name=" + name + ", mailNickname="
				+ mailNickname + ", telephoneNumber=" + telephoneNumber
				+ ", displayName=" + displayName + ", department=" + department
				+ ", employeeID=" + employeeID + ", company=" + company
				+ ", co=" + co + ", title=" + title + "]";
	}
	
}
