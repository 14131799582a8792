/*
 * Keeps a reading history in the BookHistory table, where a row is addressed by the pair bookId
 * and bookType, so one id can appear once per type. addHistory and updateHistory both stamp
 * readTime with the current clock, and listBookHistory returns the 50 most recent rows by that
 * stamp. getBook looks up one pair, and a null result tells a caller the pair has no row yet.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.Book;

import java.util.ArrayList;
import java.util.List;

public class BookHistoryDao {
	public static List<Book> listBookHistory() {
		List<Book> list = new ArrayList<Book>();
		// In SQLite, limit 0,50 means offset 0 and count 50, so only the 50 latest reads are
		// returned while older rows stay in the table.
		String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime,lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, readTime, bookType FROM BookHistory order by readTime desc limit 0,50";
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
					book.setReadIime(cursor.getLong(13));
					// bookType is read from column 14 here, while getBook takes it from its
					// argument.
					book.setBookType(cursor.getInt(14));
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
	 * Both bookId and bookType must match. Returns null when there is no row, when the cursor is
	 * null, or on an error.
	 */
	public static Book getBook(int bookId, int bookType) {
		String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, readTime, bookType FROM BookHistory WHERE bookId = ? AND bookType = ?";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql, new String[] { bookId + "", bookType + "" });
			if (cursor == null) {
				return null;
			}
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
				book.setReadIime(cursor.getLong(13));
				// Set from the parameter rather than the cursor, because the WHERE clause already
				// makes the two equal.
				book.setBookType(bookType);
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

	/**
	 * readTime is always the current time and never the book's own value; synchronized serializes
	 * concurrent addHistory calls.
	 */
	public static synchronized void addHistory(Book book) {
		if (book != null) {
			// Inserts without looking for an existing (bookId, bookType) row; getBook is the
			// lookup that can tell whether one exists.
			Database.execSql("INSERT INTO BookHistory (bookId, bookName, authorId, authorName, iconUrlSmall, updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, readTime, bookType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { book.getBookId(), book.getBookName(), book.getAuthorId(), 
					book.getAuthorName(), book.getIconUrlSmall(), book.getUpdateTime(), book.getLastChapterId(), book.getLastChapterName(), book.getIntroduce(),
					book.getFollowStatus(), book.getNotifyNum(), book.getBookStatus(), book.getFinished(), System.currentTimeMillis(), book.getBookType() });
		}
	}

	public static void delHistory(int bookId, int bookType) {
		// Removes only the row for this exact pair, so rows of other types with the same bookId
		// remain.
		Database.execSql("DELETE FROM BookHistory WHERE bookId=? AND bookType=?", new Object[] { bookId, bookType });
	}

	public static void delBookHistoryAll() {
		Database.execSql("DELETE FROM BookHistory");
	}

	/**
	 * Refreshes the metadata and sets readTime to now, which moves the entry to the top of
	 * listBookHistory; followStatus and notifyNum are not written. Unlike addHistory, this method
	 * throws on a null book, because book.getBookName() is called unguarded.
	 */
	public static synchronized void updateHistory(Book book) {
		Database.execSql("UPDATE BookHistory SET bookName=?,authorId=?,authorName=?,iconUrlSmall=?,updateTime=?,lastChapterId=?, lastChapterName=?, introduce=?, bookStatus=?, finished=?, readTime=? WHERE bookId=? AND bookType=?",
				new Object[] { book.getBookName(), book.getAuthorId(), book.getAuthorName(), book.getIconUrlSmall(), book.getUpdateTime(), book.getLastChapterId(),
						book.getLastChapterName(), book.getIntroduce(), book.getBookStatus(), book.getFinished(), System.currentTimeMillis(), book.getBookId(), book.getBookType() });
	}
}
