package com.obratix.bi.starter.hbase.models;

/**
 * Replacement of the maker's search SEO model: report figures of a search keyword, with four
 * free fields (ext4 holds the country code), stored in HBase as JSON under key().
 */
public class SearchSEO {
	private String keyword;
	private int search_count;
	private double ctr_per_search;
	private double atc_rate;
	private double convert_rate;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;

	/** Row key: ext4, "-" and the keyword, e.g. "usa-1080 ti". */
	public String key() {
		return ext4 + "-" + keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSearch_count(int search_count) {
		this.search_count = search_count;
	}

	public void setCtr_per_search(double ctr_per_search) {
		this.ctr_per_search = ctr_per_search;
	}

	public void setAtc_rate(double atc_rate) {
		this.atc_rate = atc_rate;
	}

	public void setConvert_rate(double convert_rate) {
		this.convert_rate = convert_rate;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}
}
