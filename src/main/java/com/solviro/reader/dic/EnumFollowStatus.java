package com.solviro.reader.dic;

/**
 * 书架书籍的更新提醒状态（Book 表 followStatus 列）：NORMAL 提醒，READED 不提醒
 */
public enum EnumFollowStatus {
	NORMAL(0), READED(1);

	private int value;

	private EnumFollowStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
