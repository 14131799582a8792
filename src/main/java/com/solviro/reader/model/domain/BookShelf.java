/*
 * Pairs a book id with a shelf position stored as a long; the two-argument constructor takes
 * position as an int and widens it.
 */
package com.solviro.reader.model.domain;

public class BookShelf {

	/**
	 * Fields are public, so the setters are optional.
	 */
	public long position;
	public int bookId;	//书籍id
	
	public BookShelf(){
		
	}
	
	public BookShelf(int position, int bookId)
	{
		this.position = position;
		this.bookId = bookId;
	}
	
	public void setPosition(long position)
	{
		this.position = position;
	}
	
	public void setBookId(int bookId)
	{
		this.bookId = bookId;
	}
	
	public long getPosition()
	{
		return position;
	}
	
	public int getBookId()
	{
		return bookId;
	}

	@Override
	public String toString() {
		return "BookShelf{" +
				"position=" + position +
				", bookId=" + bookId +
				'}';
	}
}
