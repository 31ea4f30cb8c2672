package com.obratix.bi.starter.hbase.models;

/**
 * Replacement of the maker's keyword-item model: report figures of one item for a search keyword
 * in a country, stored in HBase as JSON under key().
 */
public class KeywordItem {
	private String country_code;
	private String item_key;
	private String keyword;
	private Integer total_clicks_generated;
	private Double addtocart_rate;
	private Double convert_rate;

	/** Row key: country code followed by the keyword, e.g. "usa2080". */
	public String key() {
		return country_code + keyword;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setItem_key(String item_key) {
		this.item_key = item_key;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setTotal_clicks_generated(Integer total_clicks_generated) {
		this.total_clicks_generated = total_clicks_generated;
	}

	public void setAddtocart_rate(Double addtocart_rate) {
		this.addtocart_rate = addtocart_rate;
	}

	public void setConvert_rate(Double convert_rate) {
		this.convert_rate = convert_rate;
	}
}
