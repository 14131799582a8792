/*
 * Works out which chapter of a book to open and launches the reading screen, fetching the catalog
 * and the chapter first when they are not stored locally. dowloadChapterList looks for the chapter
 * list in stored book content first. Failing that, and only for a book unknown to BookService, it
 * tries the cached catalog string; otherwise it downloads the catalog. The list goes to
 * downloadChapterContent, which picks the bookmarked chapter or the first one, then reads at once
 * or downloads that chapter first. During downloads a loading popup blocks window touches; onBack
 * sets the shared cancel flag so late callbacks do not open the reader.
 */
package com.solviro.reader.application;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.vo.ChapterProto;

import org.json.JSONObject;

import java.util.List;

public class PreDownloadManager {

	private Activity									activity;
	private ListView									listView;

	/**
	 * Loading popup built once in the constructor and reused for every catalog and chapter
	 * download, always shown centred over listView.
	 */
	private PopupWindow									popWindow;

	private String										bookName;
	private String										bookJsonStr;

	/**
	 * Set to true by onBack and reset to false just before each download starts; download
	 * callbacks check it before continuing to the next step.
	 */
	private boolean										cancel;

	/**
	 * Optional; when null, read just starts the reading activity.
	 */
	private IPreDownloadManagerCallback					callback;

	public PreDownloadManager(Activity activity, ListView listView, String bookName, String bookJsonStr) {
		this.activity = activity;
		this.listView = listView;
		this.bookName = bookName;
		this.bookJsonStr = bookJsonStr;
		View popView = LayoutInflater.from(activity).inflate(R.layout.loading_view, null);
		this.popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * content is the serialized chapter list. Example: a bookmark at chapter 12, position 340,
	 * with chapter 12 in the list reads chapter 12 at 340; if the list lacks chapter 12, chapterId
	 * becomes 0 and the first chapter opens at position 0.
	 */
	private void downloadChapterContent(final int bookId, byte[] content) {
		int chapterId = 0;
		int position = 0;
		Bookmark bookMark = BookmarkService.getBookmark(bookId);
		List<ChapterProto.Chapter> chapters = BookContentService.getChapterListOnly(content);
		if (bookMark != null) {
			chapterId = bookMark.getChapterId();
			position = bookMark.getPosition();
			if (!BookContentService.hasChapter(chapters, chapterId)) {
				chapterId = 0;
			}
		}

		// Reached with no bookmark, with a stale bookmark, or with a bookmark whose own chapter id
		// is 0.
		if (chapterId == 0) {
			chapterId = BookContentService.getFirstChapterId(chapters);
			position = 0;
		}

		// Chapter already stored, so the reader opens with no popup or download.
		if (ChapterService.hasChapter(bookId, chapterId)) {
			read(bookId, chapterId, position, bookJsonStr);
		}
		else {
			popWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
			disableClick();
			// Cleared so an earlier onBack does not suppress the completion of this new download.
			cancel = false;
			new ChapterDownloadManager(bookId, chapterId, new DownloadChapterCallback(bookId, chapterId, position, bookJsonStr)).download();
		}
	}

	public void dowloadChapterList(final int bookId) {
		BookContent bc = BookContentService.getBookContent(bookId);
		if (bc != null) {
			downloadChapterContent(bookId, bc.getContent());
		}
		else {
			Book book = BookService.getBook(bookId);
			// The cached catalog is consulted only when the book is unknown to BookService; a
			// known book goes straight to the download, which receives the book object.
			if (book == null) {
				String temp = StringHelper.loadCacheString("/book/" + bookId + "/chapter");
				if (StringUtil.strNotNull(temp)) {
					JSONObject jsonObj = JsonUtil.getJSONObject(temp);
					jsonObj = JsonUtil.getJSONObject(jsonObj, "list");
					String bContent = JsonUtil.getString(jsonObj, "content");
					ChapterProto chapters = BookContentService.parseContent(bContent);
					if (chapters != null) {
						downloadChapterContent(bookId, chapters.toByteArray());
						// Returning here skips the network download entirely.
						return;
					}
				}
			}

			popWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
			disableClick();
			cancel = false;
			new BookCatalogDownloadManager(bookId, new BookCatalogDownloadManager.IBookCatalogDownloadManagerCallback() {
				@Override
				public void success(ChapterProto chapter) {
					// A catalog arriving after onBack is dropped instead of moving on to the
					// chapter step.
					if (!cancel) {
						downloadChapterContent(bookId, chapter.toByteArray());
					}
				}
				
				@Override
				public void fail() {
					Toast.makeText(ReaderApplication.getContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void finished() {
					enableClick();
					if (popWindow.isShowing()) {
						popWindow.dismiss();
					}
				}
			}, book).download();
		}
	}

	/**
	 * Carries the chosen chapter and position across the asynchronous chapter download, and opens
	 * the reader from finished unless the user cancelled.
	 */
	class DownloadChapterCallback implements ChapterDownloadManager.IChapterDownloadManagerCallback {

		private int		bookId;
		private int		chapterId;
		private int		position;
		private String	bookJsonStr;

		public DownloadChapterCallback(int bookId, int chapterId, int position, String bookJsonStr) {
			this.bookId = bookId;
			this.chapterId = chapterId;
			this.position = position;
			this.bookJsonStr = bookJsonStr;
		}

		@Override
		public void finished() {
			// On cancel, onBack has already dismissed the popup and restored touches, so nothing
			// is left to undo.
			if (!cancel) {
				popWindow.dismiss();
				enableClick();
				read(bookId, chapterId, position, bookJsonStr);
			}
		}
	}

	/**
	 * The callback is notified before the intent is built and the activity started.
	 */
	public void read(int bookId, int chapterId, int position, String bookJsonStr) {

		if (callback != null) {
			callback.goRead();
		}

		Intent intent = new Intent(activity, ReadActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("position", position);
		intent.putExtra("bookName", bookName);
		intent.putExtra("bookJsonStr", bookJsonStr);
		activity.startActivity(intent);
	}

	/**
	 * FLAG_NOT_TOUCHABLE makes the activity window ignore touches while loading; enableClick
	 * clears the same flag.
	 */
	public void disableClick() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public void enableClick() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Returns true when the back press was used to cancel a visible loading popup, and false so
	 * the caller can run its normal back handling.
	 */
	public boolean onBack() {
		if (popWindow.isShowing()) {
			popWindow.dismiss();
			enableClick();
			// Download cancellation runs on a new thread rather than the caller's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ChapterDownloadManager.cancelThread();
					BookCatalogDownloadManager.cancelThread();
				}
			}).start();
			cancel = true;
			return true;
		}
		return false;
	}

	/**
	 * Dismisses the popup so it does not stay attached to an activity being destroyed.
	 */
	public void onDestroy() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	public static interface IPreDownloadManagerCallback {

		public void goRead();
	}

	public IPreDownloadManagerCallback getCallback() {
		return callback;
	}

	public void setCallback(IPreDownloadManagerCallback callback) {
		this.callback = callback;
	}
}
