/*
 * Static access point to one shared StringFileCache, keyed by full request URL. Each method turns
 * a path without an "http" prefix into an absolute URL by prefixing Constants.ANDROID_REQUEST_URL,
 * so the relative and absolute forms of a request share one cache file.
 */
package com.solviro.reader.common.cache;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.StringUtil;

public class StringHelper {

    /**
     * Built when the class loads, which is when stale cache files are pruned.
     */
    public static StringFileCache fileCache = new StringFileCache();

    /**
     * 获取Cache信息
     *
     * @param url
     */
    public static String loadCacheString(String url) {
        return loadCacheString(url, true);
    }

    /**
     * A url rejected by StringUtil.strIsNull returns an empty string, while a cache miss or
     * expired entry returns null, so callers must handle both. cacheHours sets how old an entry
     * may be; for example, 1 rejects anything written more than an hour ago.
     */
    public static String loadCacheString(String url, int cacheHours) {

        if (StringUtil.strIsNull(url)) {
            return "";
        }

        if (fileCache == null) {
            return "";
        }

        String realUrl = url;

        if (!url.startsWith("http")) {
            realUrl = Constants.ANDROID_REQUEST_URL + url;
        }

        return fileCache.getString(realUrl, cacheHours);
    }

    public static String loadCacheString(String url, boolean delete) {

        if (StringUtil.strIsNull(url)) {
            return "";
        }

        if (fileCache == null) {
            return "";
        }

        String realUrl = url;

        if (!url.startsWith("http")) {
            realUrl = Constants.ANDROID_REQUEST_URL + url;
        }

        // Uses the default 24-hour age limit.
        return fileCache.getString(realUrl);
    }

    /**
     * Stored under the absolute URL; an existing entry for that URL is kept, not overwritten.
     */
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
     * The delete must come first: saveString skips writing when a file for the URL already exists,
     * so saving alone would keep the old content.
     */
    public static void replaceCacheString(String result, String url){
        deleteCache(url);
        saveCacheString(result, url);
    }

}
