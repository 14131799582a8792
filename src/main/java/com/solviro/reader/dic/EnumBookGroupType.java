/*
 * Maps each book group to a one-byte code, a display label, a home page key, an Android package
 * key and a domain string. getEnum turns a stored code back into its constant, and getNvGroupTypes
 * picks out a subset of the groups.
 */
package com.solviro.reader.dic;

public enum  EnumBookGroupType {
    MALE((byte)1, "黑岩", "home", "android_version_apk", "solviro"),
    FEMALE((byte)2, "若初", "ruochu", "ruochu_android_version_apk", "ruochu"),
    RUOXIA((byte)3, "若夏", "ruoxia", "ruoxia_android_version_apk", "ruoxia"),
    SNDREAM((byte)4, "少年梦", "sndream", "sndream_android_version_apk", "sndream");

    private byte value;

    private String desc;

    private String homePage;

    private String androidApk;

    private String domain;

    EnumBookGroupType(byte value, String desc, String homePage, String androidApk, String domain) {
        this.value = value;
        this.desc = desc;

        this.homePage = homePage;
        this.androidApk = androidApk;
        this.domain = domain;
    }

    /**
     * Builds a new array on each call holding only FEMALE and RUOXIA, so a caller that changes its
     * copy does not affect other callers.
     */
    public static EnumBookGroupType[] getNvGroupTypes() {
        return new EnumBookGroupType[]{FEMALE, RUOXIA};
    }

    public String getDesc() {
        return desc;
    }

    public byte getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Scans values() and compares each byte code, widened to int, with the argument. For example,
     * getEnum(2) returns FEMALE, while 0, 5 or 257 match nothing and return null, so callers must
     * check for null.
     */
    public static EnumBookGroupType getEnum(int type) {
        EnumBookGroupType[] status = EnumBookGroupType.values();
        for (int i = 0; i < status.length; i++) {
            if (status[i].getValue() == type) {
                return status[i];
            }
        }
        return null;
    }


    public String getAndroidApk() {
        return androidApk;
    }

    public String getHomePage() {
        return homePage;
    }
}
