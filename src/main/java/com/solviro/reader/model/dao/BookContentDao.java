/*
 * Stores one binary content blob per book id in the BookContent table. getBookContent reads it,
 * and setBookContent writes it, using that same read to choose between INSERT and UPDATE.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.BookContent;

public class BookContentDao {
	public static BookContent getBookContent(int bookId) {
		String sql = "SELECT bookId,content FROM BookContent WHERE bookId = ?";
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql, new String[] { bookId + "" });
			if (cursor == null) {
				return null;
			}
			// Only the first row is mapped, and the content comes back as raw bytes from getBlob.
			if (cursor.moveToFirst()) {
				BookContent content = new BookContent();
				content.setBookId(cursor.getInt(0));
				content.setContent(cursor.getBlob(1));
				return content;
			} else {
				return null;
			}
		} catch (Exception e) {
			// The error is printed and the method falls through to return null, so a failed query
			// looks the same as a missing row.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static void delBookContent(int bookId) {
		Database.execSql("DELETE FROM BookContent WHERE bookId=?", new Object[] { bookId });
	}

	public static void delBookContentAll() {
		Database.execSql("DELETE FROM BookContent");
	}

	public static void setBookContent(BookContent bookContent) {
		// A read failure also returns null here, which sends the call down the INSERT branch.
		BookContent bc = getBookContent(bookContent.getBookId());
		if (bc == null) {
			Database.execSql("INSERT INTO BookContent (bookId, content) VALUES (?,?)",
					new Object[] { bookContent.getBookId(), bookContent.getContent() });
		} else {
			Database.execSql("UPDATE BookContent SET content=? WHERE bookId=?",
					new Object[] { bookContent.getContent(), bookContent.getBookId() });
		}
	}
}
