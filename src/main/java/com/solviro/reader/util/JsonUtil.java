/*
 * Static helpers that let parsers read server JSON without try/catch: text is parsed into a
 * JSONObject or JSONArray, and values are pulled out through org.json's opt methods with fixed
 * fallbacks. A nested object or array may arrive either as real JSON or as a string holding JSON,
 * and both forms are accepted. JsonToBean maps text onto a Gson class in the same forgiving way.
 */
package com.solviro.reader.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON readers: a null object, a missing key or a value of the wrong kind gives the
 * default (null, 0, false) instead of an exception.
 */
public class JsonUtil {

	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		Object value = obj.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		// A nested object sent as a JSON string is parsed too.
		return value instanceof String ? getJSONObject((String) value) : null;
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		// optJSONObject gives null for an index out of range or for an element that is not an
		// object.
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		if (obj == null || key == null) {
			return null;
		}
		Object value = obj.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		// The same string fallback as for objects: a value stored as the text "[1,2]" yields a
		// two-element array.
		return value instanceof String ? getJSONArray((String) value) : null;
	}

	/**
	 * null when the key is missing or holds JSON null.
	 */
	public static String getString(JSONObject obj, String key) {
		if (obj == null || key == null || obj.isNull(key)) {
			return null;
		}
		// optString converts values that are not strings: the number 5 becomes "5", and an object
		// becomes its JSON text.
		return obj.optString(key);
	}

	public static String getString(JSONArray array, int index) {
		// An index past the end also counts as null.
		return array == null || array.isNull(index) ? null : array.optString(index);
	}

	public static int getInt(JSONObject obj, String key) {
		return getInt(obj, key, 0);
	}

	public static int getInt(JSONObject obj, String key, int defaultValue) {
		// optInt also converts numeric strings and doubles: "12" gives 12 and 3.9 gives 3;
		// anything else gives defaultValue.
		return obj == null || key == null ? defaultValue : obj.optInt(key, defaultValue);
	}

	public static long getLong(JSONObject obj, String key) {
		return obj == null || key == null ? 0 : obj.optLong(key);
	}

	public static double getDouble(JSONObject obj, String key) {
		// A missing key or a value that is not numeric gives 0.
		return obj == null || key == null ? 0 : obj.optDouble(key, 0);
	}

	public static boolean getBoolean(JSONObject obj, String key) {
		// optBoolean accepts true or the string "true" in any case; anything else gives false.
		return obj != null && key != null && obj.optBoolean(key);
	}

	public static void put(JSONObject obj, String key, Object value) {
		if (obj == null) {
			return;
		}
		try {
			// A null value removes the key; a null name or a NaN or infinite number throws
			// JSONException, which is only logged here.
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static <T> T JsonToBean(String json, Class<T> clazz) {
		try {
			// A new Gson is built for each call; malformed JSON or a type mismatch returns null,
			// and so does a null or empty string.
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
