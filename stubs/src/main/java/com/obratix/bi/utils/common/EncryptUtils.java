package com.obratix.bi.utils.common;

/**
 * Replacement of the maker's EncryptUtils. It decodes nothing: decrypt returns its argument as
 * given, so settings hold their values in plain text here.
 */
public class EncryptUtils {
	private static final EncryptUtils INSTANCE = new EncryptUtils();

	public static EncryptUtils getInstance() {
		return INSTANCE;
	}

	public String decrypt(String value) {
		return value;
	}
}
