/*
 * Caches response strings on disk, one file per URL, named by the MD5 of the URL plus a .cach
 * suffix, in a cache-data folder under the user's storage path. Reads return the stored text only
 * while the file is non-empty and younger than the given number of hours, and delete it otherwise;
 * the default limit is 24 hours. Writes never replace an existing file, so replacing an entry
 * needs a delete first. Construction prunes files with this suffix that are older than 24 hours.
 */
package com.solviro.reader.common.cache;

import android.util.Log;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

public class StringFileCache {

    private static final String TAG = "StringFileCache";

    private static final String CACHE_DIR = "cache-data";

    private static final int CACHE_HOURS = 24;

    public static final String FILE_SUFFIX = ".cach";

    public StringFileCache() {
        removeCache(getDirectory());
    }

    public String getString(String url) {
        return getString(url, true);
    }

    /**
     * Both shorter overloads end here with the 24-hour default.
     */
    public String getString(String url, boolean delete) {
        return getString(url, CACHE_HOURS);
    }

    /**
     * Returns null when there is no file, when the file is empty, or when it is older than
     * cacheHours, and deletes the file in the last two cases. For example, with cacheHours 2 a
     * file written 3 hours ago is deleted and null is returned.
     */
    public String getString(String url, int cacheHours) {
        String file = getFilePathFromUrl(url);
        if (StringUtil.strIsNull(file)) {
            return null;
        }
        File cacheFile = new File(file);

        String ret = null;

        if (cacheFile.exists()) {
            String result = FileUtil.readFromFile(file);
            if (StringUtil.strIsNull(result)) {
                cacheFile.delete();
            } else {
                if (deprecatedFile(cacheFile, cacheHours)) {
                    cacheFile.delete();
                    LogUtil.logd(TAG, url + "======>>delete cache has deprecated");
                } else {
                    LogUtil.logd(TAG, url + "======>>get cache");
                    ret = result;
                }
            }
        }
        return ret;
    }

    private boolean deprecatedFile(File cacheFile) {
        return deprecatedFile(cacheFile, CACHE_HOURS);
    }

    private boolean deprecatedFile(File cacheFile, int cacheHours) {
        // A file is expired once the current time passes lastModified plus cacheHours converted to
        // milliseconds; 24 hours is 86,400,000 ms.
        return System.currentTimeMillis() > (cacheFile.lastModified() + (cacheHours * 60 * 60 * 1000));
    }

    /**
     * Saves only when no file exists for this URL, so a stale but present entry stays until a read
     * or the constructor deletes it; a null result is ignored.
     */
    public void saveString(String result, String url) {
        if (result == null) {
            return;
        }

        String file = getFilePathFromUrl(url);

        // Makes sure the cache-data folder exists before createNewFile is called.
        FileUtil.mkdirs(file.substring(0, file.lastIndexOf(File.separator)));

        File cacheFile = new File(file);
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
                FileUtil.saveFile(file, result);
                LogUtil.logd(TAG, url + "======>>save to cache");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SaveFileCache", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SaveFileCache", e.getMessage());
        }
    }

    /**
     * Startup pruning uses the fixed 24-hour limit, whatever cacheHours a caller passes to
     * getString.
     */
    private boolean removeCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if (file.getName().endsWith(FILE_SUFFIX)) {
                if (deprecatedFile(file)) {
                    file.delete();
                }
            }
        }
        return true;
    }

    private String getFilePathFromUrl(String url) {
        // The same URL always maps to the same path, so reads, writes and deletes for that URL all
        // meet on one file.
        return getDirectory() + convertUrlToFileName(url);
    }

    private static String convertUrlToFileName(String url) {
        if (url == null) {
            return null;
        }
        String result = MD5.MD5(url);
        result += FILE_SUFFIX;
        return result;
    }

    public static String getDirectory() {
        return ReaderApplication.getInstance().getUserSdCardPath() + File.separator + CACHE_DIR + File.separator;
    }

    public void deleteCache() {
        FileUtil.deleteFile(getDirectory());
    }

    public void deleteCache(String url) {
        String file = getFilePathFromUrl(url);
        FileUtil.deleteFile(file);
    }

    /**
     * Total bytes of the .cach files in the folder; 0 when the folder is missing or empty.
     */
    public static long getSize() {
        File dir = new File(getDirectory());
        File[] files = dir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(FILE_SUFFIX);
            }
        });
        long size = 0;
        if (files != null && files.length != 0) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }
}
