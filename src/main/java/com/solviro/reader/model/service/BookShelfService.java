/*
 * Stores each book's position on the shelf through BookShelfDao, keyed by bookId. Every method
 * forwards directly to the DAO, and the BookShelf overloads only unpack bookId and position.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.BookShelfDao;
import com.solviro.reader.model.domain.BookShelf;

import java.util.List;

public class BookShelfService {
	
	private static final String TAG = "BookShelfService";

	public static void updateBookShelf(int bookId,long position) {
		BookShelfDao.updateBookShelf(bookId, position);
	}
	
	/**
	 * A null bookShelf throws NullPointerException before the DAO is reached.
	 */
	public static void updateBookShelf(BookShelf bookShelf) {
		updateBookShelf(bookShelf.getBookId(), bookShelf.getPosition());
	}
	
	public static List<BookShelf> getBookShelfList(){
		return BookShelfDao.getBookShelfList();
	}
	
	public static void addBookShelf(BookShelf bookShelf) {
		addBookShelf(bookShelf.getBookId(), bookShelf.getPosition());
	}
	
	public static void delBookShelfAll() {
		BookShelfDao.delBookShelfAll();
	}
	
	public static BookShelf getBookShelf(int bookId) {
		return BookShelfDao.getBookShelf(bookId);
	}
	
	public static void delBookShelf(int bookId) {
		BookShelfDao.delBookShelf(bookId);
	}
	
	/**
	 * Both addBookShelf overloads end here, in BookShelfDao.addToBookShelf.
	 */
	public static void addBookShelf(int bookId,long position) {
		BookShelfDao.addToBookShelf(bookId, position);
	}
}
