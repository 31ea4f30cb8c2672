package com.obratix.bi.utils.common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Replacement of the maker's StringUtils: empty test and JSON conversion with Gson.
 */
public class StringUtils {
	private static final Gson GSON = new Gson();

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static String toGson(Object value) {
		return GSON.toJson(value);
	}

	public static JsonObject fromGson(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}
}
