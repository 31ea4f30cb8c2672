package com.obratix.bi.utils.item;

/**
 * Replacement of the maker's ItemUtil: brings an item number to the form the checks expect.
 */
public class ItemUtil {

	/** Trimmed and upper-cased; null stays null. */
	public static String formatterItem(String item) {
		return item == null ? null : item.trim().toUpperCase();
	}
}
