/*
 * A word kind for layout, with TEXT as its only constant.
 */
package com.solviro.reader.dic;

/**
 * 排版单词类型
 */
public enum EnumWordType {
	TEXT
}
