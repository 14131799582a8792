package com.solviro.reader.model.domain;

/**
 * One barrage (danmaku) on a paragraph, as the paragraph list shows it.
 */
public class Barrage {
	public String id;
	public int bookId;
	public int status;
	public int userId;
	public int hostId;
	public String content;
	public String iconUrlSmall;
	public String userName;
	public String pmd5;		// MD5 of the paragraph text
	public String showTime;
}
