package com.solviro.reader.model.domain;

/**
 * A chapter-content reply as kept beside the chapter file (Gson; field names are the reply's
 * keys). key is the first 16 hex characters of the MD5 of the plain chapter text.
 */
public class ChapterCacheExtras {
	private String key;
	private String title;
	private String additional;
	private int preChapterId;
	private int nextChapterId;
	private boolean isFirst;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getAdditional() {
		return additional;
	}

	public int getPreChapterId() {
		return preChapterId;
	}

	public int getNextChapterId() {
		return nextChapterId;
	}

	public boolean isFirst() {
		return isFirst;
	}
}
