/*
 * Defines the book categories, each with an int code and a display label, plus the per-group
 * category lists that pages choose from. getEnum turns a code back into a category, and
 * getValueByDesc and getEnumByName do the same for a label. getAllObjs and getShuKuObjs pick a
 * list by EnumBookGroupType and differ only for FEMALE. The list arrays are static fields returned
 * as they are, so a write into a returned array changes it for every later caller.
 */
package com.solviro.reader.dic;

import com.solviro.reader.util.StringUtil;

public enum EnumBookSortType {
    /**
     * Codes do not follow declaration order (14 comes right after 10, and 11 after 18), so
     * ordinal() and values() order say nothing about a code; look categories up by getValue.
     */
    XUANYI(1, "悬疑"),
    GAOGAN(2, "高干"),
    LISHI(3, "历史"),
    DUSHI(4, "都市"),
    JUNSHI(5, "军事"),
    XUANHUAN(6, "玄幻"),

    XIANXIA(7, "仙侠"),
    WUXIA(8, "武侠"),
    YOUXI(9, "游戏"),
    KEHUAN(10, "科幻"),
    QIHUAN(14, "奇幻"),
    TONGREN(16, "同人"),
    QITA(18, "其它"),
    ZHICHANG(11, "职场"),
    HAOMEN(12, "豪门"),
    ZONGCAI(13, "总裁"),
    JIAKONG(15, "架空"),
    CHUANYUE(17, "穿越"),
    GONGDOU(19, "宫斗"),
    ZHAIDOU(20, "宅斗"),
    QINGCHUN(21, "青春"),
    XIUZHEN(22, "修真"),
    DANMEI(23, "纯爱"),
    LINGYI(24, "灵异"),
    SHEHUI(25, "社会"),
    SHIQIAN(26, "史前"),
    JINGJI(27, "竞技"),
    ZHONGTIAN(28, "种田"),
    WEILAI(29, "未来"),
    JIJIA(30, "机甲"),
    MOSHI(31, "末世"),
    XIAOYUAN(32, "校园"),
    XIMAN(33, "西漫"),
    TANAN(34, "探案"),
    HUNNIAN(35, "婚恋"),
    POXI(36, "婆媳"),
    GUYAN(37, "古言"),
    MINGUO(38, "民国"),
    XIANYAN(39, "现言"),
    BAIHE(40, "百合"),
    WANGYOU(41, "网游"),
    XINGJI(42, "星际"),
    YINENG(43, "异能"),
    HONGHUANG(44, "洪荒"),
    XUEZU(45, "血族"),
    ZUONV(46, "作女"),
    CHONGSHENG(47, "重生"),
    CHUANQI(48, "传奇"),
    YISHI(49, "异世"),
    FUCHOU(50, "复仇"),
    XITONG(51, "系统"),
    MEISHI(52, "美食"),
    SHANGZHAN(53, "商战"),
    XIANSHI(54, "现实"),
    SHANGSHI(55, "丧尸"),
    WUXIANLIU(56, "无限流"),
    ERCIYUAN(57, "二次元"),
    TIYU(58, "体育");

    /**
     * The stored code that getEnum matches and getValueByDesc returns; every code is 1 or higher.
     */
    private int value;

    private String desc;

    /**
     * The MALE list, returned by both getAllObjs and getShuKuObjs; callers receive the constants
     * in the order written here.
     */
    private static EnumBookSortType[] maleObjs = new EnumBookSortType[]{XUANYI, LISHI, JUNSHI, XUANHUAN, QIHUAN, XIANXIA, WUXIA, KEHUAN, YOUXI, TONGREN, SHEHUI};

    private static EnumBookSortType[] femaleObjs = new EnumBookSortType[]{HUNNIAN, DUSHI, ZHICHANG, HAOMEN, ZONGCAI, JIAKONG, CHUANYUE, GONGDOU, ZHAIDOU, QINGCHUN, XIANXIA, LINGYI, XIUZHEN, XUANHUAN, XUANYI, WUXIA, LISHI, DANMEI, TONGREN, SHIQIAN, JINGJI, ZHONGTIAN, KEHUAN, WEILAI, JIJIA, XIAOYUAN, XIMAN, TANAN, POXI, GUYAN, MINGUO, XIANYAN, BAIHE, WANGYOU, XINGJI, YINENG, HONGHUANG, XUEZU, ZUONV};

    private static EnumBookSortType[] ruoxiaObjs = new EnumBookSortType[]{GONGDOU, ZHAIDOU, CHUANYUE, CHONGSHENG, ZHONGTIAN, LINGYI, XIUZHEN,
            XIANXIA, LISHI, CHUANQI, WUXIA, XUANHUAN, XUANYI, JIAKONG, YISHI, FUCHOU, XITONG, MEISHI, TONGREN, QINGCHUN, ZHICHANG, HAOMEN,
            HUNNIAN, SHANGZHAN, YINENG, XIANSHI};

