/*
 * Wraps ComicDao with static helpers that turn server JSON or a Book into a Comic and then add,
 * update or delete shelf rows, or change a row's notify count, follow status, shelf position or
 * status. JSON input always goes through getComic(JSONObject) first, and a null result from that
 * parse means nothing is written. The add-or-update methods look the id up with getComic(int) to
 * choose between addBook and updateBook. There is no shared state besides the log tag. Deleting a
 * book also clears bookmarks through ComicMarkService, and one bulk delete also clears stored
 * content through BookContentService.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.dao.ComicDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 书籍 封装处理
 *
 */
public class ComicService {

    /**
     * Log lines from this class are written under this tag.
     */
    private final static String TAG = "BookService";

    /**
     * Description: 判断jsonarray中是否包含该书籍
     * @param book
     * @param followBooks 含有bookId的jsonarray
     */
    private static boolean hasBook(Comic book, JSONArray followBooks) {
        // Stays false when the book or array is null. Otherwise the scan compares each element's
        // "bookId" with the comic id and stops at the first match.
        boolean isHas = false;
        if (book != null && followBooks != null) {
            for (int t = 0; t<followBooks.length(); t++) {
                JSONObject tempObj = JsonUtil.getJSONObject(followBooks, t);
                int bookId = JsonUtil.getInt(tempObj, "bookId");
                if (bookId == book.getComicId()) {
                    isHas = true;
                    break;
                }
            }
        }
        return isHas;
    }

    /**
     * Returns the first comic in the list with a matching id. A null or empty list, or an id of 0,
     * gives null without scanning.
     */
    private static Comic getComic(List<Comic> books, int bookId) {
        if (books == null || books.size() == 0 || bookId == 0) {
            return null;
        }
        for (Comic book : books)
            if (book.getComicId() == bookId)
                return book;
        return null;
    }

    /**
     * Description: 获取书架里所有的书籍
     * @return
     */
    public static List<Comic> listBookShelf() {
        return ComicDao.listBookShelf();
    }

    public static List<Comic> listBookShelfOrderByPosition() {
        return ComicDao.listBookShelfOrderByPosition();
    }

    public static List<Integer> listBookShelfIds() {
        // Ids keep the order in which ComicDao.listBookShelf returns the books.
        List<Integer> ids = new ArrayList<Integer>();
        List<Comic> books = ComicDao.listBookShelf();
        for (Comic b : books) {
            ids.add(b.getComicId());
        }
        return ids;
    }

