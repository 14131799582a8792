/*
 * Keeps a reading position per comic in the ComicMark table. The getters copy cursor columns into
 * a ComicMark and turn a null cursor or an exception into null. The writers call getBookmark first
 * and then choose between INSERT and UPDATE keyed by bookId, so each write costs one query plus
 * one statement.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.ComicMark;

import java.util.ArrayList;
import java.util.List;

public class ComicMarkDao {
    /**
     * Returns the first row for bookId, or null. bookId is copied from the argument, while the
     * other fields come from columns 0 to 2.
     */
    public static ComicMark getBookmark(int bookId) {
        ComicMark bookmark = null;

        String sql = "SELECT chapterId,position,createTime FROM ComicMark WHERE bookId = ?";
        String[] selectionArgs = {bookId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                bookmark = new ComicMark();
                bookmark.setBookId(bookId);
                bookmark.setChapterId(cursor.getInt(0));
                bookmark.setPosition(cursor.getInt(1));
                bookmark.setCreateTime(cursor.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bookmark;
    }

    /**
     * Same columns as getBookmark but ordered by createTime descending, so when a book has several
     * rows the newest one is returned; with a single row both methods give the same result.
     */
    public static ComicMark lastReadComicMark(int bookId) {
        ComicMark bookmark = null;

        String sql = "SELECT chapterId,position,createTime FROM ComicMark WHERE bookId = ? order by createTime desc";
        String[] selectionArgs = {bookId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                bookmark = new ComicMark();
                bookmark.setBookId(bookId);
                bookmark.setChapterId(cursor.getInt(0));
                bookmark.setPosition(cursor.getInt(1));
                bookmark.setCreateTime(cursor.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bookmark;
    }

    /**
     * An empty table gives an empty list, while a null cursor or an exception gives null.
     */
    public static List<ComicMark> listBookmarkAll() {
        List<ComicMark> bookmarks = null;
        String sql = "SELECT bookId,chapterId,position,createTime FROM ComicMark";
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql);
            bookmarks = new ArrayList<ComicMark>();
            if (cursor == null)
                return null;
            while (cursor.moveToNext()) {
                ComicMark bookmark = new ComicMark();
                bookmark.setBookId(cursor.getInt(0));
                bookmark.setChapterId(cursor.getInt(1));
                bookmark.setPosition(cursor.getInt(2));
                bookmark.setCreateTime(cursor.getLong(3));
                bookmarks.add(bookmark);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return bookmarks;
    }

    /**
     * Keeps the createTime carried by the ComicMark. A failed lookup in getBookmark also sends the
     * call to the INSERT branch.
     */
    public static void updateBookmark(ComicMark bookmark) {
        ComicMark mark = getBookmark(bookmark.getBookId());
        if (mark == null) {
            // insert
            Database.execSql(
                    "INSERT INTO ComicMark (bookId, chapterId, position, "
                            + "createTime) VALUES (?,?,?,?)",
                    new Object[]{bookmark.getBookId(),
                            bookmark.getChapterId(),
                            bookmark.getPosition(), bookmark.getCreateTime()});
        } else {
            // update
            Database.execSql("UPDATE ComicMark SET chapterId=?,position=?,createTime=? "
                    + "WHERE bookId=?", new Object[]{
                    bookmark.getChapterId(),
                    bookmark.getPosition(), bookmark.getCreateTime(),
                    bookmark.getBookId()});
        }
    }

    /**
     * Stamps createTime with the current time, which is the value lastReadComicMark orders by.
     */
    public static void updateBookmark(int bookId, int chapterId, int position) {
        ComicMark mark = getBookmark(bookId);
        if (mark == null) {
            // insert
            Database.execSql(
                    "INSERT INTO ComicMark (bookId, chapterId, position, "
                            + "createTime) VALUES (?,?,?,?)",
                    new Object[]{bookId,
                            chapterId,
                            position, System.currentTimeMillis()});
        } else {
            // update
            Database.execSql("UPDATE ComicMark SET chapterId=?,position=?,createTime=? "
                            + "WHERE bookId=?",
                    new Object[]{chapterId, position, System.currentTimeMillis(),
                            bookId});
        }
    }

    public static void delBookmarkAll() {
        Database.execSql("DELETE FROM ComicMark");
    }

    /**
     * Deletes only ComicMark rows; the lastReadChapterId copy stored in the Comic table is left as
     * it is.
     */
    public static void delBookmark(int bookId) {
        Database.execSql("DELETE FROM ComicMark WHERE bookId=?",
                new Object[]{bookId});
    }
}
