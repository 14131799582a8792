package com.solviro.reader.util;

/**
 * Builds relative book endpoint paths by plain concatenation, with sourceFrom inserted as given.
 * For example, getBookFollowRelUrl(12, "home") gives "/book/follow/12?sourceFrom=home".
 */
public class NetUtil {

    public static String getBookRelUrl(int bookId) {
        return "/book/" + bookId;
    }

    public static String getBookFollowRelUrl(int bookId, String sourceFrom) {
        return "/book/follow/" + bookId + "?sourceFrom=" + sourceFrom;
    }

    public static String getBookUnFollowRelUrl(int bookId, String sourceFrom) {
        return "/book/follow/" + bookId + "?add=false&sourceFrom=" + sourceFrom;
    }

    public static String getBookMarkSyncUrl(int bookId) {
        return "/book/" + bookId + "/set/read/position";
    }
}
