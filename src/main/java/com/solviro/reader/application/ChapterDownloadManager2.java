/*
 * Downloads one chapter by book and chapter id, saves its title, text, additional field and key
 * through ChapterService.saveChapter, and reports the outcome to an optional callback along with
 * the chapter id and the caller's position. The request thread is static, so calling download on
 * any instance cancels whichever chapter request is in flight. handleMessage runs on the looper of
 * the thread that built the manager, since the Handler is created in the constructor.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import org.json.JSONObject;

public class ChapterDownloadManager2 implements Handler.Callback {
    private static final int RESULT_FAILED = 2;
    private static final int RESULT_NEEDBUY = 3;
    private static final int RESULT_SUCCESS = 1;
    private static final String TAG = "ChapterDownloadManager2";

    private static StringSyncThread chapterThread;

    private int bookId;

    public interface ChapterDownloadManagerCallback {
        void onChapterDownloadSuccess();

        void onChapterDownloadFailed();

        void onChapterDownloadFinish(int chapterId, int position);
    }

    private int chapterId;
    private ChapterDownloadManagerCallback callback;
    /**
     * Not read here; it is passed back unchanged in onChapterDownloadFinish.
     */
    private int position;

    private Handler handler;

    public ChapterDownloadManager2(int bookId, int chapterId, int position, ChapterDownloadManagerCallback callback) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.callback = callback;
        this.position = position;
        this.handler = new Handler(this);
    }

    public static void cancelThread() {
        if (chapterThread != null) {
            chapterThread.cancel(true);
        }
    }

    public void download() {
        cancelThread();
        chapterThread = new StringSyncThread(handler, getUrl(), true);
        chapterThread.execute();
    }

    private String getUrl() {
        return "/book/chapter/content/" + bookId + "?chapterId=" + chapterId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        String body = (String) msg.obj;
        // Logs the book id, the chapter id and the raw body for every reply.
        LogUtil.logd(TAG, String.format("下载书籍章节内容，书籍id=%d，章节id=%d, 返回数据=%s", bookId, chapterId, body));
        JSONObject res = JsonUtil.getJSONObject(body);
        String key = JsonUtil.getString(res, "key");
        String chapterContent = JsonUtil.getString(res, "message");
        String chapterName = JsonUtil.getString(res, "title");
        // The fields are read before the result check, but only a true result leads to a save, and
        // an exception from saveChapter leaves result false.
        if (JsonUtil.getBoolean(res, "result")) {
            String price = JsonUtil.getString(res, "additional");
            try {
                result = ChapterService.saveChapter(bookId, chapterId, chapterName, chapterContent, price, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a callback, success or failure is reported first and onChapterDownloadFinish always
        // follows; for example, a reply with result false gives onChapterDownloadFailed and then
        // onChapterDownloadFinish(chapterId, position).
        if (callback != null) {
            if (result) {
                callback.onChapterDownloadSuccess();
            } else {
                callback.onChapterDownloadFailed();
            }
            callback.onChapterDownloadFinish(chapterId, position);
        }
        return result;
    }

}
