/*
 * Static wrappers over ChapterVisitorDao that keep one visit record per book and chapter id pair.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.ChapterVisitorDao;
import com.solviro.reader.model.domain.ChapterVisitor;

public class ChapterVisitorService {
	
	/**
	 * 根据作品、章节获取访问者信息
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	public static ChapterVisitor getChapterVisitor(int bookId,int chapterId){
    	return ChapterVisitorDao.get(bookId, chapterId);
    }

    /**
     * 记录章节访问，已有记录时不重复添加
     * @param bookId
     * @param chapterId
     */
    public static void add(int bookId,int chapterId){

    	// Looks up the record first so that a chapter gets only one record; repeat visits keep the
    	// original creation time.
    	ChapterVisitor cv = ChapterVisitorDao.get(bookId, chapterId);
        if(cv == null){
        	cv = new ChapterVisitor();
        	cv.setBookId(bookId);
        	cv.setChapterId(chapterId);
        	cv.setCreateTime(System.currentTimeMillis());
        	ChapterVisitorDao.add(cv);
        }
    }

    /**
     * 删除此图书的章节访问记录
     * @param bookId
     */
    public static void delBook(int bookId){
        // Removes the visit records of every chapter of this book.
        ChapterVisitorDao.delBook(bookId);
    }
    
    public static void delAll(){
    	ChapterVisitorDao.delAll();
    }
    
    
}
