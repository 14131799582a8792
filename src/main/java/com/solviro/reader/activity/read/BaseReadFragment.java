/*
 * Loads, stores and shows chapters for the reading screen. Each network request is a
 * StringSyncThread that gets this fragment's handler and a message code, and handleMessage sorts
 * the responses by msg.what. Chapter text is saved through ChapterService before dealContent reads
 * it back, splits it into pages with PageManager and hands a start index to readView. Payment and
 * load failures go through dealError and showErrorView, which turn server codes into an error page
 * with buttons. Shared fields such as currChapterId, isFirstLoad and downloadNextOrPreFlag decide
 * which request buyChapter sends next. Bookmark writes run one at a time on a single-thread
 * executor.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.dic.EnumErrorCodeType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.ChapterCacheExtras;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.domain.ServerMsg;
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
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.EnumInfo;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses implement the eight package-private abstract callbacks near the end of the class;
 * handleMessage and dealError call them as responses arrive.
 */
public abstract class BaseReadFragment extends BaseReadFragmentSuper {

	private static String TAG = BaseReadFragment.class.getSimpleName();

	protected static final int GO_TO_PAY = 1;
	protected static final int GO_TO_LOGIN = 2;
	protected static final int GO_TO_OFFER = 3;
	
	/**
	 * Sent as the request's arg2 and read back as msg.arg2 in the WHAT_CHAPTER_CONTENT case, where
	 * AUTO_FLAG_ON triggers ReadViewAutoBuyClicked.
	 */
	protected static final int AUTO_FLAG_ON = 1;
	protected static final int AUTO_FLAG_OFF = 0;
	
	/**
	 * Sent as the request's arg1 and read back as msg.arg1 to pick the log text and the direction
	 * branch. buyChapter maps DOWNLOAD_FLAG_PRE to next=false; any other value, including the
	 * initial 0, gives next=true.
	 */
	protected static final int DOWNLOAD_FLAG_PRE = -1;
	protected static final int DOWNLOAD_FLAG_NEXT = 1;

	/**
	 * Two pagination workers. workerIndex picks the current one, which dealContent passes to
	 * PageManager; getUnuseWorker returns the other one, and changeCurrWorker swaps their roles.
	 */
	protected PageWorker[] workers = {new PageWorker(), new PageWorker()};
	private int workerIndex = 0;
	/**
	 * getCurrentPage indexes this list by readView's current index, so the list must already hold
	 * that page or List.get throws.
	 */
	protected List<Page> tempPageList = new ArrayList<Page>();

	protected StringSyncThread bookMarkSyncTread;
	// 在线阅读锻内容
	protected StringSyncThread chapterContentThread, chapterContentThreadBg;
	// 弹幕
	protected StringSyncThread barrageThreadCount, barrageThread, barrageThreadEndComment;

	// 加载章节列表
	protected StringSyncThread syncThreadChapterList, chapterCommentNumSyncTread;
	
	protected StringSyncThread loadBookActivityTread;

	/**
	 * Runs the bookmark task from updateBookMark in submission order, off the UI thread. onDestroy
	 * shuts it down, after which new submissions are rejected.
	 */
	protected ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	/**
	 * handleMessage appends the chapterId of every response, whatever its message code, so
	 * duplicates and 0 can appear. Nothing in this class removes entries.
	 */
	protected List<Integer> downloadChapterAry = new ArrayList<Integer>();

	/**
	 * Holds the code of the error page that showErrorView most recently displayed.
	 */
	protected EnumErrorCodeType errorCodeType;
	/**
	 * When true, buyChapter requests the chapter by chapterId (WHAT_CHAPTER_CONTENT). When false,
	 * it asks for the neighbour of currChapterId in the direction given by downloadNextOrPreFlag
	 * (WHAT_CHAPTER_CONTENT_MORE).
	 */
	protected boolean isFirstLoad = true;

	/**
	 * 1是下一章 -1是上一章
	 */
	protected int downloadNextOrPreFlag = 0;

	/**
	 * Stay at -1 until a response marks its chapter as first or last.
	 */
	protected int firstChapterID = -1;
	protected int lastChapterId = -1;

	protected boolean clickChapter = false;

	protected boolean isLastPage = false;
	protected boolean isLastChapter = false;

	protected boolean hasNetWorkError = false;

	/**
	 * Set to false when buyChapter or dealContent starts. It is set back to true in every
	 * WHAT_CHAPTER_CONTENT_MORE outcome and when buyChapter finds no network.
	 */
	protected boolean isChapterLoadFinished = true;
	/**
	 * Remembers whether the last content request asked to pay. After a successful load it is used
	 * to record the first purchase in the "config_buy" setting, once only.
	 */
	protected boolean buyChapter;
	/**
	 * Set by showErrorView to the chapter title shown on the error page.
	 */
	protected String chapterName = "";
	protected int reviewNum = 0;
	protected int replyNum = 0;
	protected JSONObject finishSaleJson = new JSONObject();

	/**
	 * A one-shot flag: dealContent forces page index 0 and then clears it.
	 */
	protected boolean showFirstPage = false;
	protected boolean isDownloadChapterFailed = false;

	private int currPosition;
	/**
	 * The start page that dealContent computes and passes to readView.initFirstPageView.
	 */
	private int index;


	@Override
	public void onAttach(Activity activity) {
		// Both receivers are registered on the attaching activity and unregistered in onDestroy.
		// This keeps each register/unregister pair on the same activity.
		super.onAttach(activity);
		activity.registerReceiver(mqttReceiver, new IntentFilter("mqtt_notify"));
		activity.registerReceiver(preDownloadChapterReceiver, new IntentFilter("intent_filter_pre_download"));
	}

	public List<Page> getTempPageList() {
		return tempPageList;
	}

	public Page getCurrentPage() {
		return tempPageList.get(readView.getCurrentIndex());
	}

