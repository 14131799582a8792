/*
 * Sorts characters into the seven kinds listed in the table's comment, then uses a 7x7 table to
 * answer whether a pair of adjacent characters is marked true.
 */
package com.solviro.reader.page;

public class PageConfig {

	private static final String sLeft = "(<[{‘“〔［〈《「『【＜（〖｛";
	private static final String sRight = "\n \"!),:;>]}·”’∶　、。〉》」』】〕〗！＂）"
			+ "，．：；＞？］｝…%";
	private static final String symbol = ".'";

	private static final boolean[][] fusion = {
			// 0：汉字，1：英文字母，2：数字，3：左标点，4：右标点，5：单独标点，6：其它
			{ false, false, false, false, true, true, false }, // 0
			{ false, true, true, false, true, true, false }, // 1
			{ false, true, true, false, true, true, false }, // 2
			{ true, true, true, true, true, true, true }, // 3
			{ false, false, false, false, true, true, false }, // 4
			{ false, true, true, false, true, true, false }, // 5
			{ false, false, false, false, true, true, false }, // 6
	};

	public static boolean fusion(char pre, char next) {
		// The row is the earlier character's kind and the column the later one's. For example, 'a'
		// then '1' is row 1, column 2, which gives true, and two CJK ideographs give false.
		return fusion[getType(pre)][getType(next)];
	}

	private static int getType(char c) {
		return (0x4E00 <= c && c <= 0x9FBB ? 0 : ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ? 1
				: ('0' <= c && c <= '9') ? 2 : sLeft.indexOf(c) > -1 ? 3
						: sRight.indexOf(c) > -1 ? 4 : symbol.indexOf(c) > -1 ? 5
								: 6);
	}

}
