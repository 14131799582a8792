package com.solviro.reader.model.domain;

/**
 * A paragraph that ends on the shown page: its line index and y on the page, its text and the
 * MD5 of that text (the key of its barrage count).
 */
public class ParagraphEndInfo {
	public int line;
	public int y;
	public String content;
	public String pmd5;
}
