package com.obratix.bi.starter.hbase;

/**
 * Replacement of the maker's HBase table names, used by the file-backed HBaseClient.
 */
public final class TableName {
	public static final String TableName_EIMS = "EIMS";
	public static final String TableName_ExtensionSearch = "ExtensionSearch";

	private TableName() {
	}
}
