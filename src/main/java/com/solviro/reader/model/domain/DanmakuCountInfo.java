package com.solviro.reader.model.domain;

/**
 * The barrage count of one paragraph of a chapter, as the reader gets it from the server:
 * pmd5 is the MD5 of the paragraph's text, hostId the chapter.
 */
public class DanmakuCountInfo {
	public int count;
	public int hostId;
	public String pmd5;
}
