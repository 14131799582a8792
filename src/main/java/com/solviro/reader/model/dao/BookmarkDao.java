/*
 * Stores and reads reading positions in two tables through the shared Database helper. Bookmark
 * rows are looked up by bookId. HookedBookmark rows are looked up by chapterId, or the newest one
 * for a book is picked by createTime. Every read opens a cursor, copies columns by index into a
 * new domain object, and closes the cursor in a finally block; a null cursor or any exception
 * becomes a null result. The writers are upserts that first call the matching getter and then
 * choose between INSERT and UPDATE.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.HookedBookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao {
    /**
     * Returns the first row for bookId, or null when there is no row, the cursor is null or the
     * query throws. Column indexes 0 to 2 follow the SELECT list order, so reordering the columns
     * means changing each getInt/getLong index. The bookId is copied from the argument, not read
     * back from the row.
     */
    public static Bookmark getBookmark(int bookId) {
        Bookmark bookmark = null;

        String sql = "SELECT chapterId,position,createTime FROM Bookmark WHERE bookId = ?";
        // Selection arguments are strings, so the int is turned into text by concatenation; for
        // example 42 becomes "42".
        String[] selectionArgs = {bookId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                bookmark = new Bookmark();
                bookmark.setBookId(bookId);
                bookmark.setChapterId(cursor.getInt(0));
                bookmark.setPosition(cursor.getInt(1));
                bookmark.setCreateTime(cursor.getLong(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block also runs after the early returns inside try, so the cursor is
            // closed on every path where it was opened.
            if (cursor != null)
                cursor.close();
        }
        return bookmark;
    }

    /**
     * Keyed by chapterId rather than bookId, so at most one hooked bookmark per chapter is
     * returned; if several rows match, the first one the cursor yields wins.
     */
    public static HookedBookmark getHookedBookmark(int chapterId) {
        HookedBookmark bookmark = null;

        String sql = "SELECT bookId,position,progress,createTime FROM HookedBookmark WHERE chapterId = ?";
        String[] selectionArgs = {chapterId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                bookmark = new HookedBookmark();
                bookmark.setChapterId(chapterId);
                bookmark.setBookId(cursor.getInt(0));
                bookmark.setPosition(cursor.getInt(1));
                bookmark.setProgress(cursor.getInt(2));
                bookmark.setCreateTime(cursor.getLong(3));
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
     * Ordering by createTime descending makes moveToFirst land on the newest hooked bookmark of
     * the book; for example, rows with createTime 100 and 250 give the 250 one.
     */
    public static HookedBookmark lastHookedBookmark(int bookId) {
        HookedBookmark bookmark = null;

        String sql = "SELECT chapterId,position,progress,createTime FROM HookedBookmark WHERE bookId = ? order by createTime desc";
        String[] selectionArgs = {bookId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                bookmark = new HookedBookmark();
                bookmark.setBookId(bookId);
                bookmark.setChapterId(cursor.getInt(0));
                bookmark.setPosition(cursor.getInt(1));
                bookmark.setProgress(cursor.getInt(2));
                bookmark.setCreateTime(cursor.getLong(3));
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
     * Returns every row in the table. An empty table gives an empty list, while a null cursor or
     * an exception gives null, so callers must handle both cases.
     */
    public static List<Bookmark> listBookmarkAll() {
        List<Bookmark> bookmarks = null;
        String sql = "SELECT bookId,chapterId,position,createTime FROM Bookmark";
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql);
            bookmarks = new ArrayList<Bookmark>();
            if (cursor == null)
                return null;
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark();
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
     * Upsert keyed by bookId that keeps the caller's createTime. A failed lookup also makes
     * getBookmark return null, so a read error leads to the INSERT branch.
     */
    public static void updateBookmark(Bookmark bookmark) {
        Bookmark mark = getBookmark(bookmark.getBookId());
        if (mark == null) {
            // insert
            Database.execSql(
                    "INSERT INTO Bookmark (bookId, chapterId, position, "
                            + "createTime) VALUES (?,?,?,?)",
                    new Object[]{bookmark.getBookId(),
                            bookmark.getChapterId(),
                            bookmark.getPosition(), bookmark.getCreateTime()});
        } else {
            // update
            Database.execSql("UPDATE Bookmark SET chapterId=?,position=?,createTime=? "
                    + "WHERE bookId=?", new Object[]{
                    bookmark.getChapterId(),
                    bookmark.getPosition(), bookmark.getCreateTime(),
                    bookmark.getBookId()});
        }
    }

    /**
     * Same upsert as above, but createTime is stamped with System.currentTimeMillis(), so the
     * stored time is the moment of the write.
     */
    public static void updateBookmark(int bookId, int chapterId, int position) {
        Bookmark mark = getBookmark(bookId);
        if (mark == null) {
            // insert
            Database.execSql(
                    "INSERT INTO Bookmark (bookId, chapterId, position, "
                            + "createTime) VALUES (?,?,?,?)",
                    new Object[]{bookId,
                            chapterId,
                            position, System.currentTimeMillis()});
        } else {
            // update
            Database.execSql("UPDATE Bookmark SET chapterId=?,position=?,createTime=? "
                    + "WHERE bookId=?", new Object[]{
                    chapterId,
                    position, System.currentTimeMillis(),
                    bookId});
        }
    }

    /**
     * Upsert keyed by chapterId, not bookId. The UPDATE also rewrites bookId, so a chapter's row
     * takes whatever book id was passed last. createTime is refreshed on every call, and
     * lastHookedBookmark orders by it.
     */
    public static void updateHookedBookmark(int bookId, int chapterId,
                                            int position, int progress) {
        HookedBookmark bookmark = getHookedBookmark(chapterId);
        if (bookmark == null) {
            // insert
            Database.execSql(
                    "INSERT INTO HookedBookmark (bookId, chapterId, position,progress,"
                            + "createTime) VALUES (?,?,?,?,?)",
                    new Object[]{bookId, chapterId, position, progress,
                            System.currentTimeMillis()});
        } else {
            // update
            Database.execSql("UPDATE HookedBookmark SET bookId=?,position=?,progress=?,createTime=? "
                    + "WHERE chapterId=?", new Object[]{bookId, position, progress,
                    System.currentTimeMillis(), chapterId});
        }

    }

    /**
     * Clears hooked bookmarks for every book at once.
     */
    public static void delHookedBookmarkAll() {
        Database.execSql("DELETE FROM HookedBookmark");
    }

    /**
     * Deletes by chapterId, the same key that getHookedBookmark and updateHookedBookmark use.
     */
    public static void delHookedBookmark(int chapterId) {
        Database.execSql("DELETE FROM HookedBookmark WHERE chapterId=?",
                new Object[]{chapterId});
    }

    public static void delBookmarkAll() {
        Database.execSql("DELETE FROM Bookmark");
    }

    /**
     * Removes only the plain bookmark of the book; its HookedBookmark rows stay.
     */
    public static void delBookmark(int bookId) {
        Database.execSql("DELETE FROM Bookmark WHERE bookId=?",
                new Object[]{bookId});
    }
}
