/*
 * Holds the result of reading a local-book chapter: state, text, a name and lastChapterId, each
 * set separately; unset fields keep Java defaults, null or 0, so check state first.
 */
package com.solviro.reader.model.domain;

/**
 * 读取本地书章节的结果。state: 1 成功，3 无此章节或书
 */
public class ChapterResultLocal {
	private int state;
	private String data;
	private String name;
	private int lastChapterId;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLastChapterId() {
		return lastChapterId;
	}

	public void setLastChapterId(int lastChapterId) {
		this.lastChapterId = lastChapterId;
	}
}
