package com.solviro.reader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * null when the text is empty or does not match the pattern.
	 */
	public static Date parse(String str, String pattern) {
		if (StringUtil.strIsNull(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String getDateMM_dd(Date date) {
		return format(date, "MM-dd");
	}

	public static String getDateyyyy_MM_dd(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String getDateyyyyMMdd(Date date) {
		return format(date, "yyyyMMdd");
	}

	/**
	 * Today's times show as HH:mm, this year's as MM-dd HH:mm, older ones as yyyy-MM-dd.
	 */
	public static String convertToShowStr(Date date) {
		Date now = new Date();
		if (getDateyyyy_MM_dd(now).equals(getDateyyyy_MM_dd(date))) {
			return format(date, "HH:mm");
		} else if (format(now, "yyyy").equals(format(date, "yyyy"))) {
			return format(date, "MM-dd HH:mm");
		}
		return getDateyyyy_MM_dd(date);
	}
}
