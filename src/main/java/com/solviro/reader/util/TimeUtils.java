package com.solviro.reader.util;

import java.util.Locale;

/**
 * Splits a countdown into days, hours, minutes and seconds. getTime fills the shared parts that the
 * getters then return as text (hours, minutes and seconds with two digits).
 */
public class TimeUtils {

    private static long day, hour, minute, second;

    public static void getTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        day = seconds / 86400;
        hour = seconds % 86400 / 3600;
        minute = seconds % 3600 / 60;
        second = seconds % 60;
    }

    public static String getDay() {
        return String.valueOf(day);
    }

    public static String getHour() {
        return twoDigits(hour);
    }

    public static String getMinute() {
        return twoDigits(minute);
    }

    public static String getSeconds() {
        return twoDigits(second);
    }

    private static String twoDigits(long value) {
        return String.format(Locale.US, "%02d", value);
    }
}
