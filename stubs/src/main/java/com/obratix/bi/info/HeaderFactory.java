package com.obratix.bi.info;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement of the maker's HeaderFactory: the HTTP headers of the item API calls.
 */
public class HeaderFactory {

	/** JSON headers naming the calling client; an authorization value is added when given. */
	public static Map<String, String> build(String authorization, String client) {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("User-Agent", client);
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}
		return headers;
	}
}