	/**
	 * Sets loading before the first reloadContent. reloadContent may find the chapter missing
	 * locally and start a download, which keeps loading true until the response arrives.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isNetworkConnected()) {
		}
		loading = true;
		reloadContent();
	}
	
	/**
	 * Recomputes the size with setSize first, because dealContent paginates with width and height.
	 * Passing true lets dealContent call buyChapter(false) when the chapter is not stored locally.
	 */
	public void reloadContent() {
		setSize();
		if(isDanmakuEnabled) {
			loadDanmakuCount(currChapterId);
		}
		dealContent(true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After the fragment is destroyed, late responses are refused here, so none of the UI code
		// below runs on torn-down views.
		if(onDestory) {
			return false;
		}
		super.handleMessage(msg);
		disLoading();
		// msg.obj is the raw response string. In the branches below a null json is treated as a
		// network failure, although the ids above are read from it first.
		String callbackStr = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(callbackStr);
		String chapterName = JsonUtil.getString(json, "title");
		boolean isFirstChapter = JsonUtil.getBoolean(json, "isFirst");
		boolean isLastChapter = JsonUtil.getBoolean(json, "isLast");
		int cId = JsonUtil.getInt(json, "chapterId");
		int preCId = JsonUtil.getInt(json, "preChapterId");
		int nextCId = JsonUtil.getInt(json, "nextChapterId");
		// Everything up to the switch runs for every message code, so any response carrying
		// isFirst or isLast updates firstChapterID and lastChapterId, and disables next-chapter
		// paging unless it is a background prefetch (WHAT_CHAPTER_CONTENT_PRE).
		downloadChapterAry.add(cId);
		if(isFirstChapter) {
			firstChapterID = cId;
		}
		if(isLastChapter) {
			lastChapterId = cId;
			if(msg.what != WHAT_CHAPTER_CONTENT_PRE) {
				readView.setNextChapterEnabled(false);
			}
		}
		// Holds the log prefix chosen from msg.arg1 in the prefetch and neighbour branches.
		String str = "";
		switch (msg.what) {
		// The response to a by-id request sent while isFirstLoad was true. The chapter the server
		// returned becomes current.
		case WHAT_CHAPTER_CONTENT:
			if(json != null) {
				currChapterId = cId;
				if(isFirstChapter) {
					System.out.println("--->该章节是第一章 "+cId);
				}
				if(isLastChapter) {
					System.out.println("--->该章节是最后一章 "+cId);
				}
				isFirstLoad = false;
				hasNetWorkError = false;
				int autoFlag = msg.arg2;
				if(autoFlag == AUTO_FLAG_ON) {
					// 自动购买时更新自动购买标识
					ReadViewAutoBuyClicked();
				}
				// On success both neighbours are prefetched. Both prefetches assign
				// chapterContentThreadBg, so when both start the field keeps the later,
				// previous-chapter request.
				if(JsonUtil.getBoolean(json, "result")) {
					loadNextChapterBg();
					if(!isFirstChapter) {
						loadPreChapterBg();
					} else {
						LogUtil.logd(TAG, "--->该章节是第一章，不预加载上一个章节，chapterId=" + cId);
					}
					try {
						// The chapter is saved before dealContent runs, because dealContent reads
						// it back from ChapterService. Passing false stops a missing chapter from
						// sending another download request.
						ChapterService.saveChapterWithExtras(bookId, currChapterId, callbackStr);
						dealContent(false);
						
						if(buyChapter && !ConfigService.getBooleanValue("config_buy")){
							ConfigService.saveValue("config_buy", true);
							if(isAdded()) {
								StatService.onEvent(getActivity(), "buy", "购买", 1);
							}
						}
					} catch (Exception e) {
						// If saving or paginating throws, the error page depends on whether
						// external storage read permission is denied; otherwise the exception
						// message is shown as a download error.
						if (ContextCompat.checkSelfPermission(ReaderApplication.getContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
							showErrorView(EnumErrorCodeType.CAN_NOT_READ_SDCARD, chapterName);
						} else {
							showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, e.getMessage(), chapterName);
						}
						hasNetWorkError = true;
					}
				} else {
					dealError(json);
					isDownloadChapterFailed = true;
				}
			} else {
				LogUtil.logd(TAG, "加载章节失败, 网络错误, chapterId=" + currChapterId);
				hasNetWorkError = true;
				showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr, chapterName);
			}
			break;
		// Background prefetch. It only logs and saves the chapter, and failures are ignored, so
		// the visible page and currChapterId never change here.
		case WHAT_CHAPTER_CONTENT_PRE:
			if(json == null) {
				if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
					str = "预加载上一章节";
				} else {
					str = "预加载下一章节";
				}
				LogUtil.logd(TAG, str + "失败, 网络错误");
			} else {
				if(JsonUtil.getBoolean(json, "result")) {
					if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
						str = "预加载上一章节";
					} else {
						str = "预加载下一章节";
					}
					LogUtil.logd(TAG, str + "成功, chapterId=" + cId);
					try {
						// 保存数据库
						ChapterService.saveChapterWithExtras(bookId, cId, callbackStr);
					} catch (Exception e) {
					}
				} else {
					if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
						str = "预加载上一章节";
					} else {
						str = "预加载下一章节";
					}
					LogUtil.logd(TAG, str + "失败, chapterId=" + cId);
				}
			}
			break;
		// The response to a request for the chapter before or after currChapterId. On success the
		// returned cId becomes current; only the forward direction chains another next-chapter
		// prefetch.
		case WHAT_CHAPTER_CONTENT_MORE:
			if(json == null) {
				if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
					str = "加载上一章节";
				} else {
					str = "加载下一章节";
				}
				LogUtil.logd(TAG, str + "失败, 网络错误");
				hasNetWorkError = true;
				showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr, chapterName);
			} else {
				hasNetWorkError = false;
				if(JsonUtil.getBoolean(json, "result")) {
					if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
						str = "加载上一章节（利用上一章节id加载本章节）";
						LogUtil.logd(TAG, str + "成功, chapterId=" + cId+",chapterName="+chapterName);
						currChapterId = cId;
						LogUtil.logd(TAG, str + "设置 currChapterId=" + currChapterId);
					} else {
						str = "加载下一章节（利用上一章节id加载本章节）";
						LogUtil.logd(TAG, str + "成功, chapterId=" + cId+",chapterName="+chapterName);
						currChapterId = cId;
						LogUtil.logd(TAG, str + "设置 currChapterId=" + currChapterId);
						loadNextChapterBg();
					}
					try {
						ChapterService.saveChapterWithExtras(bookId, cId, callbackStr);
						dealContent(false);						
					} catch (Exception e) {
						hasNetWorkError = true;
						showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, e.getMessage(), chapterName);
					}
					if(isDanmakuOpened) {
						loadDanmakuAll(currChapterId);
					}
				} else {
					if(!isLastChapter) {
						if(msg.arg1 == DOWNLOAD_FLAG_PRE) {
							str = "加载上一章节（利用上一章节id加载本章节）";
							LogUtil.logd(TAG, str + "失败, chapterId=" + cId+",chapterName="+chapterName);
							preChapterId = preCId;
							LogUtil.logd(TAG, str+ "设置 preChapterId=" + preChapterId);
							nextChapterId = currChapterId;
							LogUtil.logd(TAG, str+ "设置 nextChapterId=" + nextChapterId);
							if(cId != 0) {
								currChapterId = cId;
							}
							LogUtil.logd(TAG, str+ "设置 currChapterId=" + currChapterId);
						} else {
							str = "加载下一章节（利用上一章节id加载本章节）";
							LogUtil.logd(TAG, str + "失败, chapterId=" + cId+",chapterName="+chapterName);
							preChapterId = currChapterId;
							LogUtil.logd(TAG, str + "设置 preChapterId=" + preChapterId);
							nextChapterId = nextCId;
							LogUtil.logd(TAG, str + "设置 nextChapterId=" + nextChapterId);
						}
						if(cId != 0) {
							currChapterId = cId;
						}
						LogUtil.logd(TAG, str+ "设置 currChapterId=" + currChapterId);
						// A first chapter has no previous one, so -1 keeps the value from looking
						// like a real chapter id.
						if(isFirstChapter) {
							preChapterId = -1;
						}
						dealError(json);
					} else {
						// No further chapter exists. Resetting isFirstLoad makes the next
						// buyChapter request by chapterId instead of by direction.
						LogUtil.logd(TAG, "已经没有更多章节了....");
						currentIsLastChapterLastPage();
						isFirstLoad = true;
						this.isLastChapter = true;
					}
					isDownloadChapterFailed = true;
				}
			}
			isChapterLoadFinished = true;
			break;
		// The response to loadBookActivity. Only a non-zero code changes the page: the book
		// activity is shown, and the finish-sale view is filled either way but made visible only
		// when type is 1.
		case WHAT_CHAPTER_CONTENT_LOAD_ACTIVITY:
			if(json!=null){
				if(JsonUtil.getInt(json, "code")!=0){					
					ReadPageView readChapterView = (ReadPageView) readView.getReadViewPager().getCurrentView();
					readChapterView.showBookAct(json);
					if(json!=null && 1==JsonUtil.getInt(json, "type")){
						readView.showFinishSale(true);
						readView.setFinishSaleView(json,bookName);						
					}else{
						readView.showFinishSale(false);
						readView.setFinishSaleView(json,bookName);						
					}
				}
			} else {
				Toast.makeText(getActivity(), "json==null", Toast.LENGTH_SHORT).show();
			}
			break;
		case WHAT_LOAD_BARRAGE_COUNT:
			loadDanmakuCount(currChapterId);
			break;
		// msg.arg1 is the chapter id passed by loadReviewCountData. The raw response is cached
		// under the same key that getReplyCountUrl builds, so dealContent can later read
		// replyCount from the cache without a request.
		case WHAT_REVIEW_COUNT:
			if (JsonUtil.getBoolean(json, "result")) {
				reviewNum = JsonUtil.getInt(json, "reviewCount");
				StringHelper.saveCacheString(callbackStr, "/comment/detail/reply/count"
						+ "?bookId=" + bookId
						+ "&chapterId=" + msg.arg1);
				LogUtil.logd(TAG, "--->msg.arg1，" + msg.arg1
						+ "chapterId=" + currChapterId+"cId="+cId);
			} else {
				reviewNum = 0;
			}
			readView.getPopActionBarView().setReviewNum(reviewNum);
			
			break;
		case WHAT_CHAPTER_LIST:
			hideLoadingViewDrawer();
			onLoadChapterListCompleted(callbackStr);
			break;
		// The chapter-end comment request follows even when this result is false, so the end
		// comments still load.
		case WHAT_BARRAGE_ALL: // 加载全部弹幕
			if(JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonArrayAll = JsonUtil.getJSONArray(json, "datas");
				onLoadDanmakuCompleted(jsonArrayAll);
			}
			loadEndChapterComment(currChapterId);
			break;
		case WHAT_BARRAGE_COUNT:
			if(JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonArray_count = JsonUtil.getJSONArray(json, "datas");
				onLoadDanmakuCountCompleted(jsonArray_count);
			}
			break;
		case WHAT_BARRAGE_CHAPTER_END:
			if(JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonArray_end = JsonUtil.getJSONArray(json, "data");
				onLoadDanmakuEndCompleted(jsonArray_end);
			}			
			break;
		case WHAT_BARRAGE_SEND_CHAPTER:
			onSendDanmakuCompleted(json);
			break;
		// Whole-book purchase result. On success isFirstLoad is set so buyChapter(false) fetches
		// the current chapter by id again, now that it is paid for.
		case WHAT_CHAPTER_CONTENT_SHORT_BOOK:
			if(json == null) {
				LogUtil.logd(TAG, "加载章节失败, 网络错误, chapterId=" + currChapterId);
				hasNetWorkError = true;
				showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr, chapterName);
			} else {
				hasNetWorkError = false;
				if(JsonUtil.getBoolean(json, "status")) {
					isFirstLoad = true;
					buyChapter(false);
				} else {
					dealError(json);
					isDownloadChapterFailed = true;
				}
			}
			break;
		// msg.arg1 is the topbarclick value from buyFinishSaleBook. When it is 0, failures go to
		// the error page; otherwise they are shown as a toast, a login redirect for "ac-62" or a
		// recharge dialog for "pay-1".
		case WHAT_CHAPTER_CONTENT_FINISH_SALE:
			if(json == null) {
				LogUtil.logd(TAG, "加载章节失败, 网络错误, chapterId=" + currChapterId);
				hasNetWorkError = true;
				if(msg.arg1 == 0) {
					showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, callbackStr, chapterName);
				} 
			} else {
				hasNetWorkError = false;
				if(JsonUtil.getBoolean(json, "status")) {
					isFirstLoad = true;
					buyChapter(false);
					Toast.makeText(getActivity(), "完本打折购买成功", Toast.LENGTH_SHORT).show();
				} else {
					if(msg.arg1 == 0) {
						dealError(json);
						isDownloadChapterFailed = true;
					} else {
						if("ac-62".equals(JsonUtil.getString(json, "code"))){
							LemonToast.showToast(R.string.login_please);
							forceLogOutAndToLoginKeepBookMark();
						}else if("pay-1".equals(JsonUtil.getString(json, "code"))){
							AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
							dialog.setTitle(R.string.dialog_title);
							dialog.setMessage("您的账户余额不足，是否充值后再来购买该打折作品？");
							dialog.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(getActivity(),MoneyActivity.class));
								}
							});
							dialog.setNegativeButton("不用了",null);
							dialog.show();
						}else if(StringUtil.strNotNull(JsonUtil.getString(json, "message"))){
							LemonToast.showToast(JsonUtil.getString(json,"message"));
						}else{
							LemonToast.showToast(R.string.discount_buy_error);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		// Every message that reaches the switch is reported as handled, including unknown codes.
		return true;
	}

	/**
	 * Turns a failed chapter response into an error page. The subclass hook runs first, then the
	 * page text and code type are chosen.
	 */
	private void dealError(JSONObject json) {
		onDealError(json);
		EnumErrorCodeType codeType = EnumErrorCodeType.NONE;
		// Scales the amounts by 100 and casts to int, which drops any fraction; a balance of 1.5
		// becomes 150, and 0.125 would give 12. price is then compared with this scaled balance as
		// it stands.
		int balance = (int) (JsonUtil.getDouble(json, "balance") * 100.0);
		int shell = (int) (JsonUtil.getDouble(json, "shell") * 100.0);
		int price = JsonUtil.getInt(json, "chapterPrice");
		int words = JsonUtil.getInt(json, "chapterWords");
		boolean sortType = JsonUtil.getBoolean(json, "sortType");
		int shortPrice = JsonUtil.getInt(json, "shortPrice");
		int originalPrice = JsonUtil.getInt(json, "originalPrice");
		String code = JsonUtil.getString(json, "code");
		String message = JsonUtil.getString(json, "message");
		String ChapterName = JsonUtil.getString(json, "title");
		String moneyUnit = "柠檬币";
		if(isAdded()) {
			moneyUnit = getString(R.string.money_unit_solviro);
		}
		// HTML for the price and balance line, passed to showErrorView as its money argument. Some
		// branches below rebuild it, and NO_LOGIN discards it.
		String payTitle = "价格：<font color='#ff6600'>" + price + moneyUnit + "</font> / " + words +  getString(R.string.money_chapter_words) + "<br>  余额：<font color='#ff6600'>" + balance + moneyUnit + "</font> / <font color='#ff6600'>" + shell + "柠檬券</font>"; 
		// Title precedence runs from this fixed text, to the server message, to the EnumInfo
		// description, to the branch-specific texts below. An unknown code leaves codeType NONE,
		// and showErrorView then replaces the text.
		String title = "未知错误";
		if(StringUtil.strNotNull(message)) {
			title = message;
		}
		EnumInfo errorInfo = EnumInfo.getEnum(code);
		if (errorInfo != null) {
			title = errorInfo.getDesc();
			switch (errorInfo) {
			case ACCOUNTS_NO_LOGIN:
				codeType = EnumErrorCodeType.NO_LOGIN;
				break;
			// Example for a per-chapter book: price 20 and balance 150 keep PAY_NEED; price 200
			// gives PAY_NO_MONEY. When sortType is true, shortPrice replaces price and the
			// short-book codes apply instead.
			case PAYED_NEED:
				codeType = EnumErrorCodeType.PAY_NEED;
				loadBookActivity();
				if(sortType) {
					price = shortPrice;
					if (price > balance) {
						title = "此书为优质短篇，按全本定价折扣销售，购买后可阅读全本。\n您余额不足，请充值";
						if(isAdded()) {
							title = getString(R.string.chapter_need_buy_all_and_no_money);
						}
						codeType = EnumErrorCodeType.PAY_NO_MONEY_SHORT_BOOK;
					} else {
						title = "此书为优质短篇，按全本定价折扣销售，购买后可阅读全本，不再收费";
						if(isAdded()) {
							title = getString(R.string.chapter_need_buy_all);
						}
						codeType = EnumErrorCodeType.PAY_NEED_SHORT_BOOK;
					}
					payTitle = "<span style=\"text-decoration:line-through;\">原价：" + originalPrice + moneyUnit + "</span>&nbsp;&nbsp;现价：<font color='#ff6600'>" + price + moneyUnit + "</font><br/>余额：<font color='#ff6600'>" + balance + moneyUnit + "</font>";
				} else {
					if (price > balance) {
						title = "本章需要购买，您余额不足，请充值";

						if(isAdded()) {
							title = getString(R.string.chapter_need_buy_and_no_money);
						}
						codeType = EnumErrorCodeType.PAY_NO_MONEY;
					} 
				}
				break;
			case PAY_FAIL:
				codeType = EnumErrorCodeType.PAY_FAIL;
				break;
			case PAY_FAIL_SHORT_BOOK:
				codeType = EnumErrorCodeType.PAY_FAIL_SHORT_BOOK;
				break;
			case PAY_FAIL_FINISH_SALE:
				title = "购买完本打折作品失败，请退出重新尝试";
				codeType = EnumErrorCodeType.PAY_NEED_FINISH_SALE;
				loadBookActivity();
				break;
			case OBJECT_NOT_EXIST:
				codeType = EnumErrorCodeType.NO_OBJECT;
				break;
			case PAY_MONEY_INSUFFICIENT: // 余额不足
				codeType = EnumErrorCodeType.PAY_NO_MONEY;
				loadBookActivity();
				break;
			default:
				// Any other known code is shown as a retryable download error.
				codeType = EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR;
				hasNetWorkError = true;
				break;
			}
		}
		showErrorView(codeType, title, payTitle, ChapterName);
	}

	private Bitmap endAdBitmap;

	/**
	 * Returns true only when pages were built and shown. States 2, 3 and 4 return false; state 3
	 * downloads only when autoDownload is true, which stops callers that have just saved the
	 * chapter from looping.
	 */
	protected boolean dealContent(boolean autoDownload) {
		isChapterLoadFinished = false;
		int chapterId = currChapterId;
		ChapterResult chapterResult = ChapterService.getChapterContent(bookId, chapterId);
		ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, chapterId);
		// 初始化各种值
		String additional = "";
		String chapterName = "";
		// A missing extras record leaves the title and the additional text empty.
		if(extras == null) {

		} else {
			chapterName = extras.getTitle();
			additional = extras.getAdditional();
		}
		switch (chapterResult.getState()) {
		case 2: // 校验失败
			showErrorView(EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR, EnumErrorCodeType.CHECK_CHAPTER_CONTENT_ERROR.getDesc(), chapterName);
			return false;
		case 3: // 本地没有该章节
			if(autoDownload) {
				buyChapter(false);
			} 
			return false;
		case 4: // 本地没有读写sdcard权限
			showErrorView(EnumErrorCodeType.CAN_NOT_READ_SDCARD, EnumErrorCodeType.CAN_NOT_READ_SDCARD.getDesc(), chapterName);
			return false;
		default:
			// Reads the reply count that the WHAT_REVIEW_COUNT case cached earlier; there is no
			// network call here.
			String str = StringHelper.loadCacheString(getReplyCountUrl(chapterId), false);
			JSONObject replyCountJson = JsonUtil.getJSONObject(str);
			if(null != replyCountJson) {
				replyNum = JsonUtil.getInt(replyCountJson, "replyCount");
			}
			Bitmap adBitmap = getEndAdBitmap();
			pageList = PageManager.newDealContent(getCurrWorker(), chapterName, replyNum, chapterResult.getData(), additional, width, height, vSpacing, fontSize, adBitmap ,fontColor,theme);
			// Start page: a saved bookmark in this chapter wins; otherwise the last page when
			// isLastPage is set (paging backward), else page 0. Drawer selection and showFirstPage
			// then force 0. Example: a bookmark at position 1200 in the current chapter maps
			// through ReadService.getIndexByPosition.
			int position = 0;
			final Bookmark bookmark = BookmarkService.getBookmark(bookId);
			if (bookmark != null && bookmark.getChapterId() == currChapterId) {
				position = bookmark.getPosition();
				System.out.println("书签--->position=" + position);
			}
			index = 0;
			if (position == 0) {
				if (isLastPage) {
					index = pageList.size() - 1;
				}
			} else {
				index = ReadService.getIndexByPosition(pageList, position);
			}
			
			// 目录章节选择
			if(isChapterSelectedByDrawer) {
				index = 0;
				isChapterSelectedByDrawer = false;
			}
			if(showFirstPage) {
				index = 0;
				showFirstPage = false;
			}
			System.out.println("--->初始化的 index="+index);
			readView.initFirstPageView(index);
			readView.hideLogoTextAll();
			readView.hideErrorViewAll();
			loading = false;
			return true;
		}
	}  

	/**
	 * A plain load without payment and without auto-buy.
	 */
	protected void buyChapter(boolean buy) {
		buyChapter(buy, false);
	}

	/**
	 * Without a network it shows the error page at once. Otherwise buy adds pay=one, or pay=auto
	 * when auto is also set; a non-buy request sends no pay parameter.
	 */
	protected void buyChapter(boolean buy,boolean auto) {
		if(isNetworkConnected()) {
			isChapterLoadFinished = false;
			loading = true;
			buyChapter = buy;
			Map<String, Object> params = new HashMap<String, Object>();
			int autoFlag = 0;
			if(auto){
				autoFlag = AUTO_FLAG_ON;
			}
			if (isFirstLoad) {
				System.out.println("--->第一次加载调用接口1, currChapterId="+currChapterId);
				// A chapterId of 0 is left out of the parameters.
				if(currChapterId != 0) {
					params.put("chapterId",currChapterId);
				}
				if(buy) {
					if(auto) {
						params.put("pay","auto");
					} else {
						params.put("pay","one");
					}
				}
				chapterContentThread = new StringSyncThread(handler, "/book/chapter/content"
						+ "/" + bookId, WHAT_CHAPTER_CONTENT,downloadNextOrPreFlag,autoFlag, params);
				chapterContentThread.execute(EnumMethodType.GET);
			} else {
				// Cancels any running prefetch so its response cannot race this foreground request
				// for the same chapter.
				cancelThread(chapterContentThreadBg);
				boolean next = true;
				// 下一页
				if(downloadNextOrPreFlag == DOWNLOAD_FLAG_NEXT) {
					next = true;
				} else if(downloadNextOrPreFlag == DOWNLOAD_FLAG_PRE) {
					next = false;
				}
				params.put("next",next);
				if(buy) {
					if(auto) {
						params.put("pay","auto");
					} else {
						params.put("pay","one");
					}
				}
				chapterContentThread = new StringSyncThread(handler, 
						"/book/chapter/content"
						+ "/" + bookId 
						+ "?chapterId=" + currChapterId, 
						WHAT_CHAPTER_CONTENT_MORE,downloadNextOrPreFlag,autoFlag, params);
				chapterContentThread.execute(EnumMethodType.GET);
			}
		} else {
			isChapterLoadFinished = true;
			hasNetWorkError = true;
			String errMessage = "网络不给力\\n点击屏幕重试";
			if(isAdded()) {
				errMessage = getString(R.string.network_check_error);
			}
			showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, errMessage);
		}
	}

	/**
	 * Requests a whole-book purchase. The WHAT_CHAPTER_CONTENT_SHORT_BOOK case reloads the chapter
	 * when status is true.
	 */
	protected void buyChapterShortBook() {
		if(isNetworkConnected()) {
			isChapterLoadFinished = false;
			loading = true;
			chapterContentThread = new StringSyncThread(handler, "/book/buy"
					+ "/" + bookId, WHAT_CHAPTER_CONTENT_SHORT_BOOK);
			chapterContentThread.execute(EnumMethodType.POST);
		} else {
			isChapterLoadFinished = true;
			hasNetWorkError = true;
			String errMessage = "网络不给力\\n点击屏幕重试";
			if(isAdded()) {
				errMessage = getString(R.string.network_check_error);
			}
			showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, errMessage);
		}
	}

	/**
	 * The result arrives as WHAT_CHAPTER_CONTENT_LOAD_ACTIVITY. dealError calls this for the
	 * payment-needed, finish-sale-failure and insufficient-balance codes.
	 */
	protected void loadBookActivity(){
		loadBookActivityTread = new StringSyncThread(handler, "/isSale"+"/"+bookId, WHAT_CHAPTER_CONTENT_LOAD_ACTIVITY);
		    loadBookActivityTread.execute();
	}

	/**
	 * 完本打折直接购买
	 */
	protected void buyFinishSaleBook(int topbarclick) {
		// topbarclick travels as arg1 to the WHAT_CHAPTER_CONTENT_FINISH_SALE case, where 0
		// selects the error page and any other value selects toasts and dialogs.
		if(isNetworkConnected()) {
			chapterContentThread = new StringSyncThread(handler, "/buy/sale/"
					+ bookId, WHAT_CHAPTER_CONTENT_FINISH_SALE,topbarclick);
			chapterContentThread.execute(EnumMethodType.POST);
		} else {
			String errMessage = "网络不给力\\n点击屏幕重试";
			if(isAdded()) {
				errMessage = getString(R.string.network_check_error);
			}
			if(topbarclick == 0) {
				showErrorView(EnumErrorCodeType.DOWNLOAD_CHAPTER_CONTENT_ERROR, errMessage);
			} else {
				Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 预加载下一个章节
	 */
	protected void loadNextChapterBg() {
		// Asks for the chapter after currChapterId as read at call time. The response only saves
		// the chapter, so a later currChapterId change does not affect it.
		if(!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载下一个章节");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("next",true);
			LogUtil.logd(TAG, "--->开始预加载下一个章节，currChapterId=" + currChapterId);
			chapterContentThreadBg = new StringSyncThread(handler, "/book/chapter/content" 
					+ "/" + bookId 
					+ "?chapterId=" + currChapterId, 
					WHAT_CHAPTER_CONTENT_PRE,DOWNLOAD_FLAG_NEXT,AUTO_FLAG_OFF,params);
			chapterContentThreadBg.execute(EnumMethodType.GET);
		}
	}

	public void loadPreChapterBg() {
		// The mirror of loadNextChapterBg with next=false; its response is also only saved.
		if(!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载上一个章节");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("next",false);
			LogUtil.logd(TAG, "--->开始预加载上一个章节");
			chapterContentThreadBg = new StringSyncThread(handler, "/book/chapter/content"
					+ "/" + bookId
					+ "?chapterId=" + currChapterId,
					WHAT_CHAPTER_CONTENT_PRE,DOWNLOAD_FLAG_PRE,AUTO_FLAG_OFF, params);
			chapterContentThreadBg.execute(EnumMethodType.GET);
		}
	}

	public void loadDanmakuAll(int chapterId) {
		if(isNetworkConnected()) {
			// barrageThread is shared by loadDanmakuAll, loadDanmaku and sendDanmaku, so starting
			// any one of them cancels whichever of the three is in flight.
			cancelThread(barrageThread);
			barrageThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_TOTAL
					+ "/" + chapterId,
					WHAT_BARRAGE_ALL);
			barrageThread.execute(EnumMethodType.GET);
		}
	}

	public void loadDanmaku(int chapterId) {
		if(isNetworkConnected()) {
			cancelThread(barrageThread);
			barrageThread = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE
					+ "/" + chapterId,
					WHAT_BARRAGE);
			barrageThread.execute(EnumMethodType.POST);
		}
	}

	/**
	 * Uses its own thread field, so it never cancels the other danmaku requests.
	 */
	public void loadDanmakuCount(int chapterId) {
		if(!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
		} else {
			cancelThread(barrageThreadCount);
			barrageThreadCount = new StringSyncThread(handler, Constants.ANDROID_URL_BARRAGE_COUNT
					+ "/" + chapterId,
					WHAT_BARRAGE_COUNT);
			barrageThreadCount.execute(EnumMethodType.GET);
		}
	}

	/**
	 * The text goes in the "content" parameter; the response reaches onSendDanmakuCompleted
	 * through WHAT_BARRAGE_SEND_CHAPTER.
	 */
	public void sendDanmaku(int chapterId, String comment) {
		if(!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
		} else {
			cancelThread(barrageThread);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", comment);
			barrageThread = new StringSyncThread(handler, "/comment/detail/reply/add/"
					+ 4
					+ "/" + chapterId,
					WHAT_BARRAGE_SEND_CHAPTER,
					params);
			barrageThread.execute(EnumMethodType.POST);
		}
	}

	/**
	 * 加载章节最后一个弹幕
	 * @param chapterId
	 */
	public void loadEndChapterComment(int chapterId) {
		if(!isNetworkConnected()) {
			LogUtil.logd(TAG, "--->没有网络访问，不预加载每段弹幕数");
		} else {
			cancelThread(barrageThreadEndComment);
			// Newest first, at most 100 comments. The result (WHAT_BARRAGE_CHAPTER_END) is read from
			// data, not datas.
			barrageThreadEndComment = new StringSyncThread(handler, "/comment/detail/reply/list/"
					+ chapterId
					+ "/"
					+ 4
					+ "?pageSize=100&isAsc=false",
					WHAT_BARRAGE_CHAPTER_END);
			barrageThreadEndComment.execute(EnumMethodType.GET);
		}
	}

	public void loadChapterList() {
		// Passes currentBook == null as the thread's last argument. The drawer spinner shown here
		// is hidden again in the WHAT_CHAPTER_LIST case.
		if(isNetworkConnected()) {
			cancelThread(syncThreadChapterList);
			boolean useCache = currentBook == null;
			syncThreadChapterList = new StringSyncThread(handler, "/book/" + bookId + "/chapter", WHAT_CHAPTER_LIST, useCache);
			syncThreadChapterList.execute();
			showLoadingViewDrawer();
			hideChapterListErrorView();
		} else {
			if(isAdded()) {
				Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 加载单章点评评论数
	 */
	public void loadReviewCountData(int cId) {
		// cId travels as arg1, so the cached count is stored under that chapter's key even if
		// currChapterId has changed by the time the reply arrives.
		if (isNetworkConnected()) {
			chapterCommentNumSyncTread = new StringSyncThread(handler,
					getReplyCountUrl(cId), WHAT_REVIEW_COUNT, cId, true);
			chapterCommentNumSyncTread.execute();
			LogUtil.logd(TAG, "--->msg.arg1，" + cId
					+ "chapterId=" + currChapterId);
		}
	}

	@NonNull
	String getReplyCountUrl(int id) {
		return "/comment/detail/reply/count" + "?bookId=" + bookId
                + "&chapterId=" + id;
	}

	/**
	 * Called from the WHAT_CHAPTER_CONTENT case when the request was sent with AUTO_FLAG_ON.
	 */
	abstract void ReadViewAutoBuyClicked();

	/**
	 * 访问网络完成加载弹幕
	 */
	abstract void onLoadDanmakuCompleted(JSONArray json);

	/**
	 * 访问网络完成加载弹幕个数（小红点）
	 */
	abstract void onLoadDanmakuCountCompleted(JSONArray json);

	/**
	 * 访问网络完成发送一条弹幕
	 * @param json 
	 */
	abstract void onSendDanmakuCompleted(JSONObject json);

	/**
	 * 访问网络完成加载上一页或下一页的最后一条评论
	 * @param json 
	 */
	abstract void onLoadDanmakuEndCompleted(JSONArray json);

	/**
	 * 访问网络完成加载章节列表完成
	 * @param json 
	 */
	abstract void onLoadChapterListCompleted(String json);

	/**
	 * 处理加载错误
	 * @param json
	 */
	abstract void onDealError(JSONObject json);

	/**
	 * 当前已是最后一章的最后一页
	 */
	abstract void currentIsLastChapterLastPage();

	/**
	 * Paging is blocked while a load is in progress, that is, while loading is true.
	 */
	public boolean isPagingAvailable() {
		return !loading;
	}
	
	/**
	 * Returns true when the call consumed the back action. An open reading menu is closed first;
	 * otherwise auto-read is stopped. When neither applies it returns false.
	 */
	public boolean hideMenu() {
		if(readView.isShowing()) {
			readView.dismiss();
			return true;
		}
		if(isAutoRead){
			isAutoRead=false;
			LemonToast.showToast("退出自动阅读");
			return true;
		}
		return false;
	}
	
	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt) {
		showErrorView(codeType, errorTxt, null, null);
	}
	
	protected void showErrorView(EnumErrorCodeType codeType, String errorTxt, String chapterName) {
		showErrorView(codeType, errorTxt, null, chapterName);
	}
	
	/**
	 * Clears pageList before the isAdded check, so pages are dropped even when the fragment is
	 * detached and nothing is shown. Resource texts replace errorTxt for most codes, while the
	 * PAY_FAIL, PAY_NEED_SHORT_BOOK and no-money codes keep the caller's text.
	 */
	private void showErrorView(EnumErrorCodeType codeType, String errorTxt, String money, String chapterName) {
		if (pageList != null) {
			pageList.clear();
		}
		
		if(!isAdded()) {
			return ;
		}
		this.chapterName = chapterName;
		readView.setChapterName(chapterName);
		errorCodeType = codeType;
		// Defaults: the error text, the first button and the third button are shown. NO_LOGIN
		// hides the third button, and only PAY_NEED shows the second (auto-buy) button.
		boolean showErrorTxt = true;
		boolean showButton = true;
		boolean showButton2 = false;
		boolean showButton3 = true;
		String buttonTxt = null;
		String buttonTxt2 = null;
		switch (codeType) {
		case NONE:
			errorTxt = getString(R.string.read_unknown_error);
			buttonTxt = getString(R.string.read_download_again);
			break;
		case DOWNLOAD_CHAPTER_CONTENT_ERROR:
			errorTxt = getString(R.string.download_content_fail);
			buttonTxt = getString(R.string.read_download_again);
			break;
		case NO_LOGIN:
			money = null;
			errorTxt = getString(R.string.read_vip_need_login);
			buttonTxt = getString(R.string.login);
			showButton3 = false;
			break;
		case PAY_FAIL:
			buttonTxt = getString(R.string.read_download_again);
			break;
		case PAY_FAIL_SHORT_BOOK:
			buttonTxt = getString(R.string.read_try_buy_again);
			break;
		case CHECK_CHAPTER_CONTENT_ERROR:
			errorTxt = getString(R.string.check_content_fail);
			buttonTxt = getString(R.string.read_download_again);
			break;
		case NO_OBJECT:
			errorTxt = getString(R.string.chapter_not_exist);
			buttonTxt = getString(R.string.read_download_again);
			break;
		case PAY_NEED:
			showErrorTxt = false;
			buttonTxt = getString(R.string.read_buy_sure);
			// 自动购买图片
			showButton2 = true;
			buttonTxt2 = getString(R.string.book_detail_button_auto_subscribe1);
			setAutoBuyImg(false);
			break;
		case PAY_NEED_FINISH_SALE:
			errorTxt = "完本打折购买失败";
			break;
		case PAY_NEED_SHORT_BOOK:
			showErrorTxt = true;
			buttonTxt = getString(R.string.read_buy_all_sure);
			break;
		case PAY_NO_MONEY:
			buttonTxt = getString(R.string.money_pay);
			break;
		case PAY_NO_MONEY_SHORT_BOOK:
			buttonTxt = getString(R.string.money_pay);
			break;
		case CAN_NOT_READ_SDCARD:
			errorTxt = getString(R.string.can_not_read_sdcard);
			buttonTxt = getString(R.string.get_read_permission);
			break;
		default:
			break;
		}
		ReadPageView readChapterView = (ReadPageView) readView.getReadViewPager().getCurrentView();
		readChapterView.getChapterText().setVisibility(View.VISIBLE);
		readChapterView.showError(money, showErrorTxt, errorTxt, showButton, buttonTxt, showButton2, buttonTxt2, showButton3); 
		// The current page is tagged 0 and text-to-speech is disabled while an error page is up.
		readChapterView.setTag(0);
		readView.hideLogoTextAll();
		readView.setTTSEnabled(false);
		// The chapter label is shown in the reading font colour only when a title is known;
		// otherwise it is removed from the layout.
		if (StringUtil.strNotNull(chapterName)) {
			readChapterView.getChapterText().setText(chapterName);
			readChapterView.getChapterText().setVisibility(View.VISIBLE);
			readChapterView.getChapterText().setTextColor(fontColor);
		} else {
			readChapterView.getChapterText().setVisibility(View.GONE);
		}
		loading = false;
	}

	/**
	 * Only swaps the icon; the auto-buy state itself is held elsewhere.
	 */
	protected void setAutoBuyImg(boolean checked) {
		ReadPageView readChapterView = (ReadPageView) readView.getReadViewPager().getCurrentView();
		// 设置购买图表
		readChapterView.getError_button_2_img().setBackgroundResource(checked ? R.drawable.icon_chapter_selected : R.drawable.icon_chapter_unselected);
	}

	/**
	 * True for a null list as well as an empty one, for example after showErrorView cleared it.
	 */
	protected boolean isNoPageList() {
		if(pageList == null || pageList.size() <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		readView.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the content, prefetch, danmaku and chapter-list requests, so their responses do
		// not arrive after teardown.
		cancelThread(chapterContentThread);
		cancelThread(chapterContentThreadBg);
		cancelThread(barrageThread);
		cancelThread(barrageThreadCount);
		cancelThread(barrageThreadEndComment);
		cancelThread(syncThreadChapterList);
		// Receivers registered in onAttach are unregistered here while the fragment still has its
		// activity.
		if(getActivity() != null && preDownloadChapterReceiver != null) {
			getActivity().unregisterReceiver(mqttReceiver);
			getActivity().unregisterReceiver(preDownloadChapterReceiver);
		}
		dismiss(readView.getPopActionBar());
		dismiss(readView.getPopFontWindow());
		dismiss(readView.getPopMoreWindow());
		// Bookmark tasks already queued still run after shutdown, but new ones are rejected.
		singleThreadExecutor.shutdown();
	}

	/**
	 * A broadcast with action "intent_filter_pre_download" triggers a next-chapter prefetch from
	 * the current chapter.
	 */
	private BroadcastReceiver preDownloadChapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadNextChapterBg();
		}
	};

	/**
	 * Push messages for other books are ignored. CHAPTER_DEL on the current chapter moves to the
	 * previous chapter, or to the next when there is no previous one; if neither id is positive,
	 * nothing changes.
	 */
	private BroadcastReceiver mqttReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String serverMsgStr = intent.getStringExtra("serverMsg");
			if (serverMsgStr != null && serverMsgStr.length() > 0) {
				ServerMsg serverMsg = ServerMsg.getServerMsg(serverMsgStr);
				JSONObject json = JsonUtil.getJSONObject(serverMsg.getContent());
				int bId = JsonUtil.getInt(json, "bookId");
				if (bId == bookId) {
					switch (serverMsg.getEnumMQTTType()) {
					case CHAPTER_DEL:
						// 删除的是当前章节时，优先跳到上一章，否则跳到下一章
						int cId = JsonUtil.getInt(json, "chapterId");
						if (cId == currChapterId) {
							int targetCId = 0;
							if (preChapterId > 0) {
								targetCId = preChapterId;
							} else if (nextChapterId > 0) {
								targetCId = nextChapterId;
							}
							if (targetCId > 0) {
								// 记录要跳转的章节
								if(isAdded()) {
									// Writing the target into the activity's intent records the
									// jump. Example: chapter 11 is deleted with preChapterId -1
									// and nextChapterId 12, so reading moves to 12.
									activity.getIntent().putExtra("chapterId", targetCId);
								}
								currChapterId = targetCId;
								reloadContent();
								if(isAdded()) {
									Toast.makeText(getActivity(), R.string.read_chapter_del, Toast.LENGTH_SHORT).show();
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};

	private Runnable runnableBookmark = new Runnable() {
		// Reads the stored bookmark before overwriting it, so the server upload happens only when
		// the chapter changed and the user is logged in. Paging within one chapter updates only
		// the local bookmark and history.
		@Override
		public void run() {
			LogUtil.logd(TAG, "更新本地书签");
			Bookmark lastBookmark = BookmarkService.getBookmark(bookId);
			int lastBookmarkChapterId = 0;
			if (lastBookmark != null) {
				lastBookmarkChapterId = lastBookmark.getChapterId();
			}
			int position = getCurrentPosition();
			BookmarkService.updateBookmark(bookId, currChapterId, position);
			if(currentBook != null) {
				currentBook.setBookType(EnumBookType.BOOK.getValue());
				BookHistoryService.addOrUpdateHistory(currentBook);
			}
			if(lastBookmarkChapterId != currChapterId && isLogin()) {
				uploadBookmarkToServer(bookId, currChapterId, position);
			}
		}
	};

	/**
	 * 更新本地和服务器的书签
	 */
	public void updateBookMark() {
		// The executor runs bookmark tasks one after another, so overlapping calls cannot
		// interleave their read-then-update steps.
		singleThreadExecutor.execute(runnableBookmark);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The options-menu callback toggles the reading menu instead of building a menu.
		middleSingleTap();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result, whatever its request or result code, reloads the current chapter
		// by id, for example after logging in or recharging.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("-->requestCode="+requestCode + "-->resultCode="+resultCode);
		isFirstLoad = true;
		buyChapter(false);
	}

	/**
	 * An open font panel is closed first. Otherwise the menu is toggled: when opening, the
	 * auto-read panel, the text-to-speech panel or the action bar with footer is shown.
	 */
	public void middleSingleTap() { 
		if(readView != null) {
			PopupWindow popFont = readView.getPopFontWindow();
			if(popFont.isShowing()) {
				popFont.dismiss();
			} else {
				PopupWindow popActionBar = readView.getPopActionBar();
				PopupWindow popFooter = readView.getPopFooter();
				PopupWindow popAutoRead = readView.getPopAutoReadWindow();
				PopupWindow popTTS = readView.getPopTTSWindow();
				
				boolean showing = popActionBar.isShowing();
				if (showing) {
					LogUtil.logd(TAG, "点击中间，关闭阅读菜单");
					readView.showFullScreenAndShowStatusBar(false);
					readView.getPopFontWindow().dismiss();
					popActionBar.dismiss();
					popFooter.dismiss();
				} else {
					LogUtil.logd(TAG, "点击中间，显示阅读菜单");
					exitBottomMenuLowProfile();
					if(isAutoRead) {
						popAutoRead.showAtLocation(readView,Gravity.BOTTOM, 0, 0);
					} else {
						if (isTTSOpened) {
							popTTS.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
							
							// Speech is paused while the panel is open; isTTSPaused lets
							// onPopDismiss resume only speech that was paused here.
							if (mSpeechSynthesizer != null) {
								mSpeechSynthesizer.pause();
								isTTSPaused = true;
							}
						} else {
							boolean fullScreen = ConfigService.getBooleanValue("config_read_fullscreen", true);
							if (fullScreen) {
								popActionBar.showAtLocation(readView, Gravity.TOP, 0, 0);
							} else {
								// When not in full screen, the action bar is placed below the
								// status bar.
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
		}
	}
	
	public void onPopDismiss() {
		enterBottomMenuLowProfile();
		// 恢复被暂停的朗读
		if (mSpeechSynthesizer != null && isTTSPaused) {
			mSpeechSynthesizer.resume();
			isTTSPaused = false;
		}
	}

	protected void setDayModelStatus() {
		// The footer switch shows day mode only when the saved read model equals DAY_MODEL_DAY.
		int res = ConfigService.getIntValue("config_read_model");
		if (readView.getPopFooterView() != null) {
			readView.getPopFooterView().setDayModel(res == DAY_MODEL_DAY);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 同步书签到服务器
	 */
	protected void uploadBookmarkToServer(int bookId, int chapterId, int position) {
		LogUtil.logd(TAG, "同步书签到服务器");
		// Only chapterId goes in the request body; the request carries no message code for
		// handleMessage to sort on.
		Map<String, Object> param = new HashMap<>();
		param.put("chapterId", chapterId);
		bookMarkSyncTread = new StringSyncThread(handler, NetUtil.getBookMarkSyncUrl(bookId), param);
		bookMarkSyncTread.execute(EnumMethodType.POST);
	}

	public void onSizeChange() {
		// View.post queues the work on the UI thread, where setSize and the re-pagination with
		// dealContent(true) then run.
		readView.post(new Runnable() {
			@Override
			public void run() {
				setSize();
				dealContent(true);
			}
		});
	}

	protected PageWorker getUnuseWorker() {
		// Returns whichever of the two workers is not current, for example workers[1] while
		// workerIndex is 0.
		int i = workerIndex == 0?1:0;
		return workers[i];
	}

	protected PageWorker getCurrWorker() {
		return workers[workerIndex];
	}

	protected void changeCurrWorker() {
		workerIndex = workerIndex==0?1:0;
	}
	
	/**
	 * 章末推荐位图片
	 */
	public Bitmap getEndAdBitmap(){
		// Built once, on first use, from the ad layout with the button text set, then cached. It
		// stays null while the read-page-end ad is disabled, and dealContent passes that null on
		// to PageManager.
		if(endAdBitmap == null && ADService.isReadPageEndADEnable()) {
			JSONObject adJsonObj = ADService.getReadPageEndAD();
			View adView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_read_ad, null);
			TextView adBtnTextView = (TextView)adView.findViewById(R.id.text_ad);
			adBtnTextView.setText(JsonUtil.getString(adJsonObj, "btn"));
			endAdBitmap = BitmapUtil.loadBitmapFromView(adView);
		}
		return endAdBitmap;
	}
	
	public boolean isFirstLoad() {
		return isFirstLoad;
	}

	public void setIsFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

}
