/*
 * Reads an optional integer from JSON, giving null instead of throwing when the object, key or
 * number is missing.
 */
package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONEX {

	/**
	 * 取整数值，没有这个key（或为null、不是数字）时返回null
	 */
	public static Integer getInteger(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		try {
			// getInt also accepts numeric strings and truncates doubles. Any other value throws,
			// which is caught below.
			return json.getInt(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
