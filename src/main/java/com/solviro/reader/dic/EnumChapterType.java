/*
 * One chapter type, THANKS, whose code 1 is compared with an entry's type.
 */
package com.solviro.reader.dic;

/**
 * 章节类型（目录条目的 type 字段）：THANKS 为作品感言，不算正文首章
 */
public enum EnumChapterType {
	THANKS(1);

	private int value;

	private EnumChapterType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
