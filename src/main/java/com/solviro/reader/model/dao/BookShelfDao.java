/*
 * Tracks a long position per book id in the BookShelf table, separate from the Book table's own
 * positionInShelf column. getBookShelf and getBookShelfList read positions, addToBookShelf inserts
 * a row, updateBookShelf rewrites one, and the two delete methods remove one row or all rows.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.BookShelf;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDao {
	public static BookShelf getBookShelf(int bookId) {
		String sql = "SELECT position FROM BookShelf WHERE bookId = ?";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql, new String[] { bookId + "" });
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				BookShelf bookShelf = new BookShelf();
				// bookId comes from the argument because the query selects only the position
				// column.
				bookShelf.setBookId(bookId);
				bookShelf.setPosition(cursor.getLong(0));
				return bookShelf;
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

	public static List<BookShelf> getBookShelfList() {
		List<BookShelf> list = new ArrayList<BookShelf>();
		// There is no ORDER BY, so callers that need the rows ordered by position must sort them
		// themselves.
		String sql = "SELECT bookId,position FROM BookShelf";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					BookShelf bookShelf = new BookShelf();
					bookShelf.setBookId(cursor.getInt(0));
					bookShelf.setPosition(cursor.getLong(1));
					list.add(bookShelf);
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

	public static void addToBookShelf(int bookId, long position) {
		// A plain INSERT with no existence check; use updateBookShelf to change the position of a
		// row that already exists.
		Database.execSql("INSERT INTO BookShelf (bookId, position) VALUES (?,?)", new Object[] { bookId, position });
	}

	public static void delBookShelf(int bookId) {
		Database.execSql("DELETE FROM BookShelf WHERE bookId=?", new Object[] { bookId });
	}

	public static void delBookShelfAll() {
		Database.execSql("DELETE FROM BookShelf");
	}
	
	public static void updateBookShelf(int bookId, long position){
		// Changes nothing when bookId has no row, because it never inserts one.
		Database.execSql("UPDATE BookShelf SET position=? WHERE bookId=?", new Object[] { position, bookId });
	}
}
