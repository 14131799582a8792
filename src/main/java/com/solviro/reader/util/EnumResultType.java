/*
 * Maps the numeric result codes 1 to 11 to named result types with short Chinese descriptions, and
 * turns a code into a user-facing message for some of them.
 */
package com.solviro.reader.util;

public enum EnumResultType {
	NOLOGIN(1,"未登录"),			//未登录
	NOACTIVE(2,"未激活"),			//未激活
	TOOFAST(3,"操作太快"),			//操作太快
	SHUTUP(4,"被禁言"),			//被禁言
	NOMONEY(5,"余额不足"),			//余额不足
	DOING(6,"正在进行中"),			//正在进行中
	DONE(7,"已抢完"),			//已抢完
	UMPAY_TOO_FAST(8,"umpay充值太快"),			//umpay充值太快
	NOTHING(9,"内容为空"),			//内容为空
	NOOBJECT(10,"不存在"),			//不存在
	NORIGHT(11,"无权限"),			//无权限

	;
	private int value;
	private String desc;

	private EnumResultType(int value,String desc) {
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
	 * Linear scan over values(); any code without a constant, such as 0 or 12, returns null.
	 */
	public static EnumResultType getEnum(int value) {
		EnumResultType[] states = EnumResultType.values();
		for (int i = 0; i < states.length; i++) {
			if (states[i].getValue() == value) {
				return states[i];
			}
		}
		return null;
	}

	/**
	 * Unknown codes and the six types with no case below (NOMONEY, DOING, DONE, UMPAY_TOO_FAST,
	 * NOTHING, NOOBJECT) give an empty string, not desc.
	 */
	public static String getHumanDesc(int resultType){
		EnumResultType resultType1 = getEnum(resultType);
		String statusStr ="";
		if(resultType1 ==null){
			return "";
		}
		switch (resultType1){
			case NOACTIVE:{
				statusStr="您的账户尚未激活";
			}break;
			case SHUTUP:{
				statusStr="您的账户已被禁言";
			}break;
			case TOOFAST:{
				statusStr="发的太快啦";
			}break;
			case NOLOGIN:{
				statusStr="您还没有登录";
			}break;
			case NORIGHT:{
				statusStr="您没有权限";
			}break;
			default:break;
		}
		return statusStr;
	}
}
