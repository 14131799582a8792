/*
 * Enumerates card and coupon kinds keyed by a one-byte code, with getEnum mapping a stored byte
 * back to its constant or to null.
 */
package com.solviro.reader.dic;

public enum EnumCardType {
    REPLENISH((byte)0x01, "补签卡"), LOTTERY((byte)0x02, "抽奖券"), DISCOUNT((byte)0x03, "组合优惠券"), AUTHOR_LOTTERY((byte) 0x04,"作者活动抽奖券");

    private byte value;

    private String desc;

    EnumCardType(byte value,String desc){
        this.value=value;
        this.desc=desc;
    }

    public byte getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Takes a byte, so int callers must cast; getEnum((byte) 3) returns DISCOUNT, and 0 returns
     * null.
     */
    public static EnumCardType getEnum(byte type){
        EnumCardType[] cards = EnumCardType.values();
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].getValue()== type){
                return cards[i];
            }
        }
        return null;
    }
}
