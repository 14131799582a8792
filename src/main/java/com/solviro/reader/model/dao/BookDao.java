/*
 * Reads and writes shelf rows in the Book table, mapping each row's fourteen columns onto a Book
 * by fixed column index. listBookShelf, listBookShelfOrderByPosition and getBook share one column
 * order, so the cursor indices 0 to 13 must stay aligned with their SELECT lists. addBook fills
 * positionInShelf from updateTime when it is unset. updateBook never writes followStatus,
 * notifyNum or positionInShelf, which change only through their own single-column updaters.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.domain.Book;

import java.util.ArrayList;
import java.util.List;

public class BookDao {
	/**
	 * Returns books with the highest positionInShelf first; a null cursor or a query error gives
	 * an empty list, never null.
	 */
	public static List<Book> listBookShelf() {
		List<Book> list = new ArrayList<Book>();
		// The getInt, getString and getLong indices below depend on the column positions in this
		// SELECT, so reordering one requires reordering the other.
		String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime,lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf FROM Book order by positionInShelf desc ";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Book book = new Book();
					book.setBookId(cursor.getInt(0));
					book.setBookName(cursor.getString(1));
					book.setAuthorId(cursor.getInt(2));
					book.setAuthorName(cursor.getString(3));
					book.setIconUrlSmall(cursor.getString(4));
					book.setUpdateTime(cursor.getLong(5));
					book.setLastChapterId(cursor.getInt(6));
					book.setLastChapterName(cursor.getString(7));
					book.setIntroduce(cursor.getString(8));
					book.setFollowStatus(cursor.getInt(9));
					book.setNotifyNum(cursor.getInt(10));
					book.setBookStatus(cursor.getInt(11));
					book.setFinished(cursor.getInt(12));
					book.setPositionInShelf(cursor.getLong(13));
					list.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Runs the same query and mapping as listBookShelf, so both methods return the same descending
	 * positionInShelf order.
	 */
	public static List<Book> listBookShelfOrderByPosition() {
		List<Book> list = new ArrayList<Book>();
		String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime,lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf FROM Book order by positionInShelf desc ";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					Book book = new Book();
					book.setBookId(cursor.getInt(0));
					book.setBookName(cursor.getString(1));
					book.setAuthorId(cursor.getInt(2));
					book.setAuthorName(cursor.getString(3));
					book.setIconUrlSmall(cursor.getString(4));
					book.setUpdateTime(cursor.getLong(5));
					book.setLastChapterId(cursor.getInt(6));
					book.setLastChapterName(cursor.getString(7));
					book.setIntroduce(cursor.getString(8));
					book.setFollowStatus(cursor.getInt(9));
					book.setNotifyNum(cursor.getInt(10));
					book.setBookStatus(cursor.getInt(11));
					book.setFinished(cursor.getInt(12));
					book.setPositionInShelf(cursor.getLong(13));
					list.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns null when no row matches, when the cursor is null, or when the query throws.
	 */
	public static Book getBook(int bookId) {
		String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf FROM Book WHERE bookId = ?";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql, new String[] { bookId + "" });
			if (cursor == null) {
				return null;
			}
			// Only the first matching row is mapped.
			if (cursor.moveToFirst()) {
				Book book = new Book();
				book.setBookId(cursor.getInt(0));
				book.setBookName(cursor.getString(1));
				book.setAuthorId(cursor.getInt(2));
				book.setAuthorName(cursor.getString(3));
				book.setIconUrlSmall(cursor.getString(4));
				book.setUpdateTime(cursor.getLong(5));
				book.setLastChapterId(cursor.getInt(6));
				book.setLastChapterName(cursor.getString(7));
				book.setIntroduce(cursor.getString(8));
				book.setFollowStatus(cursor.getInt(9));
				book.setNotifyNum(cursor.getInt(10));
				book.setBookStatus(cursor.getInt(11));
				book.setFinished(cursor.getInt(12));
				book.setPositionInShelf(cursor.getLong(13));
				return book;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void addBook(Book book) {
		// A null book is ignored and nothing is written.
		if (book != null) {
			long positionInShelf = book.getPositionInShelf();
			// Zero means no position was set, so updateTime takes its place in the descending
			// sort. For example, a book with updateTime 500 and no position sorts above a book
			// stored with position 300.
			if (positionInShelf == 0) {
				positionInShelf = book.getUpdateTime();
			}
			// The Object array is positional and must match the fourteen listed columns in order,
			// ending with the possibly substituted positionInShelf.
			Database.execSql("INSERT INTO Book (bookId, bookName, authorId, authorName, iconUrlSmall, updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { book.getBookId(), book.getBookName(), book.getAuthorId(), book.getAuthorName(), book.getIconUrlSmall(), book.getUpdateTime(), 
					book.getLastChapterId(), book.getLastChapterName(), book.getIntroduce(), book.getFollowStatus(), book.getNotifyNum(), book.getBookStatus(), book.getFinished(), positionInShelf });
		}
	}

	public static void delBook(int bookId) {
		Database.execSql("DELETE FROM Book WHERE bookId=?", new Object[] { bookId });
	}

	public static void delBookAll() {
		Database.execSql("DELETE FROM Book");
	}

	/**
	 * Static synchronized, so concurrent updateBook calls run one at a time, but the other write
	 * methods do not take this lock. followStatus, notifyNum and positionInShelf are left out, so
	 * values set through the dedicated updaters survive a metadata refresh.
	 */
	public static synchronized void updateBook(Book book) {
		if (book != null) {
			Database.execSql("UPDATE Book SET bookName=?,authorId=?,authorName=?,iconUrlSmall=?,updateTime=?,lastChapterId=?, lastChapterName=?, introduce=?, bookStatus=?, finished=? WHERE bookId=?",
					new Object[] { book.getBookName(), book.getAuthorId(), book.getAuthorName(), book.getIconUrlSmall(), book.getUpdateTime(), 
					book.getLastChapterId(), book.getLastChapterName(), book.getIntroduce(), book.getBookStatus(), book.getFinished(), book.getBookId() });
		}
	}

	public static void updateBookFollowStatus(int bookId, EnumFollowStatus followStatus){
		// Stores the enum's getValue(); a null followStatus throws before any SQL runs.
		Database.execSql("UPDATE Book SET followStatus=? WHERE bookId=?", new Object[] { followStatus.getValue(), bookId });
	}
	
	public static void updateBookPositionInShelf(int bookId, long position){
		// A larger position moves the book toward the top of both shelf listings, because they
		// sort by positionInShelf in descending order.
		Database.execSql("UPDATE Book SET positionInShelf=? WHERE bookId=?", new Object[] { position, bookId });
	}
	
	public static void updateBookNotifyNum(int bookId, int notifyNum){
		// Overwrites the stored count with the given value rather than adding to it.
		Database.execSql("UPDATE Book SET notifyNum=? WHERE bookId=?", new Object[] { notifyNum, bookId });
	}
	
	public static void updateBookStatus(int bookId, int bookStatus){
		// Writes only bookStatus, leaving finished and the other columns untouched.
		Database.execSql("UPDATE Book SET bookStatus=? WHERE bookId=?", new Object[] { bookStatus, bookId });
	}
}
