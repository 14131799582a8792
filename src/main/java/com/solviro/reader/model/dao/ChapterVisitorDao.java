/*
 * Records visits to chapters in the ChapterVisitor table and lets callers look up a visit by book
 * and chapter, or clear visits for one book or for all books.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.ChapterVisitor;

public class ChapterVisitorDao {
	
	/**
	 * Inserts without checking for an existing row for the same book and chapter.
	 */
	public static void add(ChapterVisitor v){
		String sql = "INSERT INTO ChapterVisitor (bookId, chapterId, createTime) VALUES (?,?,?)";
		Database.execSql(
				sql,
				new Object[] { v.getBookId(), v.getChapterId(),
						v.getCreateTime() });
	}
	
	public static void delBook(int bookId) {
		Database.execSql("DELETE FROM ChapterVisitor WHERE bookId=?",
				new Object[] { bookId });
	}
	
	public static void delAll() {
		Database.execSql("DELETE FROM ChapterVisitor");
	}
	
	/**
	 * Returns the first row matching both ids, or null on no match, a null cursor or an exception.
	 * bookId comes from the argument, while chapterId and createTime are read from columns 1 and
	 * 2.
	 */
	public static ChapterVisitor get(int bookId, int chapterId){
		ChapterVisitor visitor = null;
		String sql = "SELECT bookId, chapterId, createTime FROM ChapterVisitor WHERE bookId = ? AND chapterId = ?";
		String[] selectionArgs = { bookId + "", chapterId + ""};
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(sql, selectionArgs);
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				visitor = new ChapterVisitor();
				visitor.setBookId(bookId);
				visitor.setChapterId(cursor.getInt(1));
				visitor.setCreateTime(cursor.getLong(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return visitor;
	}
}
