package com.obratix.bi.utils.item.itemcheck;

import com.obratix.bi.utils.item.AbstractItemCheck;

/**
 * Replacement of the maker's item number check for the prefixed form: N82E168 and eight digits.
 */
public class NeweggPrefixItemNumber extends AbstractItemCheck {

	public NeweggPrefixItemNumber() {
		super(3);
	}

	@Override
	protected boolean accept(String item) {
		return item.matches("N82E168[0-9]{8}");
	}
}
