/*
 * Numbers the account kinds with byte codes 1 to 7, and getEnum maps a code back to its constant.
 */
package com.solviro.reader.dic;

/**
 * 第三方账号类型 (新浪、腾讯、百度、微信、游客、手机号、手机号-无密码)
 */
public enum EnumThirdpartType {
	SINA((byte) 1, "新浪"),
	TENCENT((byte) 2, "腾讯"),
	BAIDU((byte) 3, "百度"),
	WEIXIN((byte) 4, "微信"), 
	YOUKE((byte) 5, "游客"),
	MOBILE((byte) 6, "手机号"),
	MOBILE_NOPASS((byte) 7, "手机号-无密码");

	private byte value;
	private String desc;

	private EnumThirdpartType(byte value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * The comparison is byte to byte, so a caller holding an int must cast it first; an unmatched
	 * code such as 0 returns null.
	 */
	public static EnumThirdpartType getEnum(byte type) {
		EnumThirdpartType[] status = EnumThirdpartType.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].getValue() == type) {
				return status[i];
			}
		}
		return null;
	}
}
