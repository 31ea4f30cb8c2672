package com.obratix.bi.utils.item.itemcheck;

import com.obratix.bi.utils.item.AbstractItemCheck;

/**
 * Replacement of the maker's item number check for the NN-NNN-NNN form.
 */
public class NeweggItemNumber extends AbstractItemCheck {

	public NeweggItemNumber() {
		super(2);
	}

	@Override
	protected boolean accept(String item) {
		return item.matches("[0-9]{2}-[0-9]{3}-[0-9]{3}");
	}
}
