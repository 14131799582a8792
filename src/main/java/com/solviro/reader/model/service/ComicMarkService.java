/*
 * Static wrappers over ComicMarkDao for per-book bookmarks; updateBookmark is the only method that
 * filters its input before it reaches the DAO.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.ComicMarkDao;
import com.solviro.reader.model.domain.ComicMark;

import java.util.List;

public class ComicMarkService {
	
	/**
	 * 根据作品id获取书签信息
	 * @param bookId
	 * @return
	 */
	public static ComicMark getBookmark(int bookId){
    	return ComicMarkDao.getBookmark(bookId);
    }
	
	/**
	 * 获取全部阅读过的书籍
	 * @return
	 */
	public static List<ComicMark> listBookmark(){
		return ComicMarkDao.listBookmarkAll();
	}

    /**
     * 更新图书的书签
     * @param bookId
     * @param chapterId
     */
    public static void updateBookmark(int bookId,int chapterId,int position){

    	// Calls with a bookId or chapterId of zero or less are dropped silently. A negative
    	// position is stored as 0, so (3, 8, -5) saves position 0.
    	if(chapterId > 0 && bookId >0){
    		if(position < 0){
            	position = 0;
            }
        	ComicMarkDao.updateBookmark(bookId, chapterId, position);
        	// Printed to standard output rather than through LogUtil.
        	System.out.println("---->更新书签，bookId=" + bookId + ", chapterId=" +chapterId + ", position="+position);
    	}
    }

    /**
     * 删除此图书的书签
     * @param bookId
     */
    public static void delBookmark(int bookId){
    	ComicMarkDao.delBookmark(bookId);
    }
    
    public static void delBookmarkAll(){
    	ComicMarkDao.delBookmarkAll();
    }

    /**
     * 指定书籍读取最后阅读的章节信息
     * @param bookId
     */
    public static ComicMark lastReadComicMark(int bookId){
        return ComicMarkDao.lastReadComicMark(bookId);
    }
    
}
