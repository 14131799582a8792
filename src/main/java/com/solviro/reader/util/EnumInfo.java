package com.solviro.reader.util;

/**
 * The error codes that the server puts in a reply's "code" field.
 */
public enum EnumInfo {
	ACCOUNTS_NO_LOGIN("ac-62","您还没有登录"),
	PAY_MONEY_INSUFFICIENT("pay-1","余额不足"),
	PAYED_NEED("pay-2","本章需要购买"),
	PAY_FAIL("pay-3","购买失败"),
	PAY_FAIL_SHORT_BOOK("pay-4","购买短篇作品失败"),
	PAY_FAIL_FINISH_SALE("pay-5","购买完本打折作品失败"),
	OBJECT_NOT_EXIST("obj-1","内容不存在"),
	;
	private String code;
	private String desc;

	private EnumInfo(String code,String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * An unknown or null code returns null.
	 */
	public static EnumInfo getEnum(String code) {
		for (EnumInfo info : values()) {
			if (info.code.equals(code)) {
				return info;
			}
		}
		return null;
	}
}
