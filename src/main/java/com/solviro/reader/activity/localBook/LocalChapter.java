/*
 * Holds one chapter of a local txt book as a numeric id paired with a name, read and set through
 * plain accessors.
 */
package com.solviro.reader.activity.localBook;

/**
 * 本地 txt 书的一章：id 为章节序号（从 0 起）
 */
public class LocalChapter {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
