package com.solviro.reader.dic;

/**
 * 书籍类型（BookHistory 表 bookType 列；未写入时为 0，即小说）
 */
public enum EnumBookType {
	BOOK(0), COMIC(1);

	private int value;

	private EnumBookType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static EnumBookType getEnum(int type) {
		for (EnumBookType e : EnumBookType.values()) {
			if (e.getValue() == type) {
				return e;
			}
		}
		return null;
	}
}
