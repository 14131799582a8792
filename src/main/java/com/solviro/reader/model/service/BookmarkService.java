/*
 * Checks and forwards bookmark reads and writes to BookmarkDao for two kinds of record: a plain
 * bookmark per book, and hooked bookmarks that also carry a progress value.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.BookmarkDao;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.HookedBookmark;

import java.util.List;

public class BookmarkService {

	public static Bookmark getBookmark(int bookId) {
		return BookmarkDao.getBookmark(bookId);
	}
	
	public static List<Bookmark> listBookmark(){
		return BookmarkDao.listBookmarkAll();
	}
	
	/**
	 * 更新书签表
	 */
	public static void updateBookmark(int bookId, int chapterId, int pos) {
		// A bookId or chapterId of 0 or less is ignored, and a negative position is stored as 0;
		// for example pos -5 becomes 0.
		if (chapterId <= 0 || bookId <= 0) {
			return;
		}
		if (pos < 0) {
			pos = 0;
		}
		BookmarkDao.updateBookmark(bookId, chapterId, pos);
	}
	
	/**
	 * 删除书签
	 */
	public static void delBookmark(int bookId) {
		BookmarkDao.delBookmark(bookId);
	}
	
	public static void delBookmarkAll() {
		BookmarkDao.delBookmarkAll();
	}

	/**
	 * Looked up by chapterId, while lastHookedBookmark looks up by bookId.
	 */
	public static HookedBookmark getHookedBookmark(int chapterId) {
		return BookmarkDao.getHookedBookmark(chapterId);
	}

	public static HookedBookmark lastHookedBookmark(int bookId) {
		return BookmarkDao.lastHookedBookmark(bookId);
	}
	
	/**
	 * 更新用hook的书签表
	 */
	public static void updateHookedBookmark(int bookId, int chapterId, int pos,int progress) {
		// Same id check and position clamp as updateBookmark; progress is passed through
		// unchecked.
		if (chapterId <= 0 || bookId <= 0) {
			return;
		}
		if (pos < 0) {
			pos = 0;
		}
		BookmarkDao.updateHookedBookmark(bookId, chapterId, pos,progress);
	}
	
	public static void delHookedBookmark(int chapterId){
		BookmarkDao.delHookedBookmark(chapterId);
	}
	
	public static void delHookedBookmarkAll(){
		BookmarkDao.delHookedBookmarkAll();
	}
}
