/*
 * Works out which chapter and position to open for a book and reports the result through
 * PreDownloadCallback, with no UI of its own. start tries three sources in turn: stored book
 * content (for a shelf book), then the cached catalog string, then a catalog download via
 * BookCatalogDownloadManager2. Each source goes through downloadTargetChapterContent, where
 * getTarget fills targetChapterId and targetChapterPosition from the bookmark or the source's
 * first chapter. A positive id yields onSuccess, otherwise onFailed; cancel sets a flag that turns
 * a later catalog download success into onCancel.
 */
package com.solviro.reader.application;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.model.dao.BookDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.vo.ChapterProto;

public class PreDownloadManager2 implements ChapterDownloadManager2.ChapterDownloadManagerCallback {

	private static final String TAG = "PreDownloadManager2";
	/**
	 * Set by cancel; in this class it is read only in the catalog download success callback.
	 */
	private boolean cancel = false;

	/**
	 * Overwritten by each start call and read by getTarget and every callback, so one instance
	 * follows one book at a time.
	 */
	private int bookId;

	// 目标章节id
	private int targetChapterId;
	// 目标章节游标
	private int targetChapterPosition;

	private PreDownloadCallback preDownloadCallback;

	public PreDownloadManager2(PreDownloadCallback callback) {
		this.preDownloadCallback = callback;
	}

	/**
	 * Example: a shelf book with a bookmark at chapter 7, position 120 reports onSuccess(bookId,
	 * 7, 120) synchronously and takes no further step.
	 */
	public void start(final int bookId) {
		this.bookId = bookId;
		LogUtil.logd(TAG, String.format("预加载管理器开始处理，书籍id=%d", bookId));
		// 书籍在书架内
		boolean bookFinish = false;
		if (isBookInShelf(bookId)) {
			LogUtil.logd(TAG, "书籍在书架内");
			// A null target makes getTarget take the first chapter from the stored book by id.
			bookFinish = downloadTargetChapterContent(null);
		}
		// 书籍不在书架内
		if (!bookFinish) {
			LogUtil.logd(TAG, "书籍不在书架内");
			String catalogCache = getBookCotalogCache(bookId);
			if (bookCatalogInCacheExist(catalogCache)) {
				LogUtil.logd(TAG, "书籍有缓存");
				// 书籍有缓存
				if (!downloadTargetChapterContent(catalogCache) && preDownloadCallback != null) {
					preDownloadCallback.onFailed(bookId, targetChapterId, targetChapterPosition);
				}
			}
			else {
				LogUtil.logd(TAG, "书籍无缓存");
				// 书籍无缓存
				downloadBookCatalog(bookId, new BookCatalogDownloadManager2.BookCatalogDownloadManagerCallback() {
					@Override
					public void success(ChapterProto chapterProto) {
						LogUtil.logd(TAG, "下载书籍章节目录成功");
						if (cancel) {
							if (preDownloadCallback != null) {
								preDownloadCallback.onCancel();
							}
						}
						else {
							if (!downloadTargetChapterContent(chapterProto) && preDownloadCallback != null) {
								preDownloadCallback.onFailed(bookId, targetChapterId, targetChapterPosition);
							}
						}
					}

					@Override
					public void fail() {
						if (preDownloadCallback != null) {
							// The target fields here hold whatever the last getTarget call or the
							// defaults left in them.
							preDownloadCallback.onFailed(bookId, targetChapterId, targetChapterPosition);
						}
					}
				});
			}
		}
	}

	/**
	 * 本地是否存在章节
	 * 
	 * @param bookId
	 * @param chpaterId
	 * @return
	 */
	private boolean chapterInLocal(int bookId, int chpaterId) {
		return ChapterService.hasChapter(bookId, chpaterId);
	}

	/**
	 * 书籍是否在书架内
	 * 
	 * @param bookId
	 * @return
	 */
	private boolean isBookInShelf(int bookId) {
		Book book = BookDao.getBook(bookId);
		return book != null;
	}

	private String getBookCotalogCache(int bookId) {
		return StringHelper.loadCacheString("/book/" + bookId + "/chapter");
	}

	private boolean bookCatalogInCacheExist(String cache) {
		return StringUtil.strNotNull(cache);
	}

	/**
	 * 获取目标章节Id和目标章节的位置（游标）
	 */
	private void getTarget(Object target) {
		Bookmark bookmark = getBookMart(bookId);
		if (bookMarkExist(bookmark)) {
			LogUtil.logd(TAG, "书籍有书签");
			targetChapterId = bookmark.getChapterId();
			targetChapterPosition = bookmark.getPosition();
			if(targetChapterId == 0){
				LogUtil.logd(TAG, "书签存在，但书签中章节Id=0");
				targetChapterId = BookContentService.getBookFirstChapterId(bookId);
				targetChapterPosition = 0;
			}
			if (targetChapterId == 0) {
				LogUtil.logd(TAG, "书签存在，但书签中章节Id=0，且获取第一章章节Id也为0");
				BookmarkService.delBookmark(bookId);
			}
		}
		else {
			LogUtil.logd(TAG, "书籍没书签");
			if (target == null) {
				targetChapterId = BookContentService.getBookFirstChapterId(bookId);
			}
			else if (target instanceof ChapterProto) {
				targetChapterId = BookContentService.getBookFirstChapterId((ChapterProto) target);
			}
			else if (target instanceof String) {
				targetChapterId = BookContentService.getBookFirstChapterId((String) target);
			}
			else {
				// Any other target type leaves id 0, which downloadTargetChapterContent treats as
				// failure.
				targetChapterId = 0;
			}
			targetChapterPosition = 0;
		}
	}

	/**
	 * 确定目标章节并回调成功，目标章节Id无效时返回false
	 * 
	 * @param target
	 */
	private boolean downloadTargetChapterContent(Object target) {
		getTarget(target);
		// Ids of 0 or below count as invalid.
		if (targetChapterId <= 0) {
			return false;
		}
		else {
			if (preDownloadCallback != null) {
				preDownloadCallback.onSuccess(bookId, targetChapterId, targetChapterPosition);
			}

			return true;
		}
	}

	/**
	 * 书签是否存在
	 * 
	 * @param bookmark
	 * @return
	 */
	private boolean bookMarkExist(Bookmark bookmark) {
		return bookmark != null;
	}

	/**
	 * 根据bookId获取书签
	 * 
	 * @param bookId
	 * @return
	 */
	private Bookmark getBookMart(int bookId) {
		return BookmarkService.getBookmark(bookId);
	}

	private void downloadBookCatalog(final int bookId, BookCatalogDownloadManager2.BookCatalogDownloadManagerCallback callback) {
		new BookCatalogDownloadManager2(bookId, callback).download();
	}

	/**
	 * 取消预加载
	 * 
	 * @return false
	 */
	public boolean cancel() {
		// Thread cancellation runs on a new thread while the flag is set at once; the return value
		// is always false.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ChapterDownloadManager.cancelThread();
				BookCatalogDownloadManager.cancelThread();
			}
		}).start();
		cancel = true;
		return false;
	}

	public interface PreDownloadCallback {
		public void onSuccess(int bookId, int targetChapterId, int targetChapterPosition);

		public void onFailed(int bookId, int targetChapterId, int targetChapterPosition);

		public void onCancel();
	}

	@Override
	public void onChapterDownloadSuccess() {
	}

	@Override
	public void onChapterDownloadFailed() {
	}

	@Override
	public void onChapterDownloadFinish(final int chapterId, final int position) {
		if (preDownloadCallback != null) {
			preDownloadCallback.onSuccess(bookId, chapterId, position);
		}
	}
}
