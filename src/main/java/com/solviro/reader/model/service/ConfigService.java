/*
 * Static wrapper over one private SharedPreferences file: each saveValue overload writes a single
 * key and each getter reads it back with a fallback. Every write is committed with apply(), so the
 * value is in memory at once and reaches disk in the background, and reads made right after
 * already see it.
 */
package com.solviro.reader.model.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.solviro.reader.application.ReaderApplication;

/**
 * App settings and session values in the SharedPreferences file "config". Unset keys read as 0,
 * "", false or the given default.
 */
public class ConfigService {

	/**
	 * Fetched again on each call; within a process Android hands back the same cached instance for
	 * a given file name.
	 */
	private static SharedPreferences getPreferences() {
		return ReaderApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void saveValue(String key, String value) {
		getPreferences().edit().putString(key, value).apply();
	}

	public static void saveValue(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public static void saveValue(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	/**
	 * Kept as an int: the one float setting (config_read_brightness, 0 to 255) is read back with
	 * getIntValue.
	 */
	public static void saveValue(String key, float value) {
		// The cast truncates toward zero, so 127.9f is stored as 127.
		saveValue(key, (int) value);
	}

	public static void saveValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public static String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public static String getStringValue(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public static int getIntValue(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static long getLongValue(String key) {
		// There is no overload with a default here; an unset key gives 0L.
		return getPreferences().getLong(key, 0L);
	}

	public static boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public static boolean getBooleanValue(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	/**
	 * All removals go into one editor and are applied together; a null array throws in the loop
	 * before anything is applied.
	 */
	public static void remove(String[] keys) {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
