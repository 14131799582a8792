/*
 * Manages reading-history records, mostly by forwarding to BookHistoryDao. addBookToHistory turns
 * a book JSON object into a Book through getBook(JSONObject) and stores it. addOrUpdateHistory
 * chooses between insert and update by first looking up a record with the same id and type.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.model.dao.BookHistoryDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.JsonUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookHistoryService {
	
	private static final String TAG = "BookHistoryService";

	private static boolean hasBook(Book book,JSONArray jsonArray) {
		boolean result = false;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsobj = JsonUtil.getJSONObject(jsonArray, i);
			int bid = JsonUtil.getInt(jsobj, "bookId");

			if (bid == book.getBookId()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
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
	
	public static List<Book> listBookHistory() {
		return BookHistoryDao.listBookHistory();
	}
	
	public static Book getBook(int bookId,int bookType){
		return BookHistoryDao.getBook(bookId,bookType);
	}
	
	/**
	 * 加入到浏览记录中
	 */
	public static void addBookToHistory(JSONObject bookJSONObj) {
		// All ten keys must be present or the book is silently not recorded; "finished" is not
		// among them because getBook reads it through JsonUtil.getInt rather than the throwing
		// JSONObject getters.
		for (String key : new String[] {"bookId", "name", "author", "iconUrlSmall", "lastChapterId",
				"lastChapterName", "introduce", "updateTime", "bookStatus", "authorId"}) {
			if (!bookJSONObj.has(key)) {
				return;
			}
		}
		Book book = getBook(bookJSONObj);
		BookHistoryDao.addHistory(book);
	}
	
	/**
	 * Every field is read before any setter runs, so a JSONException leaves the returned Book with
	 * none of these fields set instead of half filled; on success the type is set to
	 * EnumBookType.BOOK.
	 */
	public static Book getBook(JSONObject jsobj) {
		Book book = new Book();
		try {
			int bookId = jsobj.getInt("bookId");
			String bookName = jsobj.getString("name");
			String author = jsobj.getString("author");
			String iconUrlSmall = jsobj.getString("iconUrlSmall");
			int lastChapterId = jsobj.getInt("lastChapterId");
			String lastChapterName = jsobj.getString("lastChapterName");
			String introduce = jsobj.getString("introduce");
			// updateTime holds epoch milliseconds; new Date followed by getTime gives back the
			// same long value.
			Date updateTime = new Date(jsobj.getLong("updateTime"));
			int bookStatus = jsobj.getInt("bookStatus");
			int authorId = jsobj.getInt("authorId");
			int finished = JsonUtil.getInt(jsobj, "finished");
			book.setAuthorId(authorId);
			book.setAuthorName(author);
			book.setBookId(bookId);
			book.setBookName(bookName);
			book.setIconUrlSmall(iconUrlSmall);
			book.setIntroduce(introduce);
			book.setLastChapterId(lastChapterId);
			book.setLastChapterName(lastChapterName);
			// A history entry starts with a pending update count of 0.
			book.setNotifyNum(0);
			book.setUpdateTime(updateTime.getTime());
			book.setBookStatus(bookStatus);
			book.setFinished(finished);
			book.setBookType(EnumBookType.BOOK.getValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return book;
	}
	
	/**
	 * 删除所有浏览记录
	 */
	public static void delHistoryAll() {
		BookHistoryDao.delBookHistoryAll();
	}
	
	public static void delHistory(int bookId,int bookType) {
		BookHistoryDao.delHistory(bookId,bookType);
	}
	
	/**
	 * Existence is checked with both bookId and bookType; a null result leads to an insert, any
	 * stored record to an update written from the given book.
	 */
	public static void addOrUpdateHistory(Book book) {
		Book book0 = getBook(book.getBookId(), book.getBookType());
		if(book0 == null) {
			BookHistoryDao.addHistory(book);
		}else {
			BookHistoryDao.updateHistory(book);
		}
	}
}
