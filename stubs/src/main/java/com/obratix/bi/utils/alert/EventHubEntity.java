/*
 * A write-only bean for one alert: every field is stored through its own setter, and none can be
 * read back.
 */
package com.obratix.bi.utils.alert;

import java.util.List;

/**
 * Replacement of the maker's alert message.
 */
public class EventHubEntity {
	private String environment;
	private String group;
	private List<String> service;
	private String severity;
	private String value;
	private Attributes attributes;
	private String origin;
	private String type;
	private String resource;
	private String event;

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setService(List<String> service) {
		this.service = service;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
