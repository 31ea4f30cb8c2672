package com.obratix.bi.job.proc.ignite.domain;

/**
 * Checked exception carrying a message and an optional cause; setItemDesc throws it when category
 * or subcategory stays empty.
 */
public class MISAPIException extends Exception {

	private static final long serialVersionUID = 4158277937378096884L;

	public MISAPIException(String message) {
		super(message);
	}

	public MISAPIException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
}
