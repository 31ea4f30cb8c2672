package com.obratix.bi.starter.hbase;

/**
 * Replacement of the maker's HBase column names, used by the file-backed HBaseClient.
 */
public final class ColumnName {
	public static final String SourceFromDB = "SourceFromDB";

	private ColumnName() {
	}
}
