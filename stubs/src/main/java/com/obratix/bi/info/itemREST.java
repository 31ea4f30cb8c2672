package com.obratix.bi.info;

import com.obratix.bi.utils.dynamic.PropertiesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Replacement of the maker's item API client: GETs the item JSON from the URL in property
 * item.api.url with the item number appended.
 */
public class itemREST {
	private final Map<String, String> headers;

	public itemREST(Map<String, String> headers) {
		this.headers = headers;
	}

	/** The response body; an HTTP error status throws IOException. */
	public String getItemInfoFromSolr(String itemNumber) throws IOException {
		URL url = new URL(PropertiesUtils.properties.getProperty("item.api.url") + itemNumber);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
