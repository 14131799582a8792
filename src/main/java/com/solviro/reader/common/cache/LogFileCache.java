/*
 * Keeps application log text in one file per day under the external storage base path, in a log
 * folder, named by the current date with a .log suffix. Reads, writes and single-file deletes all
 * resolve to today's file through getLogFilePathFromDate, and their url arguments appear at most
 * in debug messages. Construction deletes .log files last modified more than 24 hours ago, and
 * reads apply the same age test. saveLog appends a line, while saveString writes only when the
 * day's file does not exist yet.
 */
package com.solviro.reader.common.cache;

import android.os.Environment;
import android.util.Log;

import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogFileCache {

    private static final String TAG = "LogFileCache";

    private static final String CACHE_DIR = "log";

    /**
     * Age limit for both pruning and reads: 24 * 60 * 60 * 1000 = 86,400,000 ms after the file's
     * last modification.
     */
    private static final int CACHE_HOURS = 24;

    public static final String FILE_SUFFIX = ".log";

    public LogFileCache() {
        removeCache(getDirectory());
    }

    public String getString(String url) {
        return getString(url, true);
    }

    /**
     * Returns today's log text or null. An existing but empty file is deleted, and so is a file
     * past the age limit; only a non-empty, fresh file is returned.
     */
    public String getString(String url, boolean delete) {

        String file = getLogFilePathFromDate();

        File cacheFile = new File(file);

        String ret = null;

        if (cacheFile.exists()) {
            String result = FileUtil.readFromFile(file);
            if (StringUtil.strIsNull(result)) {
                cacheFile.delete();
            } else {
                if (deprecatedFile(cacheFile)) {
                    cacheFile.delete();
                    LogUtil.logd(TAG, url + "======>>delete log cache has deprecated");
                } else {
                    LogUtil.logd(TAG, url + "======>>get log cache");
                    ret = result;
                }
            }
        }
        return ret;
    }

    private boolean deprecatedFile(File cacheFile) {
        // Compares the current time with lastModified plus the limit. A file last written 25 hours
        // ago is past 86,400,000 ms and counts as expired; one written 23 hours ago does not.
        return System.currentTimeMillis() > (cacheFile.lastModified() + (CACHE_HOURS * 60 * 60 * 1000));
    }

    /**
     * Writes result only when today's file does not exist yet, so this method never overwrites a
     * day's existing content; a null result is ignored.
     */
    public void saveString(String result, String url) {
        if (result == null) {
            return;
        }

        String file = getLogFilePathFromDate();

        // Creates the log directory first, using everything before the last separator of the file
        // path, because createNewFile fails when the parent is missing.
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
     * Appends one line per call. The file is opened in append mode each time and closed right
     * after, so entries accumulate across calls and process restarts.
     */
    public void saveLog(String log) {
        if (StringUtil.strIsNull(log)) {
            return;
        }

        String file = getLogFilePathFromDate();

        FileUtil.mkdirs(file.substring(0, file.lastIndexOf(File.separator)));

        File cacheFile = new File(file);
        try {
            // createNewFile does nothing if the file already exists, so repeated calls keep
            // appending to the same day's file.
            cacheFile.createNewFile();
            PrintWriter pw = new PrintWriter(new BufferedWriter(
                    new FileWriter(file, true)));
            pw.println(log);
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("SaveFileCache", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SaveFileCache", e.getMessage());
        }
    }

    /**
     * Deletes only files ending in .log that pass the age test and leaves other files in the
     * folder alone. A missing or unreadable directory makes listFiles return null, which is
     * treated as nothing to prune.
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

    public static String getLogFilePathFromDate() {
        // The date is formatted by DateUtils.getDateyyyyMMdd, so every entry written on one
        // calendar day goes to one file.
        return getDirectory() + DateUtils.getDateyyyyMMdd(new Date()) + FILE_SUFFIX;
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
        return getBasePath() + File.separator + CACHE_DIR + File.separator;
    }

    public void deleteCache() {
        FileUtil.deleteFile(getDirectory());
    }

    public void deleteCache(String url) {
        String file = getLogFilePathFromDate();
        FileUtil.deleteFile(file);
    }

    /**
     * Sums the byte lengths of the .log files in the folder; returns 0 when the folder is absent
     * or empty.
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

    /**
     * Every branch ends with the external storage directory plus "/lemon", whether or not the
     * media is mounted.
     */
    public static String getBasePath() {
        String SDPATH;
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir != null) {
                SDPATH = externalDir.getAbsoluteFile() + "/lemon";
            } else {
                SDPATH = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/lemon";
            }
        } else {
            SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/lemon";
        }
        return SDPATH;
    }
}
