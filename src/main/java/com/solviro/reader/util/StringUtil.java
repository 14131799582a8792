package com.solviro.reader.util;

import java.util.Date;

public class StringUtil {

	/**
	 * True for null, blank text and the text "null" (what JSON null reads as).
	 */
	public static boolean strIsNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	public static boolean strNotNull(String str) {
		return !strIsNull(str);
	}

	/**
	 * Throws NumberFormatException for text that is not a number; str2Int0 gives 0 instead.
	 */
	public static int str2Int(String str) {
		return Integer.parseInt(str.trim());
	}

	public static int str2Int0(String str) {
		try {
			return str2Int(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * How long ago a time was: 刚刚, n分钟前, n小时前, n天前, else the date.
	 */
	public static String showTime(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		return DateUtils.getDateyyyy_MM_dd(date);
	}
}