    /**
     * 书架书籍id排序后转成字符串
     */
    public static String getBookShelfIdsStr() {
        // Ids are sorted ascending before formatting, so shelf ids 7, 3, 12 give "[3, 7, 12]". An
        // empty shelf returns "" rather than "[]".
        String str = "";
        List<Comic> books = listBookShelf();
        int size = books.size();
        if (size == 0)
            return str;
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = books.get(i).getComicId();
        }
        Arrays.sort(ids);
        str = Arrays.toString(ids);
        return str;
    }

    /**
     * Description: 获取一本书
     * @param bookId
     * @return
     */
    public static Comic getComic(int bookId) {
        return ComicDao.getBook(bookId);
    }

    /**
     * Description: 添加书籍到书库
     * @param bookJSONObj jsonOBJcet格式数据
     */
    public static void addBookToShelf(JSONObject bookJSONObj) {
        // The parse returns null on a missing object or a parse exception, and in that case
        // nothing is stored.
        Comic book  = getComic(bookJSONObj);
        if (book != null) {
            LogUtil.logd(TAG, "addBookToShelf...book=" + book.getComicName() + ",UpdateTime=" + book.getUpdateTime());
            ComicDao.addBook(book);
        }
    }

    /**
     * Description: 添加书籍到书库
     * @param book 书籍
     */
    public static void addBookToShelf(Comic book) {
        if (book != null) {
            LogUtil.logd(TAG, "addBookToShelf...book=" + book.getComicName());
            ComicDao.addBook(book);
        }
    }

    /**
     * Description: 更新书籍
     * @param bookJSONObj 图书jsonObject格式数据
     */
    public static void updateBookToShelf(JSONObject bookJSONObj) {
        Comic book = getComic(bookJSONObj);
        if (book != null) {
            LogUtil.logd(TAG, "updateBookToShelf...book=" + book.getComicName());
            ComicDao.updateBook(book);
        }
    }

    /**
     * Description: 更新书籍
     * @param book 书籍
     */
    public static void updateBookToShelf(Comic book) {
        // Unlike the JSON overload this one has no null check, so callers must pass a non-null
        // book.
        LogUtil.logd(TAG, "updateBookToShelf...book=" + book.getComicName());
        ComicDao.updateBook(book);
    }

    /**
     * Description: 添加或更新一本书
     * @param bookJSONObj jsonOBJcet格式数据
     */
    public static void addOrUpdateBook(JSONObject bookJSONObj) {
        System.out.println("---->addOrUpdateBook...");
        Comic book = getComic(bookJSONObj);
        if (book == null)
            return;
        // The stored row decides the branch, so a second call with the same id goes to updateBook
        // instead of addBook.
        Comic book2 = getComic(book.getComicId());// 查询表中是否已有该书
        if (book2 == null) {
            ComicDao.addBook(book);
        } else {
            ComicDao.updateBook(book);
        }
    }

    /**
     * Description: 添加或更新一本书
     * @param book 书籍
     */
    public static void addOrUpdateBook(Comic book) {
        // The book must be non-null, because its id is read before any check.
        Comic book2 = getComic(book.getComicId());// 查询表中是否已有该书
        if (book2 == null) {
            ComicDao.addBook(book);
        } else {
            ComicDao.updateBook(book);
        }
    }

    /**
     * Description: 增加书籍提示信息
     * @param bookId 书籍id
     * @param lastChapterId
     */
    public static void addBookNotify(int bookId, int lastChapterId) {
        // Adds a single unread chapter to the stored count.
        addBookNotify(bookId, lastChapterId, 1);
    }

    /**
     * Description: 添加修改书籍提示信息
     * @param bookId 书籍id
     * @param lastChapterId　本章id
     * @param diffCount　数量
     */
    public static void addBookNotify(int bookId, int lastChapterId, int diffCount) {
        // Nothing changes when the book is not stored.
        Comic book = ComicDao.getBook(bookId);
        if (book != null) {
            // The count is added to the stored value, not written over it: a stored 2 plus
            // diffCount 3 saves 5.
            diffCount = book.getNotifyNum() + diffCount;
            ComicDao.updateBookNotifyNum(bookId, diffCount);
        }
    }

    /**
     * Description: 更新书籍提醒
     * @param bookId 书籍id
     * @param notifyNum
     */
    public static void updateBookNotify(int bookId, int notifyNum) {
        // Unlike addBookNotify, this writes notifyNum as the absolute count. It still only does so
        // for a book that already exists.
        Comic book = ComicDao.getBook(bookId);
        if (book != null) {
            ComicDao.updateBookNotifyNum(bookId, notifyNum);
        }
    }

    /**
     * Description: 更新书籍
     * @param bookId 书籍id
     * @param lastChapterId 最近更新到第几章
     * @param lastChapterName 最近章的名字
     * @param updateTime 更新时间
     */
    public static void updateBook(int bookId, int lastChapterId, String lastChapterName, long updateTime) {
        // The stored row is loaded, and only the last-chapter fields and the time are changed
        // before it is written back.
        Comic book = ComicDao.getBook(bookId);
        if (book != null) {
            book.setLastChapterId(lastChapterId);// 设置最近更新到第几章
            book.setLastChapterName(lastChapterName);// 设置最近章的名字
            // An updateTime of 0 keeps the stored time.
            if (updateTime != 0)
                book.setUpdateTime(updateTime);// 设置更新时间
            ComicDao.updateBook(book);
        }
    }

    /**
     * Description: 更新书籍信息
     * @param book 书籍
     */
    public static void updateBook(Comic book){
        // 据书的ID查找,如果找到那么就更新
        if (book != null && ComicDao.getBook(book.getComicId()) != null) {
            // Books not already stored are ignored here and are not added.
            ComicDao.updateBook(book);
        }
    }

    /**
     * Description: 将json数据转换成漫画
     * @param book jsonObject 格式书籍信息
     */
    public synchronized static Comic getComic(JSONObject book) {
        // Synchronized on the class, so only one parse runs at a time. Any exception while reading
        // the fields is printed and yields null. The fields are copied into temp only after every
        // read has succeeded.
        if (book == null)
            return null;
        Comic temp = new Comic();
        try {
            int bookId = JsonUtil.getInt(book, "id");// 书籍ID
            String bookName = JsonUtil.getString(book, "name");// 书籍名字
            JSONObject userObj = JsonUtil.getJSONObject(book, "user");
            String author = JsonUtil.getString(userObj, "name");// 作者
            String iconUrl = null;
            // The "icon" key is used when present, otherwise "imgUrl" is read.
            if (book.has("icon"))
                iconUrl = JsonUtil.getString(book, "icon");// 书籍的入口图片的url
            else
                iconUrl = JsonUtil.getString(book, "imgUrl");// 书籍的入口图片的url
            JSONObject lastChapter = JsonUtil.getJSONObject(book, "lastChapter");
            int lastChapterId = JsonUtil.getInt(lastChapter, "id");// 最近更新到第几章
            String lastChapterName = JsonUtil.getString(lastChapter, "name");// 最近章的名字
            String info = JsonUtil.getString(book, "introduce");// 简介
            // optLong gives 0 when the key is missing, and the Date round trip keeps the same
            // millisecond value.
            Date updateTime = new Date(book.optLong("updateTime"));// 更新时间
            int bookStatus = 0;
            // Status is 0 when isOpen is true or absent and -1 when it is false. This is the same
            // -1 that delBookStatus writes.
            if (book.has("isOpen"))
                bookStatus = JsonUtil.getBoolean(book, "isOpen") ? 0 : -1;// 设置书保密级别
            JSONObject userObject = JsonUtil.getJSONObject(book, "user");
            int authorId = JsonUtil.getInt(userObject, "id");// 作者
            // The boolean is stored as 1 for finished and 0 otherwise.
            int isFinished = JsonUtil.getBoolean(book, "finished") ? 1 : 0;// 是否完结
            int diffCount = JsonUtil.getInt(book, "diffCount");// 未查看章数量
            int lastReadChapterId = JsonUtil.getInt(book, "lastReadChapterId");// 最近读到第几章
            temp.setAuthorId(authorId);
            temp.setAuthorName(author);
            temp.setComicId(bookId);
            temp.setComicName(bookName);
            temp.setIconUrlSmall(iconUrl);
            temp.setIntroduce(info);
            temp.setLastChapterId(lastChapterId);
            temp.setLastChapterName(lastChapterName);
            // The JSON "diffCount" becomes the book's notify count.
            temp.setNotifyNum(diffCount);
            temp.setUpdateTime(updateTime.getTime());
            temp.setBookStatus(bookStatus);
            temp.setFinished(isFinished);
            temp.setLastReadChapterId(lastReadChapterId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    public static Comic getComic(Book book){
        // A null Book gives an empty Comic, not null.
        Comic comic = new Comic();
        if(book != null){
            comic.setAuthorId(book.getAuthorId());
            comic.setAuthorName(book.getAuthorName());
            comic.setComicId(book.getBookId());
            comic.setComicName(book.getBookName());
            comic.setIconUrlSmall(book.getIconUrlSmall());
            comic.setIntroduce(book.getIntroduce());
            comic.setLastChapterId(book.getLastChapterId());
            comic.setLastChapterName(book.getLastChapterName());
            comic.setNotifyNum(book.getNotifyNum());
            comic.setUpdateTime(book.getUpdateTime());
            comic.setBookStatus(book.getBookStatus());
            comic.setFinished(book.getFinished());
            comic.setLastReadChapterId(book.getLastChapterId());
        }
        return comic;
    }

    /**
     * Description: 删除书籍
     * @param bookId
     */
    public static void delBook(int bookId) {
        // The book's bookmarks are removed after the book itself.
        ComicDao.delBook(bookId);
        ComicMarkService.delBookmark(bookId);
    }

    /**
     * Description: 删除所有书籍
     * @param keepBookMark 是否保留书签
     */
    public static void delBookAll(boolean keepBookMark) {
        ComicDao.delBookAll();// 删除所有的书籍
        // Bookmarks survive only when keepBookMark is true.
        if(!keepBookMark){
            ComicMarkService.delBookmarkAll();// 清空书籍的书签
        }
    }

    public static void delBookAllWithoutLogout() {
        // Removes every book and all stored book content, and leaves bookmarks in place.
        ComicDao.delBookAll();// 删除所有的书籍
        BookContentService.delBookContentAll();
    }

    /**
     * Description: 清空书籍提示数目
     * @param bookId
     */
    public static void clearBookNotifyNum(int bookId) {
        // Resets the count to 0 without first checking that the book exists.
        ComicDao.updateBookNotifyNum(bookId, 0);
    }

    /**
     * Description: 更新书籍提醒
     * @param bookId
     * @param followStatus
     */
    public static void updateBookNotify(int bookId, EnumFollowStatus followStatus) {
        // Despite sharing its name with the count overload, this one sets the follow status.
        ComicDao.updateBookFollowStatus(bookId, followStatus);
    }

    /**
     * Description:　更新书籍序号
     * @param bookId
     * @param positionInShelf
     */
    public static void updateBookPositionInShelf(int bookId, long positionInShelf) {
        ComicDao.updateBookPositionInShelf(bookId, positionInShelf);
    }

    public static void delBookStatus(int bookId) {
        // Marks the book with status -1 instead of removing the row as delBook does.
        ComicDao.updateBookStatus(bookId, -1);
    }

}
