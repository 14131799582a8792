/*
 * Fetches a book's chapter catalog and passes the parsed ChapterProto to a callback. download
 * cancels any running request and starts a StringSyncThread; its reply comes back through the
 * Handler into handleMessage, which parses the list content, calls success or fail, then calls
 * finished. The request thread is static, so a download started from any instance cancels the
 * request another instance has in flight, and cancelThread stops it from outside.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.vo.ChapterProto;

import org.json.JSONObject;

public class BookCatalogDownloadManager implements Handler.Callback {

    private final static String TAG = "BookCatalogDownloadManager";
    private static StringSyncThread chapterListThread;

    private int bookId;
    private IBookCatalogDownloadManagerCallback callback;
    private Book book;

    public static interface IBookCatalogDownloadManagerCallback {
        void success(ChapterProto protos);

        void fail();

        void finished();
    }

    private Handler handler;

    public BookCatalogDownloadManager(int bookId, IBookCatalogDownloadManagerCallback iBookCatalogDownloadManagerCallback, Book book) {
        this.bookId = bookId;
        this.callback = iBookCatalogDownloadManagerCallback;
        this.book = book;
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
        // The thread's flag is true only when no Book was passed in, and the same null check later
        // decides whether the response is cached.
        chapterListThread = new StringSyncThread(handler, getUrl(), book == null);
        chapterListThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String body = (String) msg.obj;
        LogUtil.logd(TAG, body);
        JSONObject res = JsonUtil.getJSONObject(body);
        if (JsonUtil.getBoolean(res, "result")) {
            JSONObject data = JsonUtil.getJSONObject(res, "list");
            String content = JsonUtil.getString(data, "content");
            ChapterProto protos;
            // Without a Book the content is only parsed, and the raw body is cached under the url;
            // with a Book, the stored chapter list for bookId is updated.
            if (book == null) {
                protos = BookContentService.parseContent(content);
                StringHelper.saveCacheString(body, getUrl());
            } else {
                protos = BookContentService.updateChapterList(content, bookId);
            }
            // A null ChapterProto from either service call is reported as fail, the same as a
            // reply whose result is false.
            if (protos == null) {
                callback.fail();
            } else {
                callback.success(protos);
            }
        } else {
            callback.fail();
        }
        // finished runs after every reply, whether success or fail was called, so the callback
        // must not be null.
        callback.finished();
        return false;
    }
}
