/*
 * Maps numeric error codes to named constants, each with a short text tag. getEnum turns a code
 * back into its constant.
 */
package com.solviro.reader.dic;

public enum EnumErrorCodeType {
	NONE(0, "none"),
	NO_OBJECT(1, "no-object"),
	NO_LOGIN(2, "no-login"),
	PAY_NO_MONEY(3, "no-money"),
	PAY_FAIL(4, "buy-fail"),
	PAY_NEED(5, "buy-need"),
	PAY_NEED_SHORT_BOOK(6, "buy-need_short-book"),
	/**
	 * Declared ahead of codes 7 and 8, so ordinal order does not follow the numeric codes. Look up
	 * by getValue, not ordinal().
	 */
	PAY_NEED_FINISH_SALE(9, "buy-need_finish-sale"),
	PAY_NO_MONEY_SHORT_BOOK(7, "no-money-short-book"),
	PAY_FAIL_SHORT_BOOK(8, "pay-fall-short-book"),
	DOWNLOAD_CHAPTER_CONTENT_ERROR(41, "download_chapter_content_error"),// 下载文件出错
	CHECK_CHAPTER_CONTENT_ERROR(42, "check_chapter_content_error"),// 效验下载文件出错
	CAN_NOT_READ_SDCARD(43, "can_not_read_sdcard");

	private int value;
	private String desc;

	private EnumErrorCodeType(int value, String desc){
		this.value = value;
		this.desc = desc;
	}

	public String getDesc(){
		return desc;
	}
	public int getValue() {
		return value;
	}

	/**
	 * Scans every constant for a matching code, and returns null for any code not listed, such as
	 * 10 or 40.
	 */
	public static EnumErrorCodeType getEnum(int type){
		for(int i = 0; i < EnumErrorCodeType.values().length; i++){
			if(EnumErrorCodeType.values()[i].getValue() == type){
				return EnumErrorCodeType.values()[i];
			}
		}
		return null;
	}
}
