package com.obratix.bi.utils.dynamic;

/**
 * Replacement of the maker's ParameterException: a checked exception for a missing or unusable
 * setting.
 */
public class ParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}
}
