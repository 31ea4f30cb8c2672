package com.obratix.bi.job.entity.monitor;

/**
 * Alert templates. The package name, properties file and value getters are format patterns with
 * one %s each; the others are the alert's plain fields, and the resource is a suffix appended to
 * the package name.
 */
public enum EventHubEnum {
	EventHub_Warning_Alert("%s", "[properties: %s] ", "[message: %s]", "production", "BI", "warning", "bi-job", "alert", ".warning"),
	EventHub_Normal_Alert("%s", "[properties: %s] ", "[message: %s]", "production", "BI", "normal", "bi-job", "notify", ".normal"),
	EventHub_forALLTest("%s", "[properties: %s] ", "[test message: %s]", "test", "BI", "info", "bi-job", "alert", ".test");

	private final String packageName;
	private final String propertiesFile;
	private final String value;
	private final String environment;
	private final String group;
	private final String severity;
	private final String origin;
	private final String type;
	private final String resource;

	private EventHubEnum(String packageName, String propertiesFile, String value, String environment, String group,
			String severity, String origin, String type, String resource) {
		this.packageName = packageName;
		this.propertiesFile = propertiesFile;
		this.value = value;
		this.environment = environment;
		this.group = group;
		this.severity = severity;
		this.origin = origin;
		this.type = type;
		this.resource = resource;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPropertiesFile() {
		return propertiesFile;
	}

	public String getValue() {
		return value;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getGroup() {
		return group;
	}

	public String getSeverity() {
		return severity;
	}

	public String getOrigin() {
		return origin;
	}

	public String getType() {
		return type;
	}

	public String getResource() {
		return resource;
	}
}
