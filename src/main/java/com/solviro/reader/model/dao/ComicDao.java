/*
 * Keeps the comic shelf in the Comic table through the Database helper. The two list methods run
 * the same query ordered by positionInShelf descending, so the largest value comes first. On a
 * null cursor or exception they return the rows already read rather than null, while getBook
 * returns null. addBook fills in a default shelf position and the last-read chapter before
 * inserting. updateBook rewrites the descriptive columns only, leaving follow status, notify
 * count, shelf position and last-read chapter to the single-column updaters.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.ComicMarkService;

import java.util.ArrayList;
import java.util.List;

public class ComicDao {
    /**
     * Column indexes 0 to 15 follow the SELECT list. The same mapping is repeated in
     * listBookShelfOrderByPosition and getBook, so a new column must be added at the same index in
     * all three.
     */
    public static List<Comic> listBookShelf() {
        // Created before the query, so an empty table or a null cursor gives an empty list, and a
        // failure part way through gives a partial list, never null.
        List<Comic> list = new ArrayList<Comic>();
        String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime,lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf, iconUrlHori, lastReadChapterId  FROM Comic order by positionInShelf desc ";
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Comic book = new Comic();
                    // The table's bookId column holds the comic id that setComicId receives.
                    book.setComicId(cursor.getInt(0));
                    book.setComicName(cursor.getString(1));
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
                    book.setIconUrlHori(cursor.getString(14));
                    book.setLastReadChapterId(cursor.getInt(15));
                    list.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Same SQL, column mapping and positionInShelf descending order as listBookShelf, so both
     * return the same list.
     */
    public static List<Comic> listBookShelfOrderByPosition() {
        List<Comic> list = new ArrayList<Comic>();
        String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime,lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf, iconUrlHori, lastReadChapterId FROM Comic order by positionInShelf desc ";
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Comic book = new Comic();
                    book.setComicId(cursor.getInt(0));
                    book.setComicName(cursor.getString(1));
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
                    book.setIconUrlHori(cursor.getString(14));
                    book.setLastReadChapterId(cursor.getInt(15));
                    list.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Unlike the list methods, this returns null when the comic is not found, when the cursor is
     * null or when the query throws.
     */
    public static Comic getBook(int bookId) {
        Comic book = null;
        String sql = "SELECT bookId,bookName,authorId,authorName,iconUrlSmall,updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf, iconUrlHori, lastReadChapterId  FROM Comic WHERE bookId = ?";
        String[] selectionArgs = {bookId + ""};
        Cursor cursor = null;
        try {
            cursor = Database.findAllBySql(sql, selectionArgs);
            if (cursor == null)
                return null;
            if (cursor.moveToFirst()) {
                book = new Comic();
                book.setComicId(cursor.getInt(0));
                book.setComicName(cursor.getString(1));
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
                book.setIconUrlHori(cursor.getString(14));
                book.setLastReadChapterId(cursor.getInt(15));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return book;
    }

    /**
     * Inserts without checking for an existing row with the same bookId. A null comic is ignored.
     */
    public static void addBook(Comic book) {
        if (book != null) {
            long positionInShelf = book.getPositionInShelf();
            // Zero means no shelf position was set, so updateTime is stored instead. For example,
            // position 0 with updateTime 5000 stores 5000, so a more recently updated comic sorts
            // higher in the descending shelf order.
            if (positionInShelf == 0) {
                positionInShelf = book.getUpdateTime();
            }

            // Pulls the saved reading position through ComicMarkService so the new row starts with
            // the last read chapter. This sets the value on the Comic object passed in, not only
            // in the database.
            ComicMark bookmark = ComicMarkService.getBookmark(book
                    .getComicId());
            if (bookmark != null) {
                book.setLastReadChapterId(bookmark.getChapterId());
            }
            Database.execSql(
                    "INSERT INTO Comic (bookId, bookName, authorId, authorName, iconUrlSmall, updateTime, lastChapterId, lastChapterName, introduce, followStatus, notifyNum, bookStatus, finished, positionInShelf, iconUrlHori, lastReadChapterId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{book.getComicId(), book.getComicName(),
                            book.getAuthorId(), book.getAuthorName(),
                            book.getIconUrlSmall(), book.getUpdateTime(),
                            book.getLastChapterId(), book.getLastChapterName(),
                            book.getIntroduce(), book.getFollowStatus(),
                            book.getNotifyNum(), book.getBookStatus(),
                            book.getFinished(), positionInShelf,
                            book.getIconUrlHori(), book.getLastReadChapterId()});
        }
    }

    public static void delBook(int bookId) {
        Database.execSql("DELETE FROM Comic WHERE bookId=?",
                new Object[]{bookId});
    }

    public static void delBookAll() {
        Database.execSql("DELETE FROM Comic");
    }

    /**
     * Synchronized on the class, so concurrent updateBook calls run one at a time; the other
     * methods here are not synchronized and can interleave with it. An UPDATE that matches no
     * bookId changes no rows.
     */
    public synchronized static void updateBook(Comic book) {
        if (book != null) {
            Database.execSql(
                    "UPDATE Comic SET bookName=?,authorId=?,authorName=?,iconUrlSmall=?,updateTime=?,lastChapterId=?, lastChapterName=?, introduce=?, bookStatus=?, finished=?,iconUrlHori=? "
                            + "WHERE bookId=?",
                    new Object[]{book.getComicName(), book.getAuthorId(), book.getAuthorName(),
                            book.getIconUrlSmall(), book.getUpdateTime(),
                            book.getLastChapterId(), book.getLastChapterName(),
                            book.getIntroduce(), book.getBookStatus(),
                            book.getFinished(), book.getIconUrlHori(), book.getComicId()});

        }
    }

    /**
     * Stores the enum's numeric value from getValue(); a null followStatus throws a
     * NullPointerException before any SQL runs.
     */
    public static void updateBookFollowStatus(int bookId, EnumFollowStatus followStatus) {
        Database.execSql("UPDATE Comic SET followStatus=? "
                        + "WHERE bookId=?",
                new Object[]{followStatus.getValue(), bookId});
    }

    /**
     * listBookShelf sorts by this value in descending order, so a value larger than every other
     * comic's moves this comic to the front.
     */
    public static void updateBookPositionInShelf(int bookId, long position) {
        Database.execSql("UPDATE Comic SET positionInShelf=? "
                        + "WHERE bookId=?",
                new Object[]{position, bookId});
    }

    public static void updateBookNotifyNum(int bookId, int notifyNum) {
        Database.execSql("UPDATE Comic SET notifyNum=? "
                        + "WHERE bookId=?",
                new Object[]{notifyNum, bookId});
    }

    /**
     * Changes only bookStatus; updateBook also overwrites this column with the value held by its
     * Comic.
     */
    public static void updateBookStatus(int bookId, int bookStatus) {
        Database.execSql("UPDATE Comic SET bookStatus=? "
                        + "WHERE bookId=?",
                new Object[]{bookStatus, bookId});
    }
}
