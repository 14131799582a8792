/*
 * Local bookshelf logic: turns server JSON or Comic objects into Book records, stores them through
 * BookDao, and keeps bookmarks, stored chapter content and chapter caches in step. updateBookShelf
 * replaces the whole local shelf with the server list. updateBookShelfByManual merges the server
 * list into the caller's list: it inserts new books, refreshes those whose latest chapter changed
 * and deletes those the server no longer returns. Deletions go through delBook or the delBookAll
 * variants, which cascade to the other services. Both sync methods change the caller's list in
 * place and also return it.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.model.dao.BookDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookService {
	
	private static final String TAG = "BookService";
	
	/**
	 * Returns booklist untouched when jsonstr is null or not a JSON array; otherwise the list and
	 * the book table are both emptied first, so any local book absent from the server list is gone
	 * afterwards. Missing fields become 0 or the empty string through optInt and optString.
	 */
	public static List<Book> updateBookShelf(String jsonstr,List<Book> booklist) {
		if (jsonstr == null)
			return booklist;

		try {
			JSONArray jsonArray = JsonUtil.getJSONArray(jsonstr);
			if(jsonArray == null) {
				return booklist;
			}
			booklist.clear();
			//清空book表
			BookService.delBookAllWithoutLogout();

			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws for an element that is not an object; the catch below then
				// ends the loop and the books inserted so far are returned.
				JSONObject jsobj = jsonArray.getJSONObject(i);
				if (jsobj == null) {
					continue;
				}

				int bookId = jsobj.optInt("bookId");
				String bookName = jsobj.optString("name");
				String author = jsobj.optString("author");
				int authorId = jsobj.optInt("authorId");
				String iconUrlSmall = jsobj.optString("iconUrlSmall");
				int lastChapterId = jsobj.optInt("lastChapterId");
				String lastChapterName = jsobj.optString("lastChapterName");
				String introduce = jsobj.optString("introduce");
				Date updateTime = new Date(jsobj.optLong("updateTime"));
				int finished = JsonUtil.getInt(jsobj, "finished");
				int followStatus = JsonUtil.getInt(jsobj, "followStatus");
				int bookStatus = JsonUtil.getInt(jsobj, "bookStatus");

				// 插入到bookshelf表
				Book book = BookService.getBook(bookId);
				// The table was emptied above, so a stored book is found only when the same bookId
				// appeared earlier in this array; that later duplicate is then skipped.
				if (book == null) {

					// 准备插入线下书架表
					book = new Book();
					book.setBookId(bookId);
					book.setBookName(bookName);
					book.setAuthorName(author);
					book.setIconUrlSmall(iconUrlSmall);
					book.setLastChapterId(lastChapterId);
					book.setUpdateTime(updateTime.getTime());
					book.setLastChapterName(lastChapterName);
					book.setAuthorId(authorId);
					book.setIntroduce(introduce);
					book.setFollowStatus(followStatus);
					book.setNotifyNum(0);
					book.setFinished(finished);
					book.setBookStatus(bookStatus);

					BookDao.addBook(book);
					booklist.add(book);

					// 更新书签
					int chapterId = JsonUtil.getInt(jsobj, "chapterId");
					int position = JsonUtil.getInt(jsobj, "position");
					// The bookmark is written only for newly inserted books, and updateBookmark
					// ignores a bookId or chapterId that is not positive.
					BookmarkService.updateBookmark(bookId, chapterId, position);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booklist;
	}
	
	//将服务器书架同步到本地，返回同步后的书架列表
	public static List<Book> updateBookShelfByManual(String jsonstr,List<Book> booklist) {
		if (jsonstr == null)
			return booklist;

		try {
			JSONArray jsonArray = JsonUtil.getJSONArray(jsonstr);
			if(jsonArray == null) {
				return booklist;
			}
			// These flags record whether the table changed, so the list is reloaded from the
			// database only when something was added, updated or deleted.
			boolean isMenualAdd = false;
			boolean isUpdate = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsobj = jsonArray.getJSONObject(i);
				if (jsobj == null) {
					continue;
				}

				int bookId = jsobj.optInt("bookId");
				String bookName = jsobj.optString("name");
				String author = jsobj.optString("author");
				int authorId = jsobj.optInt("authorId");
				String iconUrlSmall = jsobj.optString("iconUrlSmall");
				int lastChapterId = jsobj.optInt("lastChapterId");
				String lastChapterName = jsobj.optString("lastChapterName");
				String introduce = jsobj.optString("introduce");
				long l = jsobj.optLong("updateTime");
				Date updateTime = new Date(l);
				int finished = JsonUtil.getInt(jsobj, "finished");
				int followStatus = JsonUtil.getInt(jsobj, "followStatus");
				int bookStatus = JsonUtil.getInt(jsobj, "bookStatus");
				
				// 查询到bookshelf表中对应的行
				Book book = BookService.getBook(booklist, bookId);
				
				// 如果bookshelf表中没有该行则插入
				if (book == null) {
					// 准备插入线下书架表
					book = new Book();
					// Reached when the id is not in the caller's in-memory list, not the table;
					// getBook(List, int) returns null for a bookId of 0, so such an entry always
					// lands here.
					book.setBookId(bookId);
					book.setBookName(bookName);
					book.setAuthorName(author);
					book.setIconUrlSmall(iconUrlSmall);
					book.setLastChapterId(lastChapterId);
					book.setUpdateTime(updateTime.getTime());
					book.setLastChapterName(lastChapterName);
					book.setAuthorId(authorId);
					book.setIntroduce(introduce);
					book.setFollowStatus(followStatus);
					book.setNotifyNum(0);
					book.setFinished(finished);
					book.setBookStatus(bookStatus);

					// The new book goes into the table but not into booklist, so the deletion pass
					// below never sees it; it shows up through the reload at the end.
					BookDao.addBook(book);
					
					// 更新书签
					int chapterId = JsonUtil.getInt(jsobj, "chapterId");
					int position = JsonUtil.getInt(jsobj, "position");
					BookmarkService.updateBookmark(bookId, chapterId, position);

					isMenualAdd = true;
					continue;
				}
				
				// 更新last字段
				int lastChapterId0 = book.getLastChapterId();
				// Only a different lastChapterId counts as an update; both the stored row and the
				// in-memory book get the new chapter fields, and stored content plus the cached
				// "/book/<id>/chapter" string are dropped.
				if (lastChapterId0 != lastChapterId) {
					BookService.updateBook(bookId, lastChapterId, lastChapterName, l);
					book.setLastChapterId(lastChapterId);
					book.setLastChapterName(lastChapterName);
					book.setUpdateTime(l);
					
					//清除已缓存的章节
					BookContentService.delBookContent(bookId);
					StringHelper.deleteCache("/book/"+bookId+"/chapter");
					isUpdate = true;
				}
			}
			
			// 检查是否有删除更新
			boolean isDel = false;
			// Example: local list has books 1 and 2, server list has 2 and 3; book 3 was inserted
			// above, book 1 is not in the array and is deleted here, book 2 is kept, and the
			// reload returns books 2 and 3.
			for (Book book : booklist) {
				// 服务器已不存在的书：删除书架记录、章节内容和书签
				boolean hasBook = hasBook(book,jsonArray);
				if(!hasBook) {
					int bookId = book.getBookId();
					// delBook also clears the bookmark, chapter and chapter-visitor data for this
					// id.
					BookService.delBook(bookId);
					BookContentService.delBookContent(bookId);
					
					isDel = true;
				}
			}
			// When no flag is set, the caller's list and its objects come back unchanged.
			if(isDel || isMenualAdd || isUpdate) {
				booklist.clear();
				booklist.addAll(listBookShelf());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return booklist;
	}
	
	/**
	 * Linear search of the server array by bookId; a null book or null array gives false.
	 */
	private static boolean hasBook(Book book,JSONArray jsonArray) {
		boolean result = false;
		if(book == null || jsonArray == null) {
			return result;
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsobj = JsonUtil.getJSONObject(jsonArray, i);

			// 获取当前的书籍id
			int bid = JsonUtil.getInt(jsobj, "bookId");

			// 如果该书存在，则不做任何处理
			if (bid == book.getBookId()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first entry with the given id, or null for a null or empty list or an id of 0.
	 */
	private static Book getBook(List<Book> books,int bid) {
		Book book = null;
		if(books == null || books.size() == 0 || bid == 0) {
			return book;
		}
		for (Book bookTemp : books) {
			int bidTemp = bookTemp.getBookId();
			if(bidTemp == bid) {
				return bookTemp;
			}
			
		}
		return null;
	}
	
	public static List<Book> listBookShelf() {
		return BookDao.listBookShelf();
	}

	public static List<Book> listBookShelfOrderByPosition() {
		return BookDao.listBookShelfOrderByPosition();
	}

	public static List<Integer> listBookShelfIds() {
		List<Integer> ids = new ArrayList<Integer>();
		List<Book> books = BookDao.listBookShelf();
		for(Book book:books) {
			ids.add(book.getBookId());
		}
		return ids;
	}
	
	/**
	 * 获取书籍id集合,转化成字符串
	 * */
	public static String getBookShelfIdsStr() {
		// Example: shelf ids 5, 2 and 9 give "[2, 5, 9]"; sorting makes the string independent of
		// the row order from the DAO, and an empty shelf gives "".
		String result = "";

		List<Book> books = listBookShelf();
		int len = books.size();
		if (len == 0)
			return result;

		int[] ids = new int[len];
		for (int i = 0; i < len; i++)
			ids[i] = books.get(i).getBookId();

		Arrays.sort(ids);
		result = Arrays.toString(ids);
		return result;
	}
	
	/**
	 * 
	 * @param bookId
	 *            书籍id
	 * @return 书籍记录
	 */
	public static Book getBook(int bookId) {
		return BookDao.getBook(bookId);
	}
	
	public static void addBookToShelf(JSONObject bookJSONObj) {
		Book book = getBook(bookJSONObj);
		if (book != null) {
			LogUtil.logd(TAG, "addBookToShelf...book=" + book.getBookName()+",UpdateTime="+book.getUpdateTime());
			BookDao.addBook(book);
		}
	}
	
	public static void addBookToShelf(Book book) {
		if (book != null) {
			LogUtil.logd(TAG, "addBookToShelf...book=" + book.getBookName());
			BookDao.addBook(book);
		}
	}
	
	public static void updateBookToShelf(JSONObject bookJSONObj) {
		Book book = getBook(bookJSONObj);
		if (book != null) {
			LogUtil.logd(TAG, "updateBookToShelf...book=" + book.getBookName());
			BookDao.updateBook(book);
		}
	}
	
	public static void updateBookToShelf(Book book) {
		LogUtil.logd(TAG, "updateBookToShelf...book=" + book.getBookName());
		BookDao.updateBook(book);
	}
	
	/**
	 * Insert or update is chosen by whether BookDao already has a row with the parsed bookId; the
	 * freshly parsed book, not the stored one, is written.
	 */
	public static void addOrUpdateBook(JSONObject bookJSONObj) {
		System.out.println("---->addOrUpdateBook...");
		Book book1 = getBook(bookJSONObj);
		Book book = getBook(book1.getBookId());
		if (book == null) {
			BookDao.addBook(book1);
		} else {
			BookDao.updateBook(book1);
		}
	}
	
	public static void addOrUpdateBook(Book book1) {
		Book book = getBook(book1.getBookId());
		if (book == null) {
			BookDao.addBook(book1);
		} else {
			BookDao.updateBook(book1);
		}
	}
	
	public static void addBookNotify(int bookId, int chapterId) {
		addBookNotify(bookId, chapterId, 1);
	}
	
	/**
	 * Adds num to the stored count instead of replacing it, so a stored 2 with num 3 becomes 5;
	 * the two-argument form adds 1. Nothing happens for a book not in the table.
	 */
	public static void addBookNotify(int bookId, int chapterId, int num) {
		Book book = BookDao.getBook(bookId);
		if (book == null) {
			return;
		}
		int notifyNum = book.getNotifyNum() + num;
		BookDao.updateBookNotifyNum(bookId, notifyNum);
	}
	
	/**
	 * Replaces the count outright, but like addBookNotify only for a book already in the table.
	 */
	public static void setBookNotify(int bookId, int num) {
		Book book = BookDao.getBook(bookId);
		if (book == null) {
			return;
		}
		BookDao.updateBookNotifyNum(bookId, num);
	}
	
	/**
	 * Reads the stored row, changes only the latest-chapter fields and writes it back; an
	 * updateTime of 0 keeps the stored time.
	 */
	public static void updateBook(int bookId, int lastChapterId,
			String lastChapterName, long updateTime) {
		Book book = BookDao.getBook(bookId);
		if (book == null) {
			return;
		}
		book.setLastChapterId(lastChapterId);
		book.setLastChapterName(lastChapterName);
		if(updateTime != 0) {
			book.setUpdateTime(updateTime);
		}
		
		BookDao.updateBook(book);
	}
	
	/**
	 * Writes the given book only if a row with its id already exists, so this never inserts.
	 */
	public static void updateBook(Book book) {
		if(book != null) {
			Book book0 = BookDao.getBook(book.getBookId());
			if(book0 != null) {
				BookDao.updateBook(book);
			}
		}
	}
	
	/**
	 * Parses a layout with "id", a nested "author" object holding name and id, and "status"; icon
	 * keys are tried as icon, iconUrlMedium, iconUrlSmall, iconUrlLarge until StringUtil.strIsNull
	 * rejects one. The boolean "finished" is stored as 1 or 0, any exception yields null, and the
	 * book type is not set. As a synchronized static method it locks the BookService class, shared
	 * with getBookShelf.
	 */
	public synchronized static Book getBook(JSONObject bookshelfObj) {
		Book book = null;
		if(bookshelfObj == null) {
			return book;
		}
		try {
			book = new Book();
			int bookId = bookshelfObj.optInt("id");
			String bookName = bookshelfObj.optString("name");
			JSONObject authorObj = JsonUtil.getJSONObject(bookshelfObj, "author");
			String author = JsonUtil.getString(authorObj, "name");
			int authorId = JsonUtil.getInt(authorObj, "id");
			String iconUrlSmall = bookshelfObj.optString("icon");
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookshelfObj.optString("iconUrlMedium");
			}
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookshelfObj.optString("iconUrlSmall");
			}
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookshelfObj.optString("iconUrlLarge");
			}
			int lastChapterId = bookshelfObj.optInt("lastChapterId");
			String lastChapterName = bookshelfObj.optString("lastChapterName");
			String introduce = bookshelfObj.optString("introduce");
			Date updateTime = new Date(bookshelfObj.optLong("updateTime"));
			int bookStatus = JsonUtil.getInt(bookshelfObj, "status");
			boolean finished = JsonUtil.getBoolean(bookshelfObj, "finished");
			int finishedTemp = 0;
			if(finished) {
				finishedTemp = 1;
			}
			book.setAuthorId(authorId);
			book.setAuthorName(author);
			book.setBookId(bookId);
			book.setBookName(bookName);
			book.setIconUrlSmall(iconUrlSmall);
			book.setIntroduce(introduce);
			book.setLastChapterId(lastChapterId);
			book.setLastChapterName(lastChapterName);
			book.setNotifyNum(0);
			book.setUpdateTime(updateTime.getTime());
			book.setBookStatus(bookStatus);
			book.setFinished(finishedTemp);
		} catch(Exception e) {
			e.printStackTrace();
			book = null;
		}
		return book;
	}
	
	/**
	 * Reads a flat layout instead: "bookId", "bookName", author as a plain string with a separate
	 * "authorId", and "bookStatus". Icons are tried as iconUrlSmall, iconUrlMedium, icon,
	 * iconUrlLarge, and the notify count comes from "updateChapterCount" rather than starting at
	 * 0.
	 */
	public synchronized static Book getBookShelf(JSONObject bookJSONObj) {
		Book book = null;
		if(bookJSONObj == null) {
			return book;
		}
		try {
			book = new Book();
			int bookId = bookJSONObj.optInt("bookId");
			String bookName = bookJSONObj.optString("bookName");
			String author = bookJSONObj.optString("author");
			String iconUrlSmall = bookJSONObj.optString("iconUrlSmall");
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookJSONObj.optString("iconUrlMedium");
			}
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookJSONObj.optString("icon");
			}
			if(StringUtil.strIsNull(iconUrlSmall)) {
				iconUrlSmall = bookJSONObj.optString("iconUrlLarge");
			}
			int lastChapterId = bookJSONObj.optInt("lastChapterId");
			String lastChapterName = bookJSONObj.optString("lastChapterName");
			String introduce = bookJSONObj.optString("introduce");
			Date updateTime = new Date(bookJSONObj.optLong("updateTime"));
			int bookStatus = bookJSONObj.optInt("bookStatus");
			int authorId = bookJSONObj.optInt("authorId");
			boolean finished = JsonUtil.getBoolean(bookJSONObj, "finished");
			int finishedTemp = 0;
			if(finished) {
				finishedTemp = 1;
			}
			int updateUum = JsonUtil.getInt(bookJSONObj, "updateChapterCount");
			book.setAuthorId(authorId);
			book.setAuthorName(author);
			book.setBookId(bookId);
			book.setBookName(bookName);
			book.setIconUrlSmall(iconUrlSmall);
			book.setIntroduce(introduce);
			book.setLastChapterId(lastChapterId);
			book.setLastChapterName(lastChapterName);
			book.setNotifyNum(updateUum);
			book.setUpdateTime(updateTime.getTime());
			book.setBookStatus(bookStatus);
			book.setFinished(finishedTemp);
		} catch(Exception e) {
			e.printStackTrace();
			book = null;
		}
		return book;
	}
	
	/**
	 * Copies comic fields one to one, with comicId becoming bookId and the type set to COMIC; a
	 * null comic gives an empty Book with no type set.
	 */
	public static Book getBook(Comic comic) {
		Book book = new Book();
		if(comic != null) {
			book.setAuthorId(comic.getAuthorId());
			book.setAuthorName(comic.getAuthorName());
			book.setBookId(comic.getComicId());
			book.setBookName(comic.getComicName());
			book.setIconUrlSmall(comic.getIconUrlSmall());
			book.setIntroduce(comic.getIntroduce());
			book.setLastChapterId(comic.getLastChapterId());
			book.setLastChapterName(comic.getLastChapterName());
			book.setNotifyNum(comic.getNotifyNum());
			book.setUpdateTime(comic.getUpdateTime());
			book.setBookStatus(comic.getBookStatus());
			book.setFinished(comic.getFinished());
			book.setBookType(EnumBookType.COMIC.getValue());
		}
		return book;
	}
	
	/**
	 * Removes everything kept for one book: the shelf row, stored content, its bookmark, chapter
	 * data and chapter-visitor data.
	 */
	public static void delBook(int bookId) {
		BookDao.delBook(bookId);
		BookContentService.delBookContent(bookId);
		//删除书签
		BookmarkService.delBookmark(bookId);
		ChapterService.delBook(bookId);
		ChapterVisitorService.delBook(bookId);
	}
	
	/**
	 * When renewalsBook is true, plain and hooked bookmarks are kept and everything else is
	 * cleared; chapters are removed through the asynchronous variant.
	 */
	public static void delBookAll(boolean renewalsBook) {
		BookDao.delBookAll();
		BookContentService.delBookContentAll();
		ChapterService.delBookAllAsync();
		if(!renewalsBook) {
			BookmarkService.delBookmarkAll();
			BookmarkService.delHookedBookmarkAll();
		}
		ChapterVisitorService.delAll();
	}
	
	/**
	 * Clears only the book table and stored content; bookmarks, chapters and visitor data stay.
	 */
	public static void delBookAllWithoutLogout() {
		BookDao.delBookAll();
		BookContentService.delBookContentAll();
	}
	
	public static void clearBookNotifyNum(int bookId) {
		BookDao.updateBookNotifyNum(bookId, 0);
	}
	
	/**
	 * Writes the follow status, not the notify count.
	 */
	public static void updateBookNotify(int bookId,EnumFollowStatus followStatus) {
		BookDao.updateBookFollowStatus(bookId,followStatus);
	}

	public static void updateBookPositionInShelf(int bookId,long position) {
		BookDao.updateBookPositionInShelf(bookId, position);
	}
	
	/**
	 * Stores -1 as the book's status instead of deleting the row.
	 */
	public static void delBookStatus(int bookId) {
		BookDao.updateBookStatus(bookId, -1);
	}
}