    /**
     * Holds the first nineteen entries of femaleObjs in the same order, followed by ZUONV;
     * getShuKuObjs returns it for FEMALE instead of the longer list.
     */
    private static EnumBookSortType[] femaleShuKuObjs = new EnumBookSortType[]{HUNNIAN, DUSHI, ZHICHANG, HAOMEN, ZONGCAI, JIAKONG, CHUANYUE, GONGDOU, ZHAIDOU, QINGCHUN, XIANXIA, LINGYI, XIUZHEN, XUANHUAN, XUANYI, WUXIA, LISHI, DANMEI, TONGREN, ZUONV};

    /**
     * Reached only through getMaleMobileObjs; no group lookup returns it.
     */
    private static EnumBookSortType[] maleMobileObjs = new EnumBookSortType[]{XUANYI, SHEHUI};

    private static EnumBookSortType[] femaleRankObjs = new EnumBookSortType[]{ZHAIDOU, HUNNIAN};

    private static EnumBookSortType[] sndreamObjs = new EnumBookSortType[]{WUXIANLIU, ERCIYUAN, TIYU, LISHI, DUSHI, XUANHUAN, XIANXIA, WUXIA, YOUXI, KEHUAN, QIHUAN, TONGREN, LINGYI};


    EnumBookSortType(int value, String desc) {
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
     * Matches the label exactly and returns that category's code. It returns 0, which belongs to
     * no category, when nothing matches; a null argument also gives 0, because the stored label's
     * equals(null) is false.
     */
    public static int getValueByDesc(String desc) {
        EnumBookSortType[] status = EnumBookSortType.values();
        for (int i = 0; i < status.length; i++) {
            if (status[i].desc.equals(desc)) {
                return status[i].value;
            }
        }
        return 0;
    }

    /**
     * Returns null for any code with no constant, including the 0 that getValueByDesc returns on a
     * miss.
     */
    public static EnumBookSortType getEnum(int type) {
        EnumBookSortType[] status = EnumBookSortType.values();
        for (int i = 0; i < status.length; i++) {
            if (status[i].getValue() == type) {
                return status[i];
            }
        }
        return null;
    }

    /**
     * Compares the argument with the display label, not with the constant's name(). It returns
     * null without scanning when StringUtil.strIsNull(name) is true.
     */
    public static EnumBookSortType getEnumByName(String name) {
        EnumBookSortType[] status = EnumBookSortType.values();
        if (!StringUtil.strIsNull(name)) {
            for (int i = 0; i < status.length; i++) {
                if (status[i].getDesc().equals(name)) {
                    return status[i];
                }
            }
        }
        return null;
    }

    /**
     * A null groupType throws NullPointerException at the enum switch. The empty array is returned
     * only for a group constant that has no case here, and all four current groups have one.
     */
    public static EnumBookSortType[] getAllObjs(EnumBookGroupType groupType) {
        EnumBookSortType[] bookSortTypeObjs = new EnumBookSortType[0];
        switch (groupType) {
            case MALE:
                bookSortTypeObjs = EnumBookSortType.maleObjs;
                break;
            case FEMALE:
                bookSortTypeObjs = femaleObjs;
                break;
            case RUOXIA:
                bookSortTypeObjs = ruoxiaObjs;
                break;
            case SNDREAM:
                bookSortTypeObjs = sndreamObjs;
                break;
        }
        return bookSortTypeObjs;
    }


    /**
     * Same choice as getAllObjs except that FEMALE gets femaleShuKuObjs.
     */
    public static EnumBookSortType[] getShuKuObjs(EnumBookGroupType groupType) {
        EnumBookSortType[] bookSortTypeObjs = new EnumBookSortType[0];
        switch (groupType) {
            case MALE:
                bookSortTypeObjs = EnumBookSortType.maleObjs;
                break;
            case FEMALE:
                bookSortTypeObjs = femaleShuKuObjs;
                break;
            case RUOXIA:
                bookSortTypeObjs = ruoxiaObjs;
                break;
            case SNDREAM:
                bookSortTypeObjs = sndreamObjs;
                break;
        }
        return bookSortTypeObjs;
    }

    public static EnumBookSortType[] getMaleMobileObjs() {
        return maleMobileObjs;
    }

    public static EnumBookSortType[] getFemaleRankObjs() {
        return femaleRankObjs;
    }

    /**
     * Returns the constant identifier, such as "XUANYI", not the label; getEnumByName cannot
     * resolve this value.
     */
    public String getName() {
        return name();
    }
}
