/*
 * Central place for server addresses and fixed values. SERVER is read once, when the class loads,
 * and every url below is that value followed by a fixed path, so changing the property after
 * loading has no effect on any of them. Only offx and offy can change at run time; they are shared
 * static state.
 */
package com.solviro.reader.util;

import com.solviro.reader.dic.EnumSiteType;

/**
 * Site addresses and app-wide constants. Every address hangs off one server setting: the system
 * property {@code reader.server} (default {@code http://localhost:8790}, where the stand-in server
 * of stubs/server listens).
 */
public class Constants {

    public static final EnumSiteType SITE_TYPE = EnumSiteType.LEMON;

    /**
     * The value must not end in '/': the paths below start with '/', and RetrofitHelper adds its
     * own '/', so a trailing slash would produce "//comic/".
     */
    public static final String SERVER = System.getProperty("reader.server", "http://localhost:8790");

    /** Host part of {@link #SERVER}, used as the bare site domain. */
    public static final String SITE_DOMAIN = SERVER.replaceFirst("^\\w+://", "").replaceFirst("[:/].*$", "");

    /**
     * All three names hold the same value, so requests, images and web pages all go to one host.
     */
    public static final String ANDROID_REQUEST_URL = SERVER;
    public static final String IMG_SERVER_DOMAIN = SERVER;
    public static final String WEB_SERVER_DOMAIN = SERVER;

    /**
     * Urls that end in '/' are bases that callers extend, for example with an id.
     */
    public static final String ANDROID_URL_COMIC = SERVER + "/comic/";
    public static final String ANDROID_URL_COMIC_DONATE = SERVER + "/comic/donate/";
    public static final String ANDROID_URL_COMIC_UPDATE = SERVER + "/comic/home/update";
    public static final String ANDROID_URL_COMIC_SHELF_CHECK = SERVER + "/comic/shelf/list";

    public static final String ANDROID_URL_BARRAGE = SERVER + "/barrage/list";
    public static final String ANDROID_URL_BARRAGE_TOTAL = SERVER + "/barrage/total";
    public static final String ANDROID_URL_BARRAGE_COUNT = SERVER + "/barrage/count";
    public static final String ANDROID_URL_BARRAGE_SEND = SERVER + "/barrage/send";

    public static final String ANDROID_URL_VOTE = SERVER + "/vote";
    public static final String ANDROID_URL_DONATE = SERVER + "/donate/";
    public static final String ANDROID_URL_DONATE_LIST = SERVER + "/donate/list/";

    public static final String ANDROID_URL_CARD = SERVER + "/lottery";
    public static final String ANDROID_URL_MISSION = SERVER + "/mission/list";
    public static final String ANDROID_URL_MISSION_DETAIL = SERVER + "/mission";

    public static final String ANDROID_URL_MONTHLY_LIST = SERVER + "/monthly/list";
    public static final String ANDROID_URL_MONTHLY_DETAIL = SERVER + "/monthly/detail";
    public static final String ANDROID_URL_MONTHLY_BUY = SERVER + "/monthly/buy";

    public static final String ANDROID_URL_MESSAGE_TYPE_LIST = SERVER + "/message/types";
    public static final String ANDROID_URL_MESSAGE_READ_ALL = SERVER + "/message/readAll";
    public static final String ANDROID_URL_MESSAGE_DETAIL_LIST = SERVER + "/message/list";

    public static final String ANDROID_URL_DIALOG = SERVER + "/dialog";

    public static final String ANDROID_URL_SIGN_IN = SERVER + "/web/sign";
    public static final String ANDROID_URL_FESTIVAL_LOTTERY = SERVER + "/web/lottery";
    public static final String ANDROID_URL_AGREEMENT = SERVER + "/web/agreement";
    public static final String ANDROID_URL_BALE_HEADER = SERVER + "/web/bale/header";
    public static final String ANDROID_URL_BOOK_BALE_DESC = SERVER + "/web/bale/desc";
    public static final String ANDROID_URL_BOOK_BALE_TO_COUPON = SERVER + "/web/bale/coupon";
    public static final String INVITATION_URL = SERVER + "/web/invitation";
    public static final String SHARE_INVITATION_URL = SERVER + "/web/share/invitation";
    public static final String SHARE_COMIC_URL_BASE_SOLVIRO = SERVER + "/web/comic/";
    public static final String SHARE_COMIC_READ_URL_BASE_SOLVIRO = SERVER + "/web/comic/read/";

    /**
     * A local database file name, not a url.
     */
    public static final String ANDROID_DB_NAME = "reader.db";

    /** Page-content offsets, set by the reader from its dimensions and read by the page hit tests. */
    public static int offx;
    /**
     * Both start at 0 until they are set.
     */
    public static int offy;
}
