/*
 * Lists vote ticket kinds, each with an int code and a display label; getEnum turns a stored code
 * back into its constant.
 */
package com.solviro.reader.dic;

public enum EnumBookVoteType {
    /**
     * Labels are not unique: codes 9 and 10 carry the same labels as 7 and 8, so only the code
     * identifies a constant.
     */
    SUPPORT(1, "黑岩推荐票"), RUOCHUSUPPORT(2, "若初推荐票"), MONTHLY(3, "黑岩钻石票"), RUOCHUMONTHLY(4, "若初钻石票"), RUOXIA_SUPPORT(5, "若夏推荐票"), RUOXIA_MONTHLY(6, "若夏钻石票"),
    SNDREAM_SUPPORT(7, "少年梦推荐票"), SNDREAM_MONTHLY(8, "少年梦钻石票"), ZHANGWEN_SUPPORT(9, "少年梦推荐票"), ZHANGWEN_MONTHLY(10, "少年梦钻石票");

    private int value;

    private String desc;

    EnumBookVoteType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code outside 1 to 10.
     */
    public static EnumBookVoteType getEnum(int type) {
        EnumBookVoteType[] status = EnumBookVoteType.values();
        for (int i = 0; i < status.length; i++) {
            if (status[i].getValue() == type) {
                return status[i];
            }
        }
        return null;
    }
}
