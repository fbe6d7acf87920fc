/*
 * Parses a string into a JSONObject, returning null instead of throwing.
 */
package com.LorvoVia.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Auto_JSONUtils {

	/** 解析失败或为空时返回null */
	public static JSONObject getJSONByString(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			// Logs the whole input, then returns null as for empty input, so callers need only a
			// null check.
			AUTODEBUG.e("Auto_JSONUtils", "not a json object: " + str);
			return null;
		}
	}
}
