/*
 * Downloads one chapter's content by book and chapter id and stores the whole response body
 * through ChapterService.saveChapterWithExtras. download cancels the static thread shared by all
 * instances before starting a new request, so only the latest chapter request stays live.
 * handleMessage saves a reply whose result is true, then calls finished.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;

public class ChapterDownloadManager implements Handler.Callback {

    private static StringSyncThread chapterThread;

    private int bookId;
    public static interface IChapterDownloadManagerCallback {
        void finished();
    }

    private int chapterId;
    private IChapterDownloadManagerCallback callback;

    private Handler handler;

    public ChapterDownloadManager(int bookId, int chapterId, IChapterDownloadManagerCallback iChapterDownloadManagerCallback) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.callback = iChapterDownloadManagerCallback;
        this.handler = new Handler(this);
    }

    public static void cancelThread() {
        if (chapterThread != null) {
            chapterThread.cancel(true);
        }
    }

    public void download() {
        cancelThread();
        // The flag passed to the thread is always true in this class.
        chapterThread = new StringSyncThread(handler, getUrl(), true);
        chapterThread.execute();
    }

    private String getUrl() {
        return "/book/chapter/content/"+bookId+"?chapterId="+chapterId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        String body = (String) msg.obj;
        JSONObject res = JsonUtil.getJSONObject(body);
        String chapterName = "";
        String key = JsonUtil.getString(res, "key");
        String chapterContent = JsonUtil.getString(res, "message");
        chapterName = JsonUtil.getString(res, "title");
        // Only a reply with result true is saved; a save that throws is logged and counts as not
        // saved.
        if (JsonUtil.getBoolean(res, "result")) {
            String price = JsonUtil.getString(res, "additional");
            try {
                result = ChapterService.saveChapterWithExtras(bookId, chapterId, body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // finished carries no outcome and runs for every reply, so the callback must not be null.
        callback.finished();
        // Returns the save outcome to the Handler, which takes true to mean the message was
        // handled.
        return result;
    }
}
