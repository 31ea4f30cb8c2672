/*
 * A mail message bean with setters only, apart from getToName. The setters store their values
 * without any check.
 */
package com.obratix.bi.utils.mail;

import java.util.List;

/**
 * Replacement of the maker's mail message: either a template with its variables or a plain
 * subject and body.
 */
public class EmailEntity {
	private String systemID;
	private String countryCode;
	private String toName;
	private String fromName;
	private String templateID;
	private List<DataVariable> dataVariables;
	private String subject;
	private String body;

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	public void setDataVariables(List<DataVariable> dataVariables) {
		this.dataVariables = dataVariables;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
