/*
 * Builds explicit Intents that open the app's screens, puts in each the extras the target screen
 * reads, and starts them from the given Activity. The methods keep no state and do not depend on
 * each other. The comic path asks two services which comic record to open and where reading should
 * resume. The login path starts for a result, so the caller's onActivityResult gets the request
 * code it passed in.
 */
package com.solviro.reader.mvp.intentutils;

import android.app.Activity;
import android.content.Intent;

import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.comicDetail.ComicReadActivity;
import com.solviro.reader.activity.home.sort.SearchActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.mvp.activity.BookLibraryDetialActivity;

/**
 * 界面跳转工具类
 */

public class ActivityUtils {

    //进入阅读页面
    public static void goReadActivity(Activity context, Book book, int chapterId){
        // putExtra("book", book) only compiles if Book is Parcelable or Serializable. The book is
        // sent whole and also as separate id and name extras.
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("book", book);
        intent.putExtra("bookName", book.getBookName());
        context.startActivity(intent);
    }


    //进入漫画阅读页面
    public static void goComicActivity(Activity context, Book book) {
        // The Comic is looked up from the book, and the comic's own id and name are sent rather
        // than the book's.
        Comic comic = ComicService.getComic(book);
        Intent intent = new Intent(context, ComicReadActivity.class);
        intent.putExtra("comicId", comic.getComicId());
        intent.putExtra("comic", comic);
        intent.putExtra("bookName", comic.getComicName());

        //读取历史记录
        ComicMark comicMark = ComicMarkService.lastReadComicMark(book.getBookId());
        // A saved reading mark takes priority and supplies both the chapter and the scroll
        // position. Without one, only the comic's last-read chapter is sent and no "position"
        // extra is set.
        if (comicMark != null) {
            intent.putExtra("chapterId", comicMark.getChapterId());
            intent.putExtra("position", comicMark.getPosition());
        } else {
            intent.putExtra("chapterId", comic.getLastReadChapterId());
        }
        context.startActivity(intent);
    }

    public static void goLoginActivity(Activity context, int requestCode){
        Intent intent = new Intent(context, UserLoginActivity.class);
        // Started for a result, so the login screen's outcome comes back to this Activity tagged
        // with requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    public static void goSearchActivity(Activity context){
        context.startActivity(new Intent(context,SearchActivity.class));
    }

    public static void goBookSortActivity(Activity context, String sortId, String sortName){
        Intent intent = new Intent(context, BookLibraryDetialActivity.class);
        intent.putExtra("sortId",sortId);
        intent.putExtra("sortName",sortName);
        context.startActivity(intent);
    }

    public static void goBookDetailActivity(Activity context, int bookId){
        // putExtra returns the same Intent, so the book id is attached inline before the screen
        // starts.
        context.startActivity(new Intent(context,BookDetailActivity.class).putExtra("bookId", bookId));
    }


}
