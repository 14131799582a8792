/*
 * Three request kinds; the constants carry no numeric code of their own.
 */
package com.solviro.reader.dic;

/**
 * 请求方式
 */
public enum EnumMethodType {
	GET, POST, POST_FILE
}
