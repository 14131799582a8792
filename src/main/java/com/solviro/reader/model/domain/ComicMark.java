/*
 * Matches Bookmark field for field (bookId, chapterId, position, createTime) but is its own type,
 * so comic and novel marks stay apart in method signatures.
 */
package com.solviro.reader.model.domain;

/**
 * 漫画书签（ComicMark 表，每部漫画一行）
 */
public class ComicMark {
	private int bookId;
	private int chapterId;
	private int position;
	private long createTime;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
