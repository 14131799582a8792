/*
 * Names five presenter kinds; the constants carry only their name and ordinal.
 */
package com.solviro.reader.dic;

public enum EnumPresenterType {
	LOGINPRESENTER,
	READHISTORYPRESENTER,
	BOOKLIBRARYPRESENTER,
	BOOKLIBRARYNEWPRESENTER,
	BOOKSORTPRESENTER
}
