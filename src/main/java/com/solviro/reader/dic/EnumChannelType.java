/*
 * Maps distribution channels to an int code and a channel string. Two getEnum overloads resolve
 * either the code or the exact string back to a constant, and both return null when nothing
 * matches. Codes run from 0 to 23 with one gap.
 */
package com.solviro.reader.dic;

public enum EnumChannelType {

    CHANNEL_WAP(0, "solviro-wap"),
    CHANNEL_360(1, "solviro-360"),
    CHANNEL_XIAOMI(2, "solviro-xiaomi"),
    CHANNEL_WANDOUJIA(3, "solviro-wandoujia"),
    CHANNEL_QQ(4, "solviro-qq"),
    CHANNEL_NEARME(5, "solviro-nearme"),
    CHANNEL_UC(6, "solviro-uc"),
    CHANNEL_MEIZU(7, "solviro-meizu"),
    CHANNEL_LENOVO(8, "solviro-lenovo"),
    CHANNEL_MUMAYI(9, "solviro-mumayi"),
    CHANNEL_MM(10, "solviro-mm"),
    CHANNEL_SOGOU(11, "solviro-sogou"),
    CHANNEL_SINA(12, "solviro-sina"),
    CHANNEL_WO(13, "solviro-wo"),
    CHANNEL_GFAN(14, "solviro-gfan"),
    CHANNEL_IJINSHAN(15, "solviro-ijinshan"),
    CHANNEL_TAOBAO(16, "solviro-taobao"),
    /**
     * No constant has code 17, so getEnum(17) returns null.
     */
    CHANNEL_OPPO(18, "solviro-oppo"),
    CHANNEL_SUNING(19, "solviro-suning"),
    CHANNEL_ANZHI(20, "solviro-anzhi"),
    CHANNEL_91(21, "solviro-91"),
    CHANNEL_BAIDUYUN(22, "solviro-baiduyun"),
    CHANNEL_3G(23, "solviro-3g");

    /**
     * The numeric code matched by getEnum(int).
     */
    private int value;

    private String desc;

    EnumChannelType(int value, String desc) {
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
     * An int argument selects this overload; a bare null literal cannot be an int, so
     * getEnum(null) resolves to the String overload.
     */
    public static EnumChannelType getEnum(int type) {
        EnumChannelType[] channels = EnumChannelType.values();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].getValue() == type) {
                return channels[i];
            }
        }
        return null;
    }

    /**
     * Matches the whole channel string with case-sensitive equals, so "solviro-QQ" finds nothing.
     * A null argument returns null, because each stored string's equals(null) is false.
     */
    public static EnumChannelType getEnum(String desc){
        EnumChannelType[] channels = EnumChannelType.values();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i].getDesc().equals(desc)){
                return channels[i];
            }
        }
        return null;
    }
}
