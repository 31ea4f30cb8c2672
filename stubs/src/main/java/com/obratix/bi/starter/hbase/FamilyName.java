package com.obratix.bi.starter.hbase;

/**
 * Replacement of the maker's HBase column family names, used by the file-backed HBaseClient.
 */
public final class FamilyName {
	public static final String FamilyName_CF = "cf";
	public static final String FamilyName_KeywordItem = "KeywordItem";
	public static final String FamilyName_SearchSEO = "SearchSEO";

	private FamilyName() {
	}
}
