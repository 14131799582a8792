/*
 * Reads a locally stored book one chapter at a time: it loads the chapter's text from the book
 * URI, splits it into pages with a PageWorker, picks the page to open on and hands that page to
 * readView. onCreate takes the URI from the launching intent, and onActivityCreated sets loading
 * and runs setSize then dealContent; onSizeChange repeats those two steps on the view's queue.
 * Failed loads go to showErrorView, which clears pageList and draws the error on the pager's
 * current page. Bookmark and history writes run one at a time on a single-thread executor that
 * onDestroy shuts down.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.dic.EnumErrorCodeType;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.ChapterResultLocal;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ReadService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageManager;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.BitmapUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadPageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** 本地书籍 */
public abstract class LocalBaseReadFragment extends LocalBaseReadFragmentSuper {

	private static String TAG = LocalBaseReadFragment.class.getSimpleName();

	protected static final int GO_TO_PAY = 1;
	protected static final int GO_TO_LOGIN = 2;
	protected static final int GO_TO_OFFER = 3;

	/** 本地书籍的URI */
	protected Uri bookUri;

	/**
	 * Two workers used in turn: dealContent paginates with the one at workerIndex, getUnuseWorker
	 * returns the other, and changeCurrWorker swaps their roles.
	 */
	protected PageWorker[] workers = { new PageWorker(), new PageWorker() };

	/**
	 * Only ever 0 or 1, so it is always a valid index into workers.
	 */
	private int workerIndex = 0;

	/**
	 * Page index chosen by the last successful dealContent and passed to initFirstPageView.
	 */
	private int index;

	/**
	 * Set by showErrorView so later code can tell which error page is shown.
	 */
	protected EnumErrorCodeType errorCodeType;

	/** 存放临时页信息（解析页面时用到的临时缓存） */
	protected List<Page> tempPageList = new ArrayList<Page>();

	/** 当前阅读位置 */
	private int currPosition;

	/**
	 * One thread, so bookmark and history writes run in the order queued and never overlap, and
	 * none of them runs on the UI thread.
	 */
	protected ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	/** 第一章ID */
	protected int firstChapterID = 0;

	/** 最后一章Id */
	protected int lastChapterId = -1;

	/** 是否有网络错误 */
	protected boolean hasNetWorkError = false;
	/** 该章是否下载失败 */
	protected boolean isDownloadChapterFailed = false;

	protected boolean isLastChapter = false;

	/** 点击了目录列表中的章节 */
	protected boolean clickChapter = false;

	/** 是否是最后一页 */
	protected boolean isLastPage = false;

	/** 是否加载完当前章节 */
	protected boolean isChapterLoadFinished = true;

	/**
	 * Name of the chapter last read by dealContent; it is also shown as the title on error pages.
	 */
	protected String chapterName = "";

	/** 是否显示第一页 */
	protected boolean showFirstPage = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paging stays blocked (isPagingAvailable is false) until dealContent succeeds or
		// showErrorView runs, both of which clear this flag.
		loading = true;
		reloadContent();
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	public List<Page> getTempPageList() {
		return tempPageList;
	}

	public Page getCurrentPage() {
		// Maps the view's current index into tempPageList; an index outside that list throws
		// IndexOutOfBoundsException.
		return tempPageList.get(readView.getCurrentIndex());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String uriStr = getActivity().getIntent().getStringExtra("bookUri");
		// bookUri stays null when the intent has no usable extra.
		if (StringUtil.strNotNull(uriStr)) {
			bookUri = Uri.parse(uriStr);
		}
		System.out.println("--->bookUri=" + bookUri);
	}

	/** 第一次加载的处理 */
	public void reloadContent() {
		// The size is set first because pagination lays text out to width and height.
		setSize();
		dealContent();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Once destroyed, messages are refused without reaching the superclass handler.
		if (onDestory) {// 页面销毁后不再处理消息
			return false;
		}
		super.handleMessage(msg);
		String sendMsgBack = (String) msg.obj;
		JsonUtil.getJSONObject(sendMsgBack);
		return true;
	}

