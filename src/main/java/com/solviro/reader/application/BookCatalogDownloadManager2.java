/*
 * Fetches a book's chapter catalog and reports the parsed ChapterProto to a callback that may be
 * null. download cancels the request thread, which is static and shared by all instances, then
 * starts a new one, and the reply reaches handleMessage through the Handler. There the book is
 * looked up in BookDao when the reply arrives, and that lookup decides between parsing the content
 * and caching the raw body, or updating the stored chapter list.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.dao.BookDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.vo.ChapterProto;

import org.json.JSONObject;

public class BookCatalogDownloadManager2 implements Handler.Callback {
    private static final String TAG = "BookCatalogDownloadManager2";
    private static StringSyncThread chapterListThread;

    private int bookId;
    private BookCatalogDownloadManagerCallback callback;
    private Book book;

    public interface BookCatalogDownloadManagerCallback {
        void success(ChapterProto protos);

        void fail();
    }

    private Handler handler;

    /**
     * No Book is taken here; handleMessage fills the field from BookDao.
     */
    public BookCatalogDownloadManager2(int bookId, BookCatalogDownloadManagerCallback BookCatalogDownloadManagerCallback) {
        this.bookId = bookId;
        this.callback = BookCatalogDownloadManagerCallback;
        this.handler = new Handler(this);
    }

    public static void cancelThread() {
        if (chapterListThread != null) {
            chapterListThread.cancel(true);
        }
    }

    private String getUrl() {
        return "/book/" + bookId + "/chapter";
    }

    public void download() {
        cancelThread();
        // The flag passed to the thread is always false in this class.
        chapterListThread = new StringSyncThread(handler, getUrl(), false);
        chapterListThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String body = (String) msg.obj;
        JSONObject res = JsonUtil.getJSONObject(body);
        if (JsonUtil.getBoolean(res, "result")) {
            JSONObject data = JsonUtil.getJSONObject(res, "list");
            String content = JsonUtil.getString(data, "content");

            // Looked up on every reply, so a book saved while the request was running sends this
            // reply down the updateChapterList branch.
            book = BookDao.getBook(bookId);

            ChapterProto protos;
            if (book == null) {
                protos = BookContentService.parseContent(content);
                StringHelper.saveCacheString(body, getUrl());
            } else {
                protos = BookContentService.updateChapterList(content, bookId);
            }
            // A null callback is allowed: the content is still parsed and stored, it just is not
            // reported.
            if (callback != null) {
                if (protos == null) {
                    callback.fail();
                } else {
                    callback.success(protos);
                }
            }
        } else if (callback != null) {
            callback.fail();
        }
        return false;
    }
}
