/*
 * Wraps android.util.Log behind two process-wide static switches. debug gates all output. saveLog
 * is only consulted when debug is on, and it also passes each message to
 * LocalLogHelper.saveLogAsync. With debug off, nothing is logged or saved, whatever saveLog holds.
 */
package com.solviro.reader.util;

import android.util.Log;

import com.solviro.reader.common.cache.LocalLogHelper;

/**
 * Log工具
 */
public class LogUtil {

    /**
     * 是否打印Log
     */
    public static boolean debug = true;

    /**
     * 是否需要保存在本地
     */
    public static boolean saveLog = true;

    private final static String TAG = "LogUtil";


    /**
     * Echoes the new value to System.out, which is printed even when debug is being turned off.
     */
    public static void setDebug(boolean isDebug) {
        LogUtil.debug = isDebug;
        System.out.println("--->setDebug=" + isDebug);
    }


    public static void setSaveLog(boolean saveLog) {
        LogUtil.saveLog = saveLog;
        System.out.println("--->setSaveLog=" + saveLog);
    }


    public static boolean isDebug() {
        return LogUtil.debug;
    }


    public static boolean isSaveLog() {
        return LogUtil.saveLog;
    }


    /**
     * The "" + prefix makes a null message print as "null" in logcat. The saver still receives the
     * original, possibly null, message.
     */
    public static void logi(String tag, String message) {
        if (debug) {
            Log.i(tag, "" + message);
            if (saveLog) {
                LocalLogHelper.saveLogAsync(tag, message);
            }
        }
    }

    public static void logd(String tag, String message) {
        if (debug) {
            Log.d(tag, "" + message);
            if (saveLog) {
                LocalLogHelper.saveLogAsync(tag, message);
            }
        }
    }


    public static void loge(String tag, String message) {
        if (debug) {
            Log.e(tag, "" + message);
            if (saveLog) {
                LocalLogHelper.saveLogAsync(tag, message);
            }
        }
    }

    public static void logw(String tag, String message) {
        if (debug) {
            Log.w(tag, "" + message);
            if (saveLog) {
                LocalLogHelper.saveLogAsync(tag, message);
            }
        }
    }
}
