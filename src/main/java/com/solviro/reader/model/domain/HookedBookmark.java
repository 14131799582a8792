/*
 * Bookmark with a progress value beside chapterId and position. bookId and createTime have setters
 * only; no getter here exposes them.
 */
package com.solviro.reader.model.domain;

/**
 * 对话小说书签（HookedBookmark 表）
 */
public class HookedBookmark {
	private int bookId;
	private int chapterId;
	private int position;
	private int progress;
	private long createTime;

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

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
