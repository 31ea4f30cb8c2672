package com.obratix.bi.utils.item;

/**
 * Replacement of the maker's item number check chain: each check either accepts an item number
 * and gives its type code, or hands it to the next check; 99 when no check accepts it.
 */
public abstract class AbstractItemCheck {
	public static final int UNKNOWN_TYPE = 99;

	private final int type;
	private AbstractItemCheck nextLogger;

	protected AbstractItemCheck(int type) {
		this.type = type;
	}

	public void setNextLogger(AbstractItemCheck nextLogger) {
		this.nextLogger = nextLogger;
	}

	public int itemCheckUnknowType(String item) {
		if (item != null && accept(item)) {
			return type;
		}
		return nextLogger == null ? UNKNOWN_TYPE : nextLogger.itemCheckUnknowType(item);
	}

	protected abstract boolean accept(String item);
}
