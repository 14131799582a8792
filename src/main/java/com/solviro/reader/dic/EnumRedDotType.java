/*
 * Maps integer codes 0 to 9 onto show and hide states for the red dots, where each section takes
 * an even code to show and the next odd code to hide; getEnum turns a stored or received code back
 * into its constant.
 */
package com.solviro.reader.dic;

/**
 * 首页下面tab上的红点状态类型：
 * 1、商城显示和隐藏
 * 2、书架显示和隐藏
 * 3、发现显示和隐藏
 * 4、我的显示和隐藏
 * 5、消息中心显示和隐藏
 */
public enum EnumRedDotType {
	STORE_SHOW(0, "显示商城红点"),
	STORE_HIDE(1, "隐藏商城红点"), 
	SHELF_SHOW(2, "显示书架红点"),
	SHELF_HIDE(3, "隐藏书架红点"),
	DISCOVER_SHOW(4, "显示发现红点"),
	DISCOVER_HIDE(5, "隐藏发现红点"), 
	MINE_SHOW(6, "显示我的红点"),
	MINE_HIDE(7, "隐藏我的红点"),
	MESSAGE_CENTER_SHOW(8, "显示消息中心红点"),
	MESSAGE_CENTER_HIDE(9, "隐藏消息中心红点");

	private int value;
	private String desc;

	private EnumRedDotType(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int getValue() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Scans values() in declaration order; any code outside 0 to 9 returns null, so callers must
	 * null-check the result.
	 */
	public static EnumRedDotType getEnum(int type) {
		EnumRedDotType[] status = EnumRedDotType.values();
		for (int i = 0; i < status.length; i++) {
			if (status[i].getValue() == type) {
				return status[i];
			}
		}
		return null;
	}

}
