package com.obratix.bi.utils.item.itemcheck;

import com.obratix.bi.utils.item.AbstractItemCheck;

/**
 * Replacement of the maker's seller item number check: 9SI followed by letters and digits.
 */
public class SellerItemNumber extends AbstractItemCheck {

	public SellerItemNumber() {
		super(1);
	}

	@Override
	protected boolean accept(String item) {
		return item.matches("9SI[0-9A-Z]+");
	}
}
