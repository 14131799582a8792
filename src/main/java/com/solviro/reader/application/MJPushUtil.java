/*
 * Builds JPush tag sets from the user's saved books or comics and replaces the device's tags with
 * them. Each set also carries a fixed site-wide tag. Fixed "no book" and "no comic" tags cover the
 * empty case, and an empty set clears all tags. Every setTags call passes its own sequence number,
 * 1 to 5, so the calls can be told apart.
 */
package com.solviro.reader.application;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.util.SiteTypeUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 极光推送的相关静态方法类
 *
 */
public class MJPushUtil {
	/**注册收藏的小说imei
	 * @param context
	 * @param bookList
	 */
	public static void registerBookTags(Context context, List<Book> bookList){
		if(bookList==null || bookList.size()==0){
			return;
		}
		Set<String> jpushTags = new HashSet<String>();
		boolean noAddFinishedBook = false;
		// Only lists longer than 100 drop finished titles. For example, 150 books with 40 finished
		// give at most 110 book tags plus the site tag.
		if(bookList.size()>100){//太多了, 就只绑定追更新的小说暂时 
			noAddFinishedBook = true;
		}
		for (Book book : bookList) {
			if(book.getFinished()==1 && noAddFinishedBook ){// 是完结的就不添加到推送了
				continue;
			}
			// Ids of 0 or less get no tag. Because the tags go into a set, a repeated id yields
			// only one "b_" tag.
			if (book.getBookId() > 0) {
				jpushTags.add("b_" + book.getBookId());
			}
		}
		// Added even when every book was skipped, so the set passed on is never empty.
		jpushTags.add(SiteTypeUtil.getPushTag()+"_test"); // 绑定一个普通IMEI
		
		JPushInterface.setTags(context, 1, jpushTags);
	}
	
	/**注册收藏的漫画imei
	 * @param context
	 * @param bookList
	 */
	public static void registerComicTags(Context context, List<Comic> bookList){
		if(bookList==null || bookList.size()==0){
			return;
		}
		Set<String> jpushTags = new HashSet<String>();
		boolean noAddFinishedBook = false;
		// Same rule as for books: more than 100 comics drops the finished ones. Tags use the "c_"
		// prefix and the comic site tag.
		if(bookList.size()>100){//太多了, 就只绑定追更新的小说暂时 
			noAddFinishedBook = true;
		}
		for (Comic book : bookList) {
			if(book.getFinished()==1 && noAddFinishedBook ){// 是完结的就不添加到推送了
				continue;
			}
			if (book.getComicId() > 0) {
				jpushTags.add("c_" + book.getComicId());
			}
		}
		jpushTags.add(SiteTypeUtil.getPushTag()+"_comic_test"); // 绑定一个普通IMEI
		
		JPushInterface.setTags(context, 2, jpushTags);
	}
	
	public static void cleanAllTags(Context context){
		Set<String> jpushTags = new HashSet<String>();
		// An empty set replaces whatever tags were set earlier, which removes them all.
		JPushInterface.setTags(context, 3, jpushTags);
	}
	
	public static void registerNoBookTags(Context context){
		Set<String> jpushTags = new HashSet<String>();
		jpushTags.add("b_null"); // 绑定一个无小说的IMEI
		JPushInterface.setTags(context, 4, jpushTags);
	}
	
	public static void registerNoComicTags(Context context){
		Set<String> jpushTags = new HashSet<String>();
		jpushTags.add("c_null"); // 绑定一个无漫画的IMEI
		JPushInterface.setTags(context, 5, jpushTags);
	}
	
}
