/*
 * Static front end over one LogFileCache. It turns relative request paths into absolute ones with
 * Constants.ANDROID_REQUEST_URL before delegating cache calls, and it writes timestamped log lines
 * either directly or through a single background thread.
 */
package com.solviro.reader.common.cache;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalLogHelper {

    /**
     * Created when the class loads; the LogFileCache constructor prunes stale .log files at that
     * point.
     */
    public static LogFileCache fileCache = new LogFileCache();

    /**
     * 获取Cache信息
     *
     * @param url
     */
    public static String loadCacheString(String url) {
        return loadCacheString(url, true);
    }

    public static String loadCacheString(String url, boolean delete) {

        // Paths not starting with "http" are treated as relative and prefixed, so "book/1" becomes
        // ANDROID_REQUEST_URL + "book/1"; "https" links pass unchanged.
        if (!url.startsWith("http")) {
            url = Constants.ANDROID_REQUEST_URL + url;
        }

        return fileCache.getString(url);
    }

    public static void saveCacheString(String result, String url) {

        if (!url.startsWith("http")) {
            url = Constants.ANDROID_REQUEST_URL + url;
        }

        fileCache.saveString(result, url);
    }

    public static void deleteCache() {
        fileCache.deleteCache();
    }

    public static void deleteCache(String url) {

        if (!url.startsWith("http")) {
            url = Constants.ANDROID_REQUEST_URL + url;
        }

        fileCache.deleteCache(url);
    }

    /**
     * Synchronized so that direct and async callers never interleave appends to the day's file;
     * each entry is one line of the form "<timestamp> tag info".
     */
    public static synchronized void saveLog(String tag, String info) {
        String dateString = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        String log = String.format("%s %s %s", dateString, tag, info);
        fileCache.saveLog(log);
    }

    /**
     * A single worker runs queued saveLog calls one at a time in submission order, which keeps
     * disk I/O off the caller's thread.
     */
    private static ExecutorService singleThreadPoolExcutor = Executors
            .newSingleThreadExecutor();

    public static void saveLogAsync(final String tag, final String info) {
        singleThreadPoolExcutor.execute(new Runnable() {

            @Override
            public void run() {
                saveLog(tag, info);
            }
        });
    }

}