	/** 处理加载解析文本 */
	protected boolean dealContent() {
		// Cleared here while a chapter is loading.
		isChapterLoadFinished = false;
		int chapterId = currChapterId;
		long start = System.currentTimeMillis();
		// 获得本章ChapterResultLocal
		ChapterResultLocal local = ChapterService.getChapterContentLocal(bookUri, chapterId);
		long end = System.currentTimeMillis();
		System.out.println("--->\u89e3\u7801\u8017\u65f6=" + (end - start));
		chapterName = local.getName();
		boolean isSuccess = false;
		// State 3 leaves the screen as it is and returns false, and states 4 and 2 show an error
		// page. Any other state counts as success and is paginated.
		switch (local.getState()) {
		case 3:
			break;
		case 4:// 无法读取内存卡
			showErrorView(EnumErrorCodeType.CAN_NOT_READ_SDCARD, EnumErrorCodeType.CAN_NOT_READ_SDCARD.getDesc(), chapterName);
			break;
		case 2:
			showErrorView(EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR, EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR.getDesc(),
					chapterName);
			break;
		default:
			// Only a successful load updates lastChapterId.
			lastChapterId = local.getLastChapterId();// 最后一章的id
			long start1 = System.currentTimeMillis();
			// Paginates with the current worker at the current size, spacing, font, colour and
			// theme; the result replaces pageList.
			pageList = PageManager.newDealContent(getCurrWorker(), chapterName, -1, local.getData(), "", width, height, vSpacing,
					fontSize, null, fontColor, theme);
			long end1 = System.currentTimeMillis();
			System.out.println("--->\u83b7\u5f97pageList\u8017\u65f6=" + (end1 - start1));
			isSuccess = true;
			int position = 0;
			// 书签
			Bookmark bookmark = BookmarkService.getBookmark(bookId);
			// A bookmark counts only when it belongs to the chapter being loaded, so a bookmark
			// saved in another chapter opens this one at page 0.
			if (bookmark != null && bookmark.getChapterId() == currChapterId) {// 存在历史书签
				position = bookmark.getPosition();
				System.out.println("\u4e66\u7b7e--->position=" + position);
			}
			// 得到应显示页
			index = 0;// 默认就是第一页
			// With no saved position the chapter opens on page 0, or on its last page when
			// isLastPage is set, for example index 11 for 12 pages. Otherwise ReadService maps the
			// character position to a page.
			if (position == 0) {
				if (isLastPage) {
					index = pageList.size() - 1;
				}
			} else {
				index = ReadService.getIndexByPosition(pageList, position);
			}
			// 章节列表点击事件
			if (isChapterSelectedByDrawer) {
				index = 0;
				isChapterSelectedByDrawer = false;
			}
			if (showFirstPage) {
				index = 0;
				showFirstPage = false;
			}
			System.out.println("--->\u521d\u59cb\u5316\u7684 index=" + index);
			long start2 = System.currentTimeMillis();
			// 初始化第一页数据
			readView.initFirstPageView(index);
			long end2 = System.currentTimeMillis();
			System.out.println("--->initFirstPageView\u8017\u65f6=" + (end2 - start2));
			readView.hideLogoTextAll();
			readView.hideErrorViewAll();
			// Paging is enabled only after the first page view is set up.
			loading = false;
			break;
		}
		return isSuccess;
	}

	public boolean isPagingAvailable() {
		return !loading;
	};

	public boolean hideMenu() {
		// Returns true when the back action was used up by closing the menu or leaving auto-read,
		// and false when neither applied.
		boolean res = true;
		if (readView.isShowing()) {
			readView.dismiss();
		} else if (isAutoRead) {
			isAutoRead = false;
			LemonToast.showToast("\u9000\u51fa\u81ea\u52a8\u9605\u8bfb");
		} else {
			res = false;
		}
		return res;
	}

