/*
 * Pairs a book id with its catalogue bytes; the setter and getter pass the same array reference,
 * so callers share it.
 */
package com.solviro.reader.model.domain;

/**
 * 书籍目录（BookContent 表）：content 为 ChapterProto 的字节
 */
public class BookContent {
	private int bookId;
	private byte[] content;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
