package com.obratix.bi.utils.mail;

/**
 * Replacement of the maker's mail template variable: a placeholder name and the text put in its
 * place.
 */
public class DataVariable {
	private String name;
	private String value;

	public DataVariable(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