	/** 显示错误信息 */
	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt) {
		showErrorView(codeType, errorTxt, null, null);
	}

	/** 显示错误信息 */
	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt, String chapterName) {
		showErrorView(codeType, errorTxt, null, chapterName);
	}

	/**
	 * pageList is cleared even when the fragment is detached. The early return then comes before
	 * getString, which needs an attached fragment.
	 */
	private void showErrorView(EnumErrorCodeType codeType, String errorTxt, String money, String chapterName) {
		if (pageList != null) {
			pageList.clear();
		}
		if (!isAdded()) {
			return;
		}
		readView.setChapterName(chapterName);
		errorCodeType = codeType;// 记录当前错误类型
		String btn1Text = null;
		String btn2Text = null;
		boolean showError = true;
		boolean showButton1 = true;
		boolean showButton2 = false;
		boolean showVipLayout = true;
		// Only CAN_NOT_READ_SDCARD replaces the message and sets a label for the first button;
		// other types keep the caller's text and leave the label null.
		switch (codeType) {
		case CAN_NOT_READ_SDCARD:
			errorTxt = getString(R.string.can_not_read_sdcard);
			btn1Text = getString(R.string.get_read_permission);
			break;
		default:
			break;
		}
		ReadPageView readPageView = (ReadPageView) readView.getReadViewPager().getCurrentView();
		readPageView.getChapterText().setVisibility(View.VISIBLE);

		// 更改标签为相应错误信息
		readPageView.showError(money, showError, errorTxt, showButton1, btn1Text, showButton2, btn2Text, showVipLayout);
		readPageView.setTag(0);
		readView.hideLogoTextAll();
		// 尝试先关闭语音
		readView.setTTSEnabled(false);
		if (StringUtil.strNotNull(chapterName)) {
			readPageView.getChapterText().setText(chapterName);
			readPageView.getChapterText().setVisibility(View.VISIBLE);
			readPageView.getChapterText().setTextColor(fontColor);
		} else {
			readPageView.getChapterText().setVisibility(View.GONE);
		}
		// Paging is turned back on so the reader can leave the error page.
		loading = false;
	}

	/** 设置自动购买是否勾选 */
	protected void setAutoBuyImg(boolean haveSelet) {
		// Changes only the page the pager is currently showing; other pages keep their image.
		ReadPageView readPageView = (ReadPageView) readView.getReadViewPager().getCurrentView();
		readPageView.getError_button_2_img().setBackgroundResource(
				haveSelet ? R.drawable.icon_chapter_selected : R.drawable.icon_chapter_unselected);
	}

	protected boolean isNoPageList() {
		// True for both a null list and an empty one.
		return this.pageList == null || this.pageList.size() <= 0;
	}

	/** 当前章节是否是最后一章的最后一页 */
	abstract void currentIsLastChapterLastPage();

	/** 加载章节目录完毕 */
	abstract void onLoadChapterListCompleted(String obj);

	/** 加载弹幕总数目录完毕 */
	abstract void onLoadDanmakuCountCompleted(JSONArray data);

	/** 加载弹幕目录完毕 */
	abstract void onLoadDanmakuCompleted(JSONArray data);

	/** 加载弹幕目录完毕 */
	abstract void onLoadDanmakuEndCompleted(JSONArray data);

	/** 发送弹幕完毕 */
	abstract void onSendDanmakuCompleted(JSONObject data);

	/** 加载错误 */
	abstract void onDealError(JSONObject status);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		readView.dismiss();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismiss(readView.getPopActionBar());
		dismiss(readView.getPopFontWindow());
		dismiss(readView.getPopMoreWindow());
		// shutdown still lets bookmark tasks that are already queued finish, but refuses new ones,
		// so updateBookMark must not be called after this.
		singleThreadExecutor.shutdown();
	};

	public void middleSingleTap() {
		if (readView != null) {
			PopupWindow popFontWindow = readView.getPopFontWindow();
			// An open font window is closed on its own first, and the main menu is left as it is.
			if (popFontWindow.isShowing()) {
				popFontWindow.dismiss();
				return;
			}
			PopupWindow popActionBar = readView.getPopActionBar();
			PopupWindow popFooter = readView.getPopFooter();
			PopupWindow popAutoReadWindow = readView.getPopAutoReadWindow();
			PopupWindow popTTSWindow = readView.getPopTTSWindow();
			// The action bar tells whether the menu is showing: a tap closes it when open and
			// opens it otherwise.
			boolean isShowing = popActionBar.isShowing();
			if (isShowing) {
				LogUtil.logd(TAG, "\u70b9\u51fb\u4e2d\u95f4\uff0c\u5173\u95ed\u9605\u8bfb\u83dc\u5355");
				readView.showFullScreenAndShowStatusBar(false);
				readView.getPopFontWindow().dismiss();
				popActionBar.dismiss();
				popFooter.dismiss();
			} else {
				LogUtil.logd(TAG, "\u70b9\u51fb\u4e2d\u95f4\uff0c\u663e\u793a\u9605\u8bfb\u83dc\u5355");
				exitBottomMenuLowProfile();
				// Auto-read and TTS each show their own bottom panel instead of the menu. Speech
				// is paused and isTTSPaused set so that onPopDismiss can resume it.
				if (isAutoRead) {
					popAutoReadWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
				} else if (isTTSOpened) {
					popTTSWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
					if (mSpeechSynthesizer != null) {
						mSpeechSynthesizer.pause();
						isTTSPaused = true;
					}
				} else {
					// Full screen is the default. Without it the action bar is moved down by the
					// status bar height so the bar doesn't cover it.
					boolean fullScreen = ConfigService.getBooleanValue("config_read_fullscreen", true);
					if (fullScreen) {
						popActionBar.showAtLocation(readView, Gravity.TOP, 0, 0);
					} else {
						popActionBar.showAtLocation(readView, Gravity.TOP, 0, ReaderApplication.getInstance().getStatusBarHeight());
					}
					popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
					readView.getPopActionBarView().setBookName(bookName);
					setDayModelStatus();
					readView.showFullScreenAndShowStatusBar(true);
				}
			}
		}
	}

	/** 返回键或中间点击导致退出菜单，进入低调模式状态 */
	public void onPopDismiss() {
		enterBottomMenuLowProfile();
		// Speech resumes only if middleSingleTap paused it, and the flag is reset so it resumes
		// once.
		if (mSpeechSynthesizer != null && isTTSPaused) {
			mSpeechSynthesizer.resume();
			isTTSPaused = false;
		}
	}

	protected void setDayModelStatus() {
		int res = ConfigService.getIntValue("config_read_model");
		if (readView.getPopFooterView() != null) {
			// The footer shows day mode only when the stored read mode equals DAY_MODEL_DAY.
			readView.getPopFooterView().setDayModel(res == DAY_MODEL_DAY ? true : false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** 更新书签 */
	public void updateBookMark() {
		// Queues the write and returns at once; the write happens on the executor thread.
		singleThreadExecutor.execute(runnableBookmark);
	}

	/** 更新书签的同时，更新历史 */
	private Runnable runnableBookmark = new Runnable() {

		@Override
		public void run() {
			LogUtil.logd(TAG, "\u66f4\u65b0\u672c\u5730\u4e66\u7b7e");
			Bookmark bmark = BookmarkService.getBookmark(bookId);
			if (bmark != null) {
				bmark.getChapterId();
			}
			// Saves the current chapter and position, then marks the book as BOOK type in the
			// reading history.
			int currentPosition = getCurrentPosition();
			//数据库更新书签
			BookmarkService.updateBookmark(bookId, currChapterId, currentPosition);
			
			if (currentBook != null) {
				currentBook.setBookType(EnumBookType.BOOK.getValue());
				BookHistoryService.addOrUpdateHistory(currentBook);
			}
		}
	};

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Each preparation of the options menu toggles the reading menu in the same way as a
		// middle tap.
		middleSingleTap();
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("-->requestCode=" + requestCode + "-->resultCode=" + resultCode);
	};

	public void onSizeChange() {
		// Posted to the view's queue so that the new size is measured and the chapter paginated
		// again on the UI thread.
		readView.post(new Runnable() {

			@Override
			public void run() {
				setSize();
				dealContent();
			}
		});
	};

	/** 不在当前使用的 worker */
	protected PageWorker getUnuseWorker() {
		int i;
		// Returns the other slot, for example workers[0] when workerIndex is 1.
		if (workerIndex == 0) {
			i = 1;
		} else {
			i = 0;
		}
		return workers[i];
	}

	protected PageWorker getCurrWorker() {
		return workers[workerIndex];
	}

	protected void changeCurrWorker() {
		workerIndex = workerIndex == 0 ? 1 : 0;
	}

	/**
	 * Built once on first request and then reused.
	 */
	private Bitmap endAdBitmap;

	public Bitmap getEndAdBitmap() {
		// The bitmap is built only when none is cached and the end-of-page ad is enabled. If the
		// ad is disabled before the first call, the method returns null.
		if (endAdBitmap == null && ADService.isReadPageEndADEnable()) {
			JSONObject json = ADService.getReadPageEndAD();
			// The ad view is inflated with no parent only so it can be drawn into a bitmap.
			View adView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_read_ad, null);
			TextView text = (TextView) adView.findViewById(R.id.text_ad);
			// The button text comes from the ad's "btn" field.
			text.setText(JsonUtil.getString(json, "btn"));
			endAdBitmap = BitmapUtil.loadBitmapFromView(adView);
		}
		return endAdBitmap;
	}
}
