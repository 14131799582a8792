/*
 * Lists type codes for shelf and comic loading, login and logout, each with an int code and a
 * label. getEnum maps a code back to its constant.
 */
package com.solviro.reader.dic;

/**
 * 类型
 */
public enum EnumLocalTType {
	/**
	 * Codes run from 0 through 18 with no gaps, in declaration order, so each code currently
	 * equals its ordinal. Lookups still go by value.
	 */
	NONE(0, ""),
	RELOAD_SHELF_FROM_NET(1,"从网络加载书架"),
	RELOAD_SHELF_FROM_DB(2, "从本地加载书架"),
	RELOAD_SHELF_NO_NEED(3, "书架无更新内容"),
	SHELF_SHOW_EMPTY(4, "显示空书架"),
	SHELF_SHOW_ADD(5, "加载书籍"),
	SHELF_SHOW_ADD_END(6, "更新完毕"),
	SHELF_SHOW_NO_UPDATE(7, "没有更新"),
	LOGOUT(8, "用户退出"),
	LOGIN(9, "用户登录"),
	BUY_BALE(10, "购买组合套餐"),
	//漫画
	COMIC_DATA(11, ""),
	RELOAD_COMIC_FROM_NET(12,"从网络加载漫画"),
	RELOAD_COMIC_FROM_DB(13, "从本地加载漫画"),
	RELOAD_COMIC_NO_NEED(14, "漫画无更新内容"),
	COMIC_SHOW_EMPTY(15, "显示空漫画"),
	COMIC_SHOW_ADD(16, "加载漫画"),
	COMIC_SHOW_ADD_END(17, "漫画更新完毕"),
	COMIC_SHOW_NO_UPDATE(18, "漫画没有更新");
	
	private int value;
	private String desc;
	
	private EnumLocalTType(int value, String desc){
		this.value = value;
		this.desc = desc;
	}
	
	public String getDesc(){
		return desc;
	}
	public int  getValue() {
		return value;
	}
	
	/**
	 * Returns null for any code outside 0 to 18.
	 */
	public static EnumLocalTType  getEnum(int type){
		for(int i=0; i<EnumLocalTType.values().length; i++){
			if(EnumLocalTType.values()[i].getValue() == type){
				return EnumLocalTType.values()[i];
			} 
		}
		return null;		
	}	
}
