/*
 * An IntentService that, for each start intent, reads every local bookmark and posts its chapter
 * id to that book's sync URL. The work runs on the IntentService worker thread; intents are
 * handled one at a time, and the service stops itself once the queue is empty.
 */
package com.solviro.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 上传本地所有书签到服务
 * 
 */
public class UploadBookMarkAllService extends IntentService {

	private static final String TAG = "UploadBookMarkAllService";

	public UploadBookMarkAllService() {
		// 可以使用service name命名,也可以使用线程名称
		super("UploadBookMarkAllService");

	}

	/*
	 * 上传书签章节id到服务器
	 */
	private void uploadBookmarkToServer(int bookId, int chapterId, int position) {
		LogUtil.logd(TAG, "同步书签到服务器: bookId="+ bookId + ",   chapterId="+ chapterId);
		String url = NetUtil.getBookMarkSyncUrl(bookId);
		// When NetUtil gives no URL, that bookmark is skipped and no request is made.
		if (!StringUtil.strIsNull(url)) {
			// Relative paths get the base request URL prepended; the "http" prefix also matches
			// https URLs.
			if (!url.startsWith("http")) {
				url = Constants.ANDROID_REQUEST_URL + url;
			}
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("chapterId", chapterId);
			HttpUtils.doPost(url, param);
		}
	}

	/**
	 * 上传所有的书签
	 */
	private void uploadAllBookmarkToServer() {
		List<Bookmark> bookmarks = BookmarkService.listBookmark();
		// A null or empty list uploads nothing; null entries inside it are skipped.
		if (bookmarks != null && bookmarks.size() > 0) {
			int size = bookmarks.size();
			LogUtil.logd(TAG, "本次需上传本地书签个数：" + size);
			for (int i = 0; i < size; i++) {
				Bookmark bookmark = bookmarks.get(i);
				if (bookmark != null) {
					uploadBookmarkToServer(bookmark.getBookId(),
							bookmark.getChapterId(), bookmark.getPosition());
				}
			}
		} else {
			LogUtil.logd(TAG, "本地书签为空，不上传");
		}
	}

	/*
	 * @see
	 * android.app.IntentService#onStart(android.content.Intent, int)
	 */
	public void onStart(Intent intent, int startId) {
		LogUtil.logd(TAG, "UploadBookMarkAllService 启动 onStart");
		super.onStart(intent, startId);
	}

	/*
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
		LogUtil.logd(TAG, "UploadBookMarkAllService 销毁");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, so the blocking HTTP posts stay off the main thread.
		uploadAllBookmarkToServer();
	}

}
