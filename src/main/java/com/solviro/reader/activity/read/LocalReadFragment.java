/*
 * Displays a locally stored book one page at a time, letting the reader page through chapters,
 * jump to a chapter from a side drawer, change reading settings and listen to pages read aloud.
 * readView asks hasNext or hasPrev, then drawOnView lays out a page; when the index falls outside
 * pageList, drawOnView loads the neighbouring chapter into tempPageList. pageShownAtIndex then
 * commits the move by shifting currChapterId and swapping tempPageList into pageList. Speech
 * synthesizer callbacks are posted to handler as WHAT_TTS_* messages, and handleMessage sends them
 * to the handleSpeech methods, which step through paragraphList and turn pages. Receivers
 * registered in onAttach and removed in onDestroy keep the battery, clock, shelf state and
 * notification play button current.
 */
package com.solviro.reader.activity.read;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.SynthesizerTool;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.client.model.BasicHandler;
import com.baidu.tts.client.model.Conditions;
import com.baidu.tts.client.model.ModelBags;
import com.baidu.tts.client.model.ModelManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.chapterDownload.ChapterDownloadActivity;
import com.solviro.reader.activity.chapterlist.ListViewAdapterLocal;
import com.solviro.reader.activity.donate.RewardActivity;
import com.solviro.reader.activity.localBook.LocalBook;
import com.solviro.reader.activity.localBook.LocalChapter;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.review.ReviewListActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ScreenBrightnessManager;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookVoteType;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.ChapterResultLocal;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.page.Line;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageManager;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.page.TTSParagraph;
import com.solviro.reader.page.Word;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AutoReadView;
import com.solviro.reader.view.BatteryView;
import com.solviro.reader.view.ShareBookDialog;
import com.solviro.reader.view.TTSView;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadFontView.EnumReadEffect;
import com.solviro.reader.widget.ReadFontView.EnumReadScreenTimeOut;
import com.solviro.reader.widget.ReadFontView.EnumReadTheme;
import com.solviro.reader.widget.ReadFontView.EnumReadVerticalSpacing;
import com.solviro.reader.widget.ReadFooterView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.reader.widget.ReadSendDanmakuView;
import com.solviro.reader.widget.ReadTopView;
import com.solviro.reader.widget.read.ReadMoreView;
import com.solviro.widget.pager.ReadView;
import com.solviro.widget.pager.ReadViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of readView, its popups, the auto-read and speech views and
 * the speech synthesizer, so every callback lands on this one object. It shares page state such as
 * pageList, tempPageList, currChapterId and the page workers with LocalBaseReadFragment, so the
 * paging methods here must keep those fields consistent with each other.
 */
@SuppressLint("ValidFragment")
public class LocalReadFragment extends LocalBaseReadFragment implements
		View.OnTouchListener, ReadView.IReadViewAdapter, ReadPageView.IReadPageViewListener,
		ReadTopView.IReadTopViewListener, ReadMoreView.IReadMoreViewListener,
		ReadFontView.IReadFontViewListener, ReadFooterView.IReadFooterViewListener, AutoReadView.IAutoReadViewListener, TTSView.ITTSViewListener,
		LayoutFactory.IOpenBookHolder, View.OnClickListener, SpeechSynthesizerListener, ReadSendDanmakuView.IReadSendDanmakuViewListener {

	private static final String TAG = "ReadFragment";

	/**
	 * Passed as the cache flag to the StringSyncThread that fetches the end-of-book
	 * recommendations in loadChapterEndRecommandData.
	 */
	private static boolean useCache = true;

	/**
	 * Message codes for the background request threads. In handleMessage, only
	 * WHAT_CHAPTER_END_RECOMMEDN_SYNC gets its own branch; every message, these included, is then
	 * passed on to super.handleMessage.
	 */
	public static final int WHAT_BOOK_FOLLOW = 5;
	public static final int WHAT_CHAPTER_END_RECOMMEDN_SYNC = 4;
	public static final int WHAT_BOOK_VOTE_DIAMOND = 6;
	public static final int WHAT_BOOK_VOTE_RECOMMEDN = 7;
	public static final int WHAT_BOOK_DEL_FOLLOW = 19;

	/**
	 * Request codes handed to forceLogOutAndToLoginKeepBookMark when a vote or follow needs a
	 * login first, so the login result can be told apart.
	 */
	public static final int REQUEST_CODE_LOGIN_AUTO_BUY = 220;
	public static final int REQUEST_CODE_LOGIN_VOTE_DIAMOND = 221;
	public static final int REQUEST_CODE_LOGIN_VOTE_RECOMMEND = 222;
	public static final int REQUEST_CODE_LOGIN_FOLLOW = 223;

	public static final int REQUEST_CODE_CHAPTER_DOWNLOAD = 224;

	/**
	 * SHOW_NEXT_CHAPTER and SHOW_PRE_CHAPTER are arg1 values for a WHAT_SHOW_CHAPTER message and
	 * choose the direction handleMessage animates in.
	 */
	protected static final int SHOW_NEXT_CHAPTER = 82;
	protected static final int SHOW_PRE_CHAPTER = 83;
	protected static final int WHAT_SHOW_CHAPTER = 84;

	/**
	 * Static, so it is shared by all instances. It is set in onCreateView and doubles as the cache
	 * key under which the recommendation response is saved and later read back.
	 */
	private static String chapterEndRecommandUrl;

	public RelativeLayout comments;

	public TextView openStatusView;
	private ViewWrap openStatusViewWrap;
	private ViewWrap readViewWrap;

	private BatteryView batteryView;

	private TextView timeTextView;

	/**
	 * True while the end-of-book recommendation layout is on screen. clickPreChapter and onTouch
	 * read it to decide whether a back action should restore the reader.
	 */
	private boolean isChEndRecommedShow = false;


	private View bottomInfoView;

	/**
	 * Touch coordinates recorded by onTouch. The down and up values are compared to detect a
	 * horizontal swipe on the recommendation layout.
	 */
	public float downX;
	public float downY;

	public float upX;
	public float upY;

	protected StringSyncThread syncThread;

	/**
	 * Chapter list owned by this fragment and given to the drawer adapter. The reverse button
	 * reorders this list in place.
	 */
	private List<LocalChapter> chapterList;
	private View chapterEndRecommendLayOut;
	private ListView chapterEndRecommendListView;
	public TextView chEndBack;
	private TextView chEndShare;

	private TextView chEndTextView;

	private View view;
	private LayoutFactory layoutFactory;

	/**
	 * Ids of chapters reached while paging, collected by hasNext and hasPrev. Being a set, a
	 * chapter passed many times is stored once.
	 */
	public HashSet<Integer> chapterIds = new HashSet<>();

	/**
	 * Makes sure the "first page" toast appears only once per arrival at the very first page,
	 * instead of on every repeated backward swipe.
	 */
	private boolean isFirstEnd;

	/**
	 * Set by drawOnView according to whether the neighbouring chapter's content came back null
	 * (true) or not (false).
	 */
	private boolean isNoNextCache = true;
	private boolean isNoPreCache = true;

	/**
	 * Tracks the drawer's sort direction, toggled by the reverse button, and picks the button icon
	 * to match.
	 */
	private boolean isChapterReversed = false;

	private StringSyncThread followSyncThread;
	private StringSyncThread voteSyncThread;

	private ProgressDialog pd;
	private ShareBookDialog shareBookDialog;

	private ImageView button_reverse;
	private TextView chapter_reply_nofity;
	private TextView textView_name;
	private ReadTopView toolbarView;


	private final int WHAT_GET_DOWNLOADED_CHAPTER_1 = 0x6FBE7;

	private int timeAdditional = 0;
	
	
	public LocalReadFragment() {
		super();
	}

	@Override
	public void clickClose() {
		
	}

	@Override
	public void clickSend(String text) {
		
	}


	/**
	 * The seven colours getRandomColor picks from.
	 */
	private int[] colorArray = {Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.MAGENTA,Color.WHITE,Color.CYAN};

	@Override
	void onLoadDanmakuCompleted(JSONArray array) {
	}

	/**
	 * A random index from 0 to colorArray.length - 1 selects one colour. White is the value
	 * returned if the lookup throws.
	 */
	private int getRandomColor(Random random) {
		int index = random.nextInt(colorArray.length);
		int color = Color.WHITE;
		try {
			color = colorArray[index];
		} catch (Exception e) {
		}
		return color;
	}

	@Override
	void onLoadDanmakuEndCompleted(JSONArray array) {
	}

	@Override
	void onLoadDanmakuCountCompleted(JSONArray array) {
	}

	@Override
	void onSendDanmakuCompleted(JSONObject object) {
	}


	@Override
	void onLoadChapterListCompleted(String str) {
	}


	/**
	 * After an error, re-syncs the drawer highlight and scroll position with currChapterId.
	 */
	@Override
	void onDealError(JSONObject json) {
		dealChapterListPosition(true);
	}



	/**
	 * A tap while the reading menus are showing only dismisses them. Otherwise it turns forward,
	 * with the animation flags taken from the current page effect.
	 */
	public void showNext() {
		if (readView.isShowing()) {
			readView.dismiss();
		} else {
			readView.showPage(true, showCurAnimation(), showNextAnimation());
		}
	}

	/**
	 * Same as showNext, but turns backward.
	 */
	public void showPrev() {
		if (readView.isShowing()) {
			readView.dismiss();
		} else {
			readView.showPage(false, showCurAnimation(), showNextAnimation());
		}
	}

	/**
	 * 判断是否有下一章
	 */
	@Override
	public boolean hasNext(int currentIndex) {
		// Forward paging stops only on the last page of the last chapter. Each chapter reached is
		// recorded in chapterIds.
		if (currentIndex >= pageList.size() - 1 && currChapterId >= lastChapterId) {
			return false;
		}
		// Ids of 0 or below are not recorded. Example: with lastChapterId 10, currChapterId 10 and
		// a 5-page chapter, currentIndex 4 meets 4 >= 4, so the method returns false before
		// anything is recorded.
		if (currChapterId > 0) {
			chapterIds.add(currChapterId);
		}
		return true;
	}

	/**
	 * 判断是否有上一章
	 */
	@Override
	public boolean hasPrev(int currentIndex) {
		// Backward paging stops on page 0 of the first chapter. Example: currentIndex 0 with
		// currChapterId equal to firstChapterID returns false, and the toast appears only if
		// isFirstEnd was still false.
		if (currentIndex <= 0 && currChapterId == firstChapterID) {
			if (!isFirstEnd) {
				isFirstEnd = true;
				LemonToast.showToastCenter(R.string.first_page_yet);
			}
			return false;
		}
		// Clearing the flag here lets the toast appear again the next time the reader comes back
		// to the first page.
		isFirstEnd = false;

		if (currChapterId > 0) {
			chapterIds.add(currChapterId);
		}
		return true;
	}



	/**
	 * Builds the recommendation list from the cached response only. If the cache is missing, its
	 * result is false or its data is empty, the list view is left as it was.
	 */
	public void createEndRecommendPage() {
		JSONArray chapterEndRecommandLocalData = getChapterEndRecommandLocalData();
		int[] layoutIds = {LayoutFactory.Layout_4};
		if (chapterEndRecommandLocalData != null) {
			layoutFactory.createPage(chapterEndRecommandLocalData, layoutIds, chapterEndRecommendListView, true);
		}
	}

	/**
	 * Hides the page view and slides the recommendation layout in. A finished book gets its own
	 * heading text. The background follows night mode or the current theme, and is only set when
	 * the fragment is attached and a theme exists. Always returns true.
	 */
	public boolean showEndRecommendPageLayout() {
		comments.setVisibility(View.INVISIBLE);
		readView.setVisibility(View.INVISIBLE);
		chapterEndRecommendLayOut.setVisibility(View.VISIBLE);

		readView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_left_out));
		chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.push_left_in));

		openStatusView.setVisibility(View.INVISIBLE);

		isChEndRecommedShow = true;

		if (currentBook != null && currentBook.getFinished() == 1) {
			chEndTextView.setText(R.string.chapter_end_rec_is_finished);
		}

		if (isAdded() && theme != null) {
			if (ConfigService.getIntValue("config_read_model") == DAY_MODEL_NIGHT) {
				chapterEndRecommendLayOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_bg_color));
				chapterEndRecommendListView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_bg_color));
			}else {
				chapterEndRecommendLayOut.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
				chapterEndRecommendListView.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
			}
		}

		return true;
	}

	public boolean hideEndRecommendPageLayout() {
		// Resetting all coordinates to 10000 means an ACTION_UP without a fresh ACTION_DOWN
		// computes downX - upX starting from 10000. Then downX < upX is false, so no stale
		// back-swipe fires.
		downX = 10000;
		upX = 10000;
		downY = 10000;
		upY = 10000;
		comments.setVisibility(View.INVISIBLE);
		readView.setVisibility(View.VISIBLE);
		readView.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.push_right_in));

		chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(
				getActivity(), R.anim.push_right_out));
		chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);

		openStatusView.setVisibility(View.INVISIBLE);

		isChEndRecommedShow = false;
		return true;
	}

	/**
	 * Called at the end of the last chapter. The recommendation page replaces the reader, and
	 * speech is stopped because no further page exists to read.
	 */
	@Override
	void currentIsLastChapterLastPage() {
		showEndRecommendPageLayout();
		createEndRecommendPage();
		if (isTTSOpened) {
			onClickTTSQuit();
		}
	}

	/**
	 * Registers five receivers against the host activity. Each one is unregistered in onDestroy,
	 * so a receiver added here needs a matching unregister there.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		activity.registerReceiver(timeReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
		activity.registerReceiver(phoneReceiver, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		activity.registerReceiver(localReceiver, new IntentFilter(
				"local_notify"));
		activity.registerReceiver(ttsNotificationReceiver, new IntentFilter(ACTION_BUTTON));
	}

	/**
	 * Starts the recommendation fetch once the activity exists. If no book was supplied, it
	 * rebuilds currentBook from the cached book-detail response under the book's URL key, before
	 * the share listener that needs it is created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadChapterEndRecommandData();
		if (currentBook == null) {
			String bookStr = StringHelper.loadCacheString(getBookUrl(bookId));
			currentBook = BookService.getBook(JsonUtil.getJSONObject(JsonUtil.getJSONObject(bookStr), "book"));
		}
		initShareListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);

		LogUtil.logd(TAG, "--->readfragment-create");
		// The URL must be set here, because loadChapterEndRecommandData runs later, in
		// onActivityCreated, and reads it.
		chapterEndRecommandUrl = SiteTypeUtil.getChapterEndRecommendUrl();

		readView.setAdapter(this);
		ReadViewPager viewPager = readView.getReadViewPager();
		readViewWrap = new ViewWrap(readView);

		comments = (RelativeLayout) view.findViewById(R.id.comments);
		chapter_reply_nofity = (TextView) view
				.findViewById(R.id.chapter_reply_nofity);

		openStatusView = (TextView) view.findViewById(R.id.open_status);
		openStatusViewWrap = new ViewWrap(openStatusView);

		getScreenHeight();

		// The pager alternates between two page views, so both the spare view and the current view
		// need this fragment as their listener.
		ReadPageView pageView = (ReadPageView) viewPager.getUnUseView();
		pageView.setIReadPageViewListener(this);

		pageView = (ReadPageView) viewPager.getCurrentView();
		pageView.setIReadPageViewListener(this);

		// 电量与时间
		batteryView = (BatteryView) view.findViewById(R.id.batteryView);
		timeTextView = (TextView) view.findViewById(R.id.text_time);
		timeTextView.setTypeface(PageManager.fzlthTypeface);
		timeTextView.setTextColor(fontColor);
		batteryView.setColor(fontColor);
		bottomInfoView = view.findViewById(R.id.layout_read_info);

		// Fills in the clock right away, because ACTION_TIME_TICK only arrives when the minute
		// changes.
		setTime(getNowTime());

		initChaperEndRecommend(view);

		layout_sendDanmaku.setOnClickListener(this);
		imageView_closeDanmaku.setOnClickListener(this);
		
		loadingView = view.findViewById(R.id.loading_view);

		View btn_refresh = view.findViewById(R.id.btn_chapter_list_refresh);
		if (btn_refresh != null) {
			btn_refresh.setVisibility(View.GONE);
			btn_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}

		chapterListErrorView = view.findViewById(R.id.error_view_chapter_list);
		if (chapterListErrorView != null) {
			chapterListErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
		}

		textView_name = (TextView) view.findViewById(R.id.textView_book_name);
		if (textView_name != null && currentBook != null) {
			textView_name.setText(String.valueOf("《" + currentBook.getBookName() + "》"));
		}

		drawerLayout = (ChapterDrawerLayout) view.findViewById(R.id.root);
		// The drawer stays locked closed so an edge swipe cannot open it. onDrawerOpened unlocks
		// it so it can be swiped shut, and onDrawerClosed locks it again.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				if (readView.isShowing()) {
					readView.dismiss();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Content is reloaded only when the drawer closed because a chapter was picked.
				// Closing it without a pick keeps the current page.
				if (clickChapter) {
					reloadContent();
				}
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});
		LocalBook localBook = ChapterService.getLocalBook(bookUri);
		chapterList = new ArrayList<>();
		chapterList.addAll(localBook.getChapterList());

		chapterListView = (ListView) view.findViewById(R.id.list_view);
		chapterAdapter = new ListViewAdapterLocal(getActivity(), chapterList);
		chapterAdapter.setCurrChapterId(currChapterId);
		chapterAdapter.setTheme(theme);

		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the adapter's current order, so a tap picks the right
				// chapter even after the list is reversed.
				int chapterId = chapterAdapter.getList().get(position).getId();
				chapterAdapter.setCurrChapterId(chapterId);
				chapterAdapter.notifyDataSetChanged();

				drawerLayout.closeDrawer(Gravity.LEFT);
				// currChapterId and clickChapter are set before the drawer finishes closing, so
				// onDrawerClosed sees them and reloads that chapter.
				currChapterId = chapterId;
				clickChapter = true;

				isChapterSelectedByDrawer = true;
				showLoading((ReadPageView) readView.getViewPager().getCurrentView(), true);
			}
		});

		button_reverse = (ImageView) view.findViewById(R.id.btn_chapter_list_reverse);
		button_reverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the list is reversed in place, dealChapterListPosition searches for
				// currChapterId again so the selection follows the moved row. The flag and icon
				// then change to the new order.
				reverseChapterList(chapterAdapter.getList());
				chapterAdapter.notifyDataSetChanged();
				dealChapterListPosition(false);
				isChapterReversed = !isChapterReversed;
				if (isChapterReversed) {
					button_reverse.setImageResource(R.drawable.chapter_list_desc2);
				} else {
					button_reverse.setImageResource(R.drawable.chapter_list_desc);
				}
			}
		});

		//初始化所有的活动 主题色
		int readMode = ConfigService.getIntValue("config_read_model");
		// A stored mode of 0 is treated as unset: day mode and the first theme are saved as
		// defaults.
		if (readMode == 0) {
			readMode = DAY_MODEL_DAY;
		 	ConfigService.saveValue("config_read_model",  readMode);
			ConfigService.saveValue("config_read_theme", EnumReadTheme.THEME1.getId());
		}
		// The theme is read from settings only when none has been set yet.
		if (theme == null) {
			theme = EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));

		}
		if (readMode == DAY_MODEL_DAY) {
			chapterAdapter.setTheme(theme);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
				textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
			}
		} else {
			chapterAdapter.setTheme(EnumReadTheme.THEME_NIGHT);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), EnumReadTheme.THEME_NIGHT.getFontBgColor()));
				textView_name.setTextColor(ContextCompat.getColor(getContext(), EnumReadTheme.THEME_NIGHT.getFontColor()));
			}
		}
		chapterAdapter.notifyDataSetChanged();

		View downloadView = view.findViewById(R.id.textView_download);
		// The download entry is hidden, but its click listener is still attached.
		downloadView.setVisibility(View.GONE);
		downloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChapterDownloadActivity.class);
				intent.putExtra("bookId", bookId);
				startActivityForResult(intent, REQUEST_CODE_CHAPTER_DOWNLOAD);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		// The receivers from onAttach are removed here, and onClickTTSQuit releases the
		// synthesizer and cancels the playback notification.
		super.onDestroy();
		// 注销广播
		getActivity().unregisterReceiver(batteryReceiver);
		getActivity().unregisterReceiver(timeReceiver);
		getActivity().unregisterReceiver(phoneReceiver);
		getActivity().unregisterReceiver(localReceiver);
		getActivity().unregisterReceiver(ttsNotificationReceiver);
		onClickTTSQuit();
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}



	/**
	 * Reverses the given list in place. A null list is ignored.
	 */
	private void reverseChapterList(List<LocalChapter> chapterList) {
		if (chapterList != null) {
			Collections.reverse(chapterList);
		}
	}

	/**
	 * 底部推荐页面UI初始化
	 *
	 * @param rootView
	 */
	private void initChaperEndRecommend(View rootView) {

		// 推荐页面
		chapterEndRecommendListView = (ListView) rootView
				.findViewById(R.id.chapter_end_recommend_list);
		chapterEndRecommendLayOut = rootView
				.findViewById(R.id.chapter_end_recommend);
		chEndBack = (TextView) chapterEndRecommendLayOut
				.findViewById(R.id.ch_end_back);
		chEndShare = (TextView) chapterEndRecommendLayOut
				.findViewById(R.id.ch_end_share);
		chEndTextView = (TextView) chapterEndRecommendLayOut
				.findViewById(R.id.chapter_end_rec_text);
		chapterEndRecommendLayOut.setOnTouchListener(this);
		chapterEndRecommendListView.setOnTouchListener(this);
		chEndBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		chEndShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareBookDialog();
			}
		});

		// 创建 Items
		layoutFactory = new LayoutFactory(getActivity(), this);
		layoutFactory.setOnTouchListenerForEndRecommand(this);
	}

	/**
	 * 退出全屏模式
	 *
	 */
	public void exitFullScreen() {
		// The reverse of enterFullScreen: clears both window flags it sets.
		getWin().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWin().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 进入全屏模式
	 *
	 */
	public void enterFullScreen() {
		// Hides the status bar and lets the window extend past the screen decorations.
		getWin().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWin().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private Window win;

	/**
	 * The window is looked up from the activity on the first call and reused afterwards.
	 */
	public Window getWin() {
		if (this.win == null) {
			win = getActivity().getWindow();
		}
		return win;
	}


	private void initShareListener() {
		ReadMoreView readMoreView = readView.getReadMoreView();
		// The share listener is attached only when the more-menu view, a book and an attached
		// fragment all exist.
		if (readMoreView != null && currentBook != null && isAdded()) {
			readMoreView.setShareBookListener(new ShareBookListener(getActivity(), currentBook));
		}
	}

	/**
	 * Whether the book is on the shelf comes from BookService.getBook(bookId) being non-null. That
	 * choice sets both the toolbar label and the more-menu shelf toggle.
	 */
	private void initBookFollowStatus() {
		if (readView != null) {
			toolbarView = readView.getPopActionBarView();
			//如果书在书架中，将胶囊文本设置为书架 否则设置为追书
			Book book = BookService.getBook(bookId);
			if (book != null) {
				toolbarView.setBookFollowed();
				readView.getReadMoreView().setAddShelfSelected(true);
			} else {
				toolbarView.setBookUnFollowed();
				readView.getReadMoreView().setAddShelfSelected(false);
			}
		}

	}

	private String getBookUrl(int bookId) {
		return NetUtil.getBookRelUrl(bookId);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after destruction or detachment are dropped. obj is cast to String
		// for every message; the messages built here carry either a String or nothing.
		if (onDestory || !isAdded()) {
			return false;
		}
		String reponseStr = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(reponseStr);

		switch (msg.what) {
			case WHAT_CHAPTER_END_RECOMMEDN_SYNC:
				{
					// The response is cached only when its "result" is true, so a failed fetch
					// does not overwrite good cached data.
					if (JsonUtil.getBoolean(json, "result")) {
						StringHelper.saveCacheString(reponseStr, chapterEndRecommandUrl);
					}
				}
				break;
			case WHAT_SHOW_CHAPTER:
				// Forward chapter moves pass tempPageList.size() and the effect-based animation
				// flags. Backward moves show the previous page without animation.
				if (msg.arg1 == SHOW_NEXT_CHAPTER) {
					//开始执行next的动画
					readView.showPage(tempPageList.size(), true , showCurAnimation(), showNextAnimation());
				}else if (msg.arg1 == SHOW_PRE_CHAPTER) {
					//开始执行pre的动画
					readView.showPage(false, false, false);
				}
				break;
			case WHAT_TTS_START:
				handleSpeechStart(msg.arg1);
				break;
			case WHAT_TTS_FINISH:
				handleSpeechFinish(msg.arg1);
				break;
			case WHAT_TTS_PROGRESS_CHANGE:
				handleSpeechProgressChanged(msg.arg1, msg.arg2);
				break;
			case WHAT_TTS_ERROR:
				handleSpeechError(reponseStr);
				break;
			// Page turns queued by turnToNextPageHandle during speech land here. They turn without
			// animation.
			case WHAT_SHOW_PAGE:
				//翻到下一页或上一页
				if (msg.arg1 == SHOW_NEXT_PAGE) {
					readView.showPage(true, false, false);
				}else if(msg.arg1 == SHOW_PRE_PAGE){
					readView.showPage(false, false, false);
				}
				System.out.println("--->结束执行turnToNextPageHandle");
				break;
				default:
				break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 底部工具栏 目录
	 */
	@Override
	public void clickChapterList() {
		// Dismisses the font popup before opening the chapter drawer, so the two never overlap.
		readView.getPopFontWindow().dismiss();
		drawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * 字体调整
	 */
	@Override
	public void clickFont() {
		LogUtil.logd(TAG, "--->clickFont");
		// Closes the reading menus through middleSingleTap, then anchors the font popup at the
		// bottom of readView.
		middleSingleTap();

		FontPopupWindow popFontWindow = readView.getPopFontWindow();
		popFontWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 点击打赏
	 *
	 */
	@Override
	public void clickDonate() {
		Intent intent = new Intent(getActivity(), RewardActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}

	/**
	 * 推荐票投票
	 *
	 */
	@Override
	public void clickRecommend() {
		// A reader who is not logged in sees a toast and is sent to login with a request code.
		// When logged in and online, any previous vote thread is cancelled and a POST is sent,
		// whose reply reaches handler as WHAT_BOOK_VOTE_RECOMMEDN. A null vote type leaves the tap
		// without effect.
		if (!isLogin()) {
			LemonToast.showToast(R.string.login_before_vote);
			forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_VOTE_RECOMMEND);
		} else {

			if (ReaderApplication.getInstance().isNetworkConnected()) {
				EnumBookVoteType voteSupportType = SiteTypeUtil.getVoteSupportType();
				if (voteSupportType != null) {
					pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
					cancelThread(voteSyncThread);

					Map<String, Object> map = new HashMap<>();
					map.put("type", voteSupportType.getValue());

					voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE
							+ "/" + bookId, WHAT_BOOK_VOTE_RECOMMEDN,
							map);
					voteSyncThread.execute(EnumMethodType.POST);
				}

			} else {
				LemonToast.showToastCenter(R.string.network_fail);
			}

		}
	}

	/**
	 * 钻石投票
	 *
	 */
	@Override
	public void clickDiamond() {
		// Same flow as clickRecommend, using the diamond vote type and WHAT_BOOK_VOTE_DIAMOND.
		if (!isLogin()) {
			LemonToast.showToast(R.string.login_before_vote);
			forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_VOTE_DIAMOND);
		} else {

			if (ReaderApplication.getInstance().isNetworkConnected()) {
				EnumBookVoteType voteDiamondType = SiteTypeUtil.getVoteDiamondType();
				if (voteDiamondType != null) {
					pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
					cancelThread(voteSyncThread);

					Map<String, Object> map = new HashMap<>();
					map.put("type", voteDiamondType.getValue());

					voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE
							+ "/" + bookId, WHAT_BOOK_VOTE_DIAMOND,
							map);
					voteSyncThread.execute(EnumMethodType.POST);
				}

			} else {
				LemonToast.showToastCenter(R.string.network_fail);
			}

		}
	}

	/**
	 * 上章
	 */
	@Override
	public void clickPreChapter() {
		// Ignored until a chapter has finished loading. From the recommendation page it restores
		// the reader on the previous chapter through drawOnView(-1) and pageShownAtIndex(-1).
		// Otherwise it asks readView for page 0 backward with showFirstPage set.
		if (isChapterLoadFinished) {
			if (isChEndRecommedShow) {
				hideEndRecommendPageLayout();
				drawOnView(readView.getViewPager().getUnUseView(), -1);
				pageShownAtIndex(-1);
			} else {
				showFirstPage = true;
				readView.showPage(0, false, true, false, false);
			}
		}else {
			System.out.println("--->内容没有加载完毕，不能向上翻页");
		}
	}

	/**
	 * 下章
	 *
	 */
	@Override
	public void clickNextChapter() {
		if (isChapterLoadFinished) {
			// 100000 is an index beyond any chapter's page count. Such an index reaching
			// drawOnView falls into the next-chapter branch.
			readView.showPage(100000, true, true, false, false);
		}else {
			System.out.println("--->内容没有加载完毕，不能向下翻页");
		}
	}

	/**
	 * 书籍追更
	 *
	 */
	@Override
	public void clickFooterFollow() {
	}

	/**
	 * 夜间/白天模式处理
	 *
	 */
	@Override
	public void changeDayModel() {
		// Flips between day and night. Day restores the saved theme; night uses THEME_NIGHT. The
		// colours go to the clock, battery, drawer and readView, the mode is saved, and
		// dealContent lays the text out again, since fontColor and theme are inputs to page
		// layout.
		int readMode = ConfigService.getIntValue("config_read_model");

		if (readMode == DAY_MODEL_DAY) {
			readMode = DAY_MODEL_NIGHT;
		} else {
			readMode = DAY_MODEL_DAY;
		}

		if (readMode == DAY_MODEL_DAY) { // 白天
			theme = EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));
			if (isAdded()) {
				fontColor = ContextCompat.getColor(getContext(), theme.getFontColor()); // 用作时间、电池颜色
			}
			ConfigService.saveValue("config_read_theme", theme.getId());
			chapterAdapter.setTheme(theme);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
				textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
			}
		} else { // 晚上
			theme = EnumReadTheme.THEME_NIGHT; // 设置为 夜     内容颜色 字体颜色
			fontColor = ContextCompat.getColor(getContext(), theme.getFontColor()); // 用作时间、电池颜色
			chapterAdapter.setTheme(EnumReadTheme.THEME_NIGHT);
			if (isAdded()) {
				drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), EnumReadTheme.THEME_NIGHT.getFontBgColor()));
				textView_name.setTextColor(ContextCompat.getColor(getContext(), EnumReadTheme.THEME_NIGHT.getFontColor()));
			}
		}

		timeTextView.setTextColor(fontColor);
		batteryView.setColor(fontColor);
		chapterAdapter.notifyDataSetChanged();
		readView.changeReadMode(readMode);
		readView.setReadTheme(theme, readMode != DAY_MODEL_DAY);

		ConfigService.saveValue("config_read_model", readMode);

		setDayModelStatus();
		dealContent();
	}

	/**
	 * 加载推荐内容
	 *
	 */
	public void loadChapterEndRecommandData() {
		// Nothing is fetched when the URL is null or empty. The response is cached in
		// handleMessage.
		if (StringUtil.strNotNull(chapterEndRecommandUrl)) {
			syncThread = new StringSyncThread(handler,
					chapterEndRecommandUrl, WHAT_CHAPTER_END_RECOMMEDN_SYNC,
					useCache);
			syncThread.execute();
		}
	}

	/**
	 * Reads the cached recommendation response. Returns null when nothing is cached, when "result"
	 * is false, or when "data" is missing or empty, so callers only ever get a non-empty array.
	 */
	public JSONArray getChapterEndRecommandLocalData() {
		String res = StringHelper.loadCacheString(chapterEndRecommandUrl);
		if (res == null) {
			return null;
		} else {
			JSONObject json = JsonUtil.getJSONObject(res);
			if (JsonUtil.getBoolean(json, "result")) {
				JSONArray array = JsonUtil.getJSONArray(json,
						"data");
				if (array != null && array.length() > 0) {
					return array;
				}
			}
			return null;
		}
	}

	/**
	 * Creates the dialog on first use. Returns null while the fragment is detached and no dialog
	 * has been made yet.
	 */
	private ShareBookDialog getShareBookDialog() {
		if (shareBookDialog == null && isAdded()) {
			shareBookDialog = new ShareBookDialog(getActivity(), R.style.setting_dialog);
		}
		return shareBookDialog;
	}

	/**
	 * A new share listener bound to currentBook is set each time the dialog is shown.
	 */
	public void showShareBookDialog() {
		if (currentBook != null && isAdded()) {
			LogUtil.logd(TAG, "showShareBookDialog");
			ShareBookDialog dialog = getShareBookDialog();
			if (dialog != null) {
				dialog.setListener(new ShareBookListener(getActivity(), currentBook));
				dialog.show();
			}
		}
	}

	@Override
	public void clickSale() {
	}

	@Override
	public void clickPageVolume(boolean isChecked) {
		LogUtil.logd(TAG, "--->clickPageVolume");
		ConfigService.saveValue("config_read_volume_turn_page", isChecked);
	}

	/**
	 * 是否开启全屏
	 */
	@Override
	public void clickReadFullScreen(boolean fullScreen) {
		LogUtil.logd(TAG, "--->clickReadFullScreen");
		// Applies the setting to the window first, then saves it for later sessions.
		setFullScreen(fullScreen);
		ConfigService.saveValue("config_read_fullscreen", fullScreen);
	}

	/**
	 * 是否开启横竖屏切换
	 */
	@Override
	public void clickReadHorizScreen(boolean flag) {
		LogUtil.logd(TAG, "--->clickReadHorizScreen");
		// The bookmark is saved before the orientation setting changes, so the position is stored
		// first.
		updateBookMark();
		setHorizScreen(flag);
		ConfigService.saveValue("config_read_horizscreen", flag);
	}

	@Override
	public void openBook(int bookId) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}

	public void open(Book book) {
		// The whole Book is passed as a serializable extra, unlike openBook, which sends only the
		// id.
		if (isAdded() && book != null) {
			Bundle data = new Bundle();
			data.putSerializable("book", book);

			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	/**
	 * 书籍详情
	 */
	@Override
	public void clickBookDetail() {
		openBook(bookId);
	}

	/**
	 * 自动购买(暂无)
	 */
	@Override
	public void clickAutoBuy() {
	}

	/**
	 * 中间
	 */
	@Override
	public void clickMiddle() {
		PopupWindow popMoreWindow = readView.getPopMoreWindow();
		dismiss(popMoreWindow);
	}

	/**
	 * 中间下面的取消按钮
	 */
	@Override
	public void clickCancelBtn() {
		// Closes the more-menu and brings the footer back only if the action bar is still showing,
		// so the footer never appears without it.
		PopupWindow popMoreWindow = readView.getPopMoreWindow();
		PopupWindow popFooter = readView.getPopFooter();
		PopupWindow popActionBar = readView.getPopActionBar();

		if (popMoreWindow != null) {
			popMoreWindow.dismiss();
			if (popFooter != null && popActionBar != null) {
				if (popActionBar.isShowing()) {
					popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	}

	/**
	 * 加入书架
	 */
	@Override
	public void clickAddShelf() {
		clickFollow();
	}



	/**
	 * 是否显示段评
	 */
	@Override
	public void clickShowPara() {
		// Flips the saved paragraph-comment setting, updates the menu toggle to the new value,
		// then reloads the content.
		boolean value = ConfigService.getBooleanValue("config_read_show_para_comment", false);
		setShowPara(!value);
		ConfigService.saveValue("config_read_show_para_comment", !value);

		reloadContent();
	}

	/**
	 * 假如是true 为开启显示段评
	 */
	public void setShowPara(boolean showPara) {
		readView.getReadMoreView().setShowParaSelected(showPara);
	}

	/**
	 * 字体增大
	 */
	@Override
	public void clickFontAdd() {
		changeFontSize(true);
	}

	/**
	 * 字体减少
	 */
	@Override
	public void clickFontSub() {
		changeFontSize(false);
	}

	@Override
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Any manual brightness change switches off follow-system mode, both in settings and in the
	 * toggle on readView.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("Override")
	@Override
	public void changeLight(int progress) {
		super.changeLight(progress);
		boolean isFollowSystem = ConfigService.getBooleanValue("config_read_follow_system_light", true);
		if (isFollowSystem) {
			ConfigService.saveValue("config_read_follow_system_light", false);
			readView.setSystem(false);
		}
	}

	/**
	 *
	 * @Title: system
	 * @Description: 是否跟随系统亮度
	 */
	@Override
	public void clickSystem(boolean flag) {
		// System mode passes -1.0F to ScreenBrightnessManager. App mode reapplies the saved
		// brightness (default 100) and mirrors it on readView. Either way the choice is saved.
		if (flag) { // 系统亮度
			ScreenBrightnessManager.setBrightness(getActivity(), -1.0F, false);
		} else { // APP亮度
			int brightness = ConfigService.getIntValue("config_read_brightness", 100);
			ScreenBrightnessManager.setBrightness(getActivity(), brightness,
					false);
			readView.setBrightness(brightness);
		}
		ConfigService.saveValue("config_read_follow_system_light", flag);
	}

	/**
	 *
	 * @Title: switchTheme
	 * @Description:切换主题
	 * @param theme
	 * @return void
	 */
	@Override
	public void switchTheme(EnumReadTheme theme) {
		LogUtil.logd(TAG, "切换至主题" + theme);
		// Picking a theme always returns to day mode. The text colour comes from the new theme,
		// and dealContent lays the pages out again with it.
		ConfigService.saveValue("config_read_theme", theme.getId());
		ConfigService.saveValue("config_read_model", DAY_MODEL_DAY);

		if (isAdded()) {
			fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
		}

		readView.changeReadMode(DAY_MODEL_DAY);
		this.theme = theme;
		readView.setReadTheme(theme);
		timeTextView.setTextColor(fontColor);
		batteryView.setColor(fontColor);
		chapterAdapter.setTheme(theme);
		chapterAdapter.notifyDataSetChanged();
		if (isAdded()) {
			drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
			textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
		}
		setDayModelStatus();
		dealContent();
	}

	/**
	 *
	 * @Title: switchSpacing
	 * @Description: 间距切换
	 * @param spacing
	 */
	@Override
	public void switchSpacing(EnumReadVerticalSpacing spacing) {
		LogUtil.logd(TAG, "切换至间距" + spacing);
		// The new spacing changes how much text fits on each page, so dealContent paginates again.
		ConfigService.saveValue("config_read_vertical_spacing", spacing.getId());
		vSpacing = spacing;
		readView.setReadVerticalSpacing(spacing);
		dealContent();
		System.out.println("--->height = "+height);
	}

	/**
	 *
	 * @Title: switchScreenTimeOut
	 * @Description: 切换屏幕超时
	 * @param timeOut
	 */
	@Override
	public void switchScreenTimeOut(EnumReadScreenTimeOut timeOut) {
		LogUtil.logd(TAG, "切换至时间" + timeOut);
		// Only TIMEOUT3 keeps the screen on. TIMEOUT0, TIMEOUT1 and TIMEOUT2 all clear the
		// keep-screen-on flag, and the choice is saved either way.
		switch (timeOut) {
		case TIMEOUT0:
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case TIMEOUT1:
		case TIMEOUT2:
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case TIMEOUT3:
			getActivity().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		default:
			break;
		}
		ConfigService.saveValue("config_read_TIMEOUT", timeOut.getId());
		readView.setScreenTimeOut(timeOut);
	}

	/**
	 * @Title: switchEffect
	 * @Description：设置读书翻页效果
	 * @param effect
	 * @return void
	 */
	@Override
	public void switchEffect(EnumReadEffect effect) {
		LogUtil.logd(TAG, "切换至效果" + effect);
		// The stored effect is what isSlideNextView, showCurAnimation and showNextAnimation read
		// when a page turns.
		this.effect = effect;
		ConfigService.saveValue("config_read_EFFECT", effect.getId());
		readView.setEffect(effect);
	}

	/**
	 * 返回按钮
	 */
	@Override
	public void clickBack() {
		// Dismisses the menus and the share dialog before finishing the host activity.
		readView.dismiss();
		if (shareBookDialog != null) {
			shareBookDialog.dismiss();
		}
		if (chapterIds != null) {
			chapterIds.size();
		}
		activity.finish();

	}

	/**
	 * 评论
	 *
	 */
	@Override
	public void clickReview() {
		Intent intent = new Intent(getActivity(), ReviewListActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookName", bookName);
		startActivity(intent);
	}

	/**
	 * 追书（追更）
	 *
	 */
	@Override
	public void clickFollow() {
		// Requires login. Whether the book is already on the local shelf decides between follow()
		// and delFollow().
		if (!isLogin()) {
			LemonToast.showToast(R.string.login_before_follow);
			forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);
		} else {
			Book book = BookService.getBook(bookId);
			// 未追更
			if (book == null) {
				follow();
			} else {
				delFollow();
			}
		}

	}

	/**
	 * Shows a cancelable progress dialog and requests the follow path with add=true. The reply
	 * comes back to handler as WHAT_BOOK_FOLLOW.
	 */
	private void follow() {
		pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.follow_waiting), true, true);
		followSyncThread = new StringSyncThread(handler,
				"/book/follow/" + bookId + "?add=true", WHAT_BOOK_FOLLOW);
		followSyncThread.execute();

	}

	/**
	 * Same as follow() with add=false. The reply comes back as WHAT_BOOK_DEL_FOLLOW.
	 */
	private void delFollow() {
		pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.del_follow_waiting), true, true);
		followSyncThread = new StringSyncThread(handler,
				"/book/follow/" + bookId + "?add=false", WHAT_BOOK_DEL_FOLLOW);
		followSyncThread.execute();

	}

	/**
	 * 更多菜单的显示与隐藏
	 */
	@Override
	public void clickMore() {
		// Toggles the more-menu. Opening it hides the footer; closing it brings the footer back
		// only while the action bar is still visible.
		PopupWindow popMoreWindow = readView.getPopMoreWindow();
		PopupWindow popFooter = readView.getPopFooter();
		PopupWindow popActionBar = readView.getPopActionBar();
		if (popMoreWindow != null) {
			if (popMoreWindow.isShowing()) {
				popMoreWindow.dismiss();
				if (popFooter != null && popActionBar != null) {
					if (popActionBar.isShowing()) {
						popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
					}
				}
			} else {
				popMoreWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
				if (popFooter != null) {
					popFooter.dismiss();
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A horizontal move of more than 8 pixels counts as a swipe. Example: down at 100 and up
		// at 250 gives dis -150, and 100 < 250 is a right swipe, which leaves the recommendation
		// page. Down 300 and up 200 is a left swipe and is ignored. Always returns true, so every
		// touch is consumed.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				upX = event.getX();
				upY = event.getY();
				int dis = (int) (downX - upX);
				if (Math.abs(dis) > 8) {
					// 向右滑动时从推荐页返回上一章
					if (downX < upX) {
						if (isChEndRecommedShow) {
							this.hideEndRecommendPageLayout();
							drawOnView(readView.getViewPager().getUnUseView(), -1);
							pageShownAtIndex(-1);
						}
					}
				}
				break;
		}
		return true;
	}

	@Override
	public void drawOnView(View view, int index) {

		drawOnView(view, index, false);

	}

	@Override
	public Page getCurrentPage() {
		// Returns null when tempPageList is null or empty, or when the pager index is past its
		// end.
		int pagePosition = readView.getReadViewPager().getCurrentIndex();
		return tempPageList == null || tempPageList.size() == 0 || tempPageList.size() <= pagePosition ? null : tempPageList.get(pagePosition);
	}

	@Override
	public void clickRetry() {

		// Only the storage-read error has a retry action: it opens this app's system settings
		// page.
		switch (errorCodeType ) {
			case CAN_NOT_READ_SDCARD :
				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
				startActivity(settingsIntent);
				break;
			default:
				break;
		}
	}

	@Override
	public void clickRetry2() {

	}

	@Override
	public void clickBaoyue() {

	}

	@Override
	public void clickDazhe() {

	}

	@Override
	public void clickBale(int id) {
		Intent intent = new Intent(getActivity(), DiscountActivity.class);
		intent.putExtra("baleId", id);
		startActivity(intent);
	}

	/**
	 * fontSize 增大或变小
	 * */
	private void changeFontSize(boolean big) {
		// Steps of 3. Example: fontSize 39 with max 42 becomes 42, which is saved and repaginated.
		// From 40, 43 exceeds the max, so fontSize is set to 42 and a toast appears, but the value
		// is neither saved nor repaginated. Nothing happens when no pages exist or paging is
		// unavailable.
		if (isNoPageList() || !isPagingAvailable()) {
			return;
		}
		int fSize = 0;
		int step = 3;
		if (big) {
			fSize = fontSize + step;
		} else {
			fSize = fontSize - step;
		}
		if (fSize > maxFontSize) {
			fontSize = maxFontSize;
			LemonToast.showToastCenter(R.string.font_size_max_error);
		} else if (fSize < minFontSize) {
			fontSize = minFontSize;
			LemonToast.showToastCenter(R.string.font_size_min_error);
		} else {
			fontSize = fSize;
			ConfigService.saveValue("config_read_font_size", fontSize);
			readView.setFontSize(fontSize);
			dealContent();
		}
	}


	/**
	 * 更新章节，index为position或padding
	 */
	@Override
	public void drawOnView(View view, int index, boolean openFirst) {
		// A negative index loads chapter currChapterId - 1 on the spare worker. An index inside
		// pageList reuses the current chapter. A larger index loads chapter currChapterId + 1 and
		// starts at page 0. currChapterId itself is not changed here; pageShownAtIndex does that
		// once the page is actually shown.
		System.out.println("--->执行 drawOnView " + index);
		PageWorker worker = null;
		String chapterContent = "";
		String additional = "";
		Bitmap adBitmap = getEndAdBitmap();
		ChapterResultLocal chapterResult;
		int chapterId;

		if (index < 0) { // 向前翻页
			worker = getUnuseWorker();
			// 获取前一章内容
			chapterId = currChapterId - 1;
			chapterResult = ChapterService.getChapterContentLocal(bookUri, chapterId);

			System.out.println("--->获取章节ID = " + chapterId +" 的内容，上翻");
			chapterContent = chapterResult.getData();
			chapterName = chapterResult.getName();

			if (chapterContent != null) {
				isNoPreCache = false;
			} else {
				isNoPreCache = true;
			}
			tempPageList = PageManager.newDealContent(
					worker,
					chapterName,
					-1,
					chapterContent,
					additional,
					width,
					height,
					vSpacing, // 间距
					fontSize,
					adBitmap,
					fontColor,
					theme);

			// openFirst lands on the previous chapter's first page; otherwise it lands on its last
			// page. Example: a 12-page previous chapter gives index 11, so backward paging reads
			// naturally.
			if (openFirst) {
				index = 0;
			} else if (tempPageList.size() > 0) {
				index = tempPageList.size() - 1;
			}
		} else if (index < pageList.size()) {
			// Turning within the loaded chapter needs no new content, so the network error flag is
			// cleared and the current page list and worker are reused.
			hasNetWorkError = false;
			tempPageList = pageList;
			worker = getCurrWorker();
		} else { // 向后翻页
			System.out.println("--->drawOnView中检测到翻下一章");
			index = 0;
			worker = getUnuseWorker();

			// 获取下一章内容
			chapterId = currChapterId + 1;
			chapterResult = ChapterService.getChapterContentLocal(bookUri, chapterId);

			System.out.println("--->获取章节ID = " + chapterId +" 的内容，下翻");
			chapterContent = chapterResult.getData();
			chapterName = chapterResult.getName();

			if (chapterContent != null) {
				isNoNextCache = false;
			} else {
				isNoNextCache = true;
			}
			tempPageList = PageManager.newDealContent(
					worker,
					chapterName,
					-1,
					chapterContent,
					additional,
					width,
					height,
					vSpacing, // 间距
					fontSize,
					adBitmap,
					fontColor,
					theme);
		}

        readView.setChapterName(chapterName);

        drawView(worker, view, tempPageList, index, chapterName);
		// Marks the chapter as loaded, which clickPreChapter and clickNextChapter check before
		// acting.
		isChapterLoadFinished = true;
	}

    private void drawView(PageWorker worker, View view, List<Page> pList,
                          int index, String chaptarName){
		Log.d("drawView", "drawView index="+index+", title="+chaptarName);
		ReadPageView wrapper = (ReadPageView) view;
		// An empty list, or an index past its end, shows the loading state and turns speech off
		// instead of drawing.
		if (pList == null || pList.size() == 0 || pList.size() <= index) {
			showLoading(wrapper, false);
			readView.setTTSEnabled(false);
			return;
		}
		readView.hideLogoText(false);
		readView.hideErrorView(false);
		readView.setTTSEnabled(true);

		Page page = pList.get(index);
		String chapterName;
		// The header name is left blank on a chapter's first page and shows the chapter name on
		// the others.
		if(index == 0){
			chapterName = "";
		} else {
			chapterName = chaptarName;
		}
		wrapper.getNameText().setText(chapterName);
		// Example: index 0 in a 12-page list shows "1/12".
		String numStr = (index + 1) + "/" + pList.size();
		wrapper.getNumText().setText(numStr);
		// The view's tag holds the page index it shows. showLoading resets it to 0.
		wrapper.setTag(index);
		wrapper.getPageView().setPageContent(worker, page);
		wrapper.getPageView().invalidate();

		// While speech is on, each newly drawn page is split into paragraphs so reading can
		// continue onto it.
		if(isTTSOpened){
			getTempTTSParagraph(page);
		}
	}

	/**
	 * Builds tempParagraphList for a newly drawn page while speech is running. A line whose isEnd
	 * is true closes a full paragraph. Text left unfinished at the bottom becomes a final partial
	 * entry marked last, with lastWord set to its length.
	 */
	private void getTempTTSParagraph(Page page){
		boolean hasPreParagraph = false;
		tempParagraphList.clear();
		String tempStr = "";
		int paragraphSize;
		int pageSize = page.getList().size();
		for (int i = 0; i < pageSize; i++) {
			Line line = page.getList().get(i);
			if (line.getLineString() != null) {
				// A first word whose start is not 0 marks the page as continuing text queued from
				// the previous page (hasPreParagraph).
				if (i == 0) {
					Word firstWord = line.getWlist().get(0);
					if (firstWord.getStart() != 0) {
						hasPreParagraph = true;
					}
				}

				if (line.isEnd()) {
					tempStr += line.getLineString();
					TTSParagraph ttsParagraph = new TTSParagraph();
					ttsParagraph.setContent(tempStr);
					ttsParagraph.setFullParagraph(true);
					ttsParagraph.setLast(false);
					ttsParagraph.setLastWord(tempStr.length());
					tempParagraphList.add(ttsParagraph);
					tempStr = "";
				} else {
					tempStr += line.getLineString();
				}
			}

			if (i == pageSize - 1) {
				if (!"".equals(tempStr)) {
					TTSParagraph lastParagraph = new TTSParagraph();
					lastParagraph.setContent(line.getWlist().get(0).getContent());
					lastParagraph.setFullParagraph(false);
					lastParagraph.setLast(true);
					lastParagraph.setLastWord(tempStr.length());
					tempParagraphList.add(lastParagraph);
					tempStr = "";
				}
			}
		}

		// The final entry is always marked last. If it was a full paragraph, its lastWord becomes
		// the full content length.
		paragraphSize = tempParagraphList.size();
		if (paragraphSize >= 1) {
			TTSParagraph lastParagraph = tempParagraphList.get(paragraphSize - 1);
			if (!lastParagraph.isLast()) {
				lastParagraph.setLast(true);
				lastParagraph.setLastWord(lastParagraph.getCountentLength());
			}
		}

		System.out.println("--->hasPreParagraph="+hasPreParagraph);
		// The carried-over first entry is dropped, and its length is added to the previous page's
		// last entry. Example: an old lastWord of 20 plus a new 35 becomes 55, so the progress
		// check waits for the whole split paragraph before turning.
		if (hasPreParagraph && tempParagraphList.size() > 0) {
			TTSParagraph lastParagraphNew = tempParagraphList.remove(0);
			System.out.println("--->本页与上页重复的段落内容是=" + lastParagraphNew + ",长度=" + lastParagraphNew.getLastWord());
			if (paragraphList.size() > 0) {
				TTSParagraph lastParagraphOld = paragraphList.get(paragraphList.size() - 1);
				System.out.println("--->旧的段落内容=" + lastParagraphOld + ",长度" + lastParagraphOld.getLastWord());
				lastParagraphOld.setLastWord(lastParagraphNew.getLastWord() + lastParagraphOld.getLastWord());
				System.out.println("--->修改后的段落内容=" + lastParagraphOld);
			}

			// If more paragraphs follow, the old entry is no longer the last one and will not
			// trigger a page turn. If none follow, canTurnPage is reset.
			if (tempParagraphList.size() > 0) {
				if (paragraphList.size() > 0) {
					TTSParagraph lastParagraphOld = paragraphList.get(paragraphList.size() - 1);
					lastParagraphOld.setLast(false);
					System.out.println("--->设置isLast = false,内容=" + lastParagraphOld);
				}
			} else {
				canTurnPage = true;
			}

		}

		if (tempParagraphList.size() > 0) {
			// Reading starts on this page directly only if the previous page ended on a complete
			// paragraph. Otherwise handleSpeechFinish takes up tempParagraphList when the current
			// partial paragraph ends.
			if(isFullParagraphEnd){
				isFullParagraphEnd = false;
				for(int j = 0; j < tempParagraphList.size(); j++){
					System.out.println("--->接下来段落"+j+"="+String.valueOf(tempParagraphList.get(j)));
				}
				paragraphList.clear();
				paragraphList.addAll(tempParagraphList);
				speak(paragraphList.get(0).getContent(), "" + 0);
			}
		}else {
			// A page with no new paragraphs and no carried-over text is skipped by posting a page
			// turn.
			if (!hasPreParagraph) {
				System.out.println("--->本页没有新的内容，翻页");
				turnToNextPageHandle();
			}
		}
	}


	/**
	 * Clears both header texts and the page content and resets the tag to 0. readView shows the
	 * logo text and hides the error view for the current or the spare view.
	 */
	protected void showLoading(ReadPageView wrapper, boolean isCur) {
		readView.showLogoText(isCur);
		readView.hideErrorView(isCur);
		wrapper.getNameText().setText("");
		wrapper.getNumText().setText("");
		wrapper.getPageView().setPageContent(null, null);
		wrapper.setTag(0);
		wrapper.getPageView().invalidate();
	}


	/**
	 * Commits a page change. An index at or past pageList.size() moves to the next chapter, and a
	 * negative index moves to the previous one. In both cases tempPageList, filled by drawOnView
	 * just before, becomes pageList, and the workers swap roles. An index in range only saves the
	 * bookmark.
	 */
	@Override
	public void pageShownAtIndex(int index) {
		System.out.println("---->执行pageShownAtIndex "+index);
		if (index >= pageList.size()) {
			// 执行下章，当前章第一页专用
			currChapterId++;
			pageList = tempPageList;

			changeCurrWorker();
			isLastPage = false;

			if (isNoPageList()) {
			}

			if (isTTSOpened) {
				changeTTSNotification(chapterName, true);
			}
			dealChapterListPosition(true);
		} else if (index < 0) {
			// 执行上章，当前章最后一页专用
			currChapterId--;
			pageList = tempPageList;

			changeCurrWorker();
			isLastPage = true;

			if (isTTSOpened) {
				changeTTSNotification(chapterName, true);
			}
			dealChapterListPosition(true);
		} else { // 本章内翻页

			// The bookmark is skipped once while isLastChapter is set, then the flag is cleared.
			if (pageList != null && pageList.size() > 0 && !isLastChapter) {
				updateBookMark();
			}
			isLastChapter = false;
		}

		// The previous-chapter and next-chapter buttons are disabled at the first and last chapter
		// respectively.
		if (currChapterId == firstChapterID) {
			readView.setPreChapterEnabled(false);
		} else {
			readView.setPreChapterEnabled(true);
		}

		if (currChapterId == lastChapterId) {
			readView.setNextChapterEnabled(false);
		} else {
			readView.setNextChapterEnabled(true);
		}
	}

	/**
	 * Highlights currChapterId in the drawer and scrolls to its row. The row is found by a linear
	 * scan; position 0 is used when no row matches. Also clears clickChapter.
	 */
	private void dealChapterListPosition(boolean updateList) {
		LogUtil.logd(TAG, "执行 dealChapterListPosition  " + updateList);
		if (chapterAdapter != null && chapterListView != null) {
			chapterAdapter.setCurrChapterId(currChapterId);
			chapterAdapter.notifyDataSetChanged();
			List<LocalChapter> chapters = chapterAdapter.getList();
			int position = 0;
			if (chapters != null) {
				for (int i = 0; i < chapters.size(); i++) {
					LocalChapter chapter = chapters.get(i);
					if (chapter.getId() == currChapterId) {
						position = i;
					}
				}
			}
			chapterListView.setSelection(position);
			clickChapter = false; // reset
		}
	}

	@Override
	public void middleTap() {
		middleSingleTap();
	}

	@Override
	public boolean isSlideNextView() {
		// Only EFFECT0 slides the next view in.
		return (effect == EnumReadEffect.EFFECT0);
	}

	@Override
	public boolean showCurAnimation() {
		// EFFECT3 turns off the current page's animation.
		return effect != EnumReadEffect.EFFECT3;
	}

	@Override
	public boolean showNextAnimation() {
		return effect == EnumReadEffect.EFFECT0;
	}


	/**
	 * Names of the synthesizer model files that initialEnv copies from assets into the speech
	 * directory.
	 */
	private static final String SAMPLE_DIR_NAME = "baiduTTS";
	private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
	private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
	private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";

	private String mSampleDirPath;
	/**
	 * Auto-read speed, starting at 6 and changed by one step per tap. No bound is applied here.
	 */
	int speed = 6;


	/**
	 * WHAT_SHOW_PAGE messages carry SHOW_NEXT_PAGE or SHOW_PRE_PAGE in arg1, which handleMessage
	 * turns into a page turn.
	 */
	private static final int WHAT_SHOW_PAGE = 11003;
	private static final int SHOW_NEXT_PAGE = 11004;
	private static final int SHOW_PRE_PAGE = 11005;

	private static final int WHAT_TTS_START = 2540;
	private static final int WHAT_TTS_FINISH = 2541;
	private static final int WHAT_TTS_PROGRESS_CHANGE = 2542;
	private static final int WHAT_TTS_ERROR = 2543;

	/**
	 * paragraphList holds the paragraphs being spoken, indexed by utterance id. tempParagraphList
	 * holds those of the page drawn next.
	 */
	private List<TTSParagraph> paragraphList = new ArrayList<>();
	private List<TTSParagraph> tempParagraphList = new ArrayList<>();
	/**
	 * canTurnPage stops repeated progress callbacks within one utterance from turning more than
	 * one page; it is reset when the utterance finishes. isFullParagraphEnd says whether the
	 * previous page ended on a complete paragraph.
	 */
	private boolean canTurnPage = true;
	private boolean isFullParagraphEnd = false;

	@Override
	public void onClickAutoSlowDown() {
		readView.getAutoReadView().setSpeed(--speed);
	}

	@Override
	public void onClickAutoSpeedUp() {
		readView.getAutoReadView().setSpeed(++speed);
	}

	@Override
	public void onClickAutoQuit() {
		isAutoRead = false;
		hideAutoReadWindow();
		readView.closeAutoReadMode();
	}

	public void hideAutoReadWindow() {
		PopupWindow popAutoReadWindow = readView.getPopAutoReadWindow();
		if (popAutoReadWindow != null) {
			popAutoReadWindow.dismiss();
		}
	}

	@Override
	public void clickAutoRead() {
	}

	@Override
	public void clickTTS() {
		StatService.onEvent(getActivity(), "clickTTS", "点击TTS", 1);
		// Needs laid-out pages. The order matters: the model files are copied before the
		// synthesizer is configured with their paths, and only then does reading start at
		// paragraph 0 of the current page.
		if (!isNoPageList() && isPagingAvailable()) {
			mModelManager = new ModelManager(getContext());
			initialEnv();
			initialTts();
			printEngineInfo();
			speak();
			isTTSOpened = true;
			readView.dismiss();
			showTTSNotification(currentBook, chapterName, true);
			StatService.onEvent(getActivity(), "openTTS", "开启TTS", 1);
		} else {
			LemonToast.showToast("语音朗读暂时不可用");
		}
	}

	private void initialEnv() {
		// The directory path is worked out once. Each model file is copied only when missing
		// (isCover is false), so later starts reuse the copies.
		if (mSampleDirPath == null) {
			String sdcardPath = ReaderApplication.getInstance().getTTSPath();
			mSampleDirPath = sdcardPath + File.separator + SAMPLE_DIR_NAME;
		}
		makeDir(mSampleDirPath);
		copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
	}

	private void makeDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			boolean mkdirs = file.mkdirs();
			System.out.println("--->文件夹创建成功=" + mkdirs + ",path=" + dirPath);
		} else {
			System.out.println("--->文件夹已存在=" + ",path=" + dirPath);
		}
	}

	/**
	 * Copies when isCover is true or the target file is absent, in chunks of up to 1024 bytes
	 * until read returns -1. An IOException during the copy deletes the partial file, so the next
	 * call tries again. A FileNotFoundException is only logged.
	 */
	private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
		File file = new File(dest);
		if (isCover || (!isCover && !file.exists())) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = getResources().getAssets().open(source);
				fos = new FileOutputStream(dest);
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initialTts() {

		//获取语音合成对象实例
		this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		//设置context
		this.mSpeechSynthesizer.setContext(getContext());
		//设置SpeechSynthesizerListener
		this.mSpeechSynthesizer.setSpeechSynthesizerListener(this);

		//设置AppId与Apikey
		this.mSpeechSynthesizer.setAppId(SiteTypeUtil.getBDTTSAppId());
		this.mSpeechSynthesizer.setApiKey(SiteTypeUtil.getBDTTSApiKey(), SiteTypeUtil.getBDTTSSecretKey());

		// VOICE_0 and VOICE_4 load the female speech model and every other voice loads the male
		// one. Speed comes from settings (default 5), and the engine starts in MIX mode after all
		// parameters are set.
		int voiceId = ConfigService.getIntValue("config_tts_voice", EnumTTSVoice.VOICE_0.getId());
		EnumTTSVoice voice = EnumTTSVoice.getEnum(voiceId);
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, voice.getVoiceId());
		//文本模型文件路径
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/" + TEXT_MODEL_NAME);
		//声学模型文件路径
		if (voice == EnumTTSVoice.VOICE_0 || voice == EnumTTSVoice.VOICE_4) {
			this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		} else {
			this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
		}
		// 设置Mix模式的合成策略
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
		// 设置音频编码格式
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_AMR);
		// 设置音频编码速率
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_18K25);
		//语速 0~9 默认5
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + ConfigService.getIntValue("config_tts_speed", 5));
		//优化度
		this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "1");
		this.mSpeechSynthesizer.initTts(TtsMode.MIX);
		printEngineInfo();
	}

	private void toPrint(String str) {
		LogUtil.logd(TAG, "--->百度语音 :" + str);
	}

	/**
	 * 打印引擎信息和model基本信息
	 *
	 */
	private void printEngineInfo() {
		toPrint("EngineVersioin=" + SynthesizerTool.getEngineVersion());
		toPrint("EngineInfo=" + SynthesizerTool.getEngineInfo());
		String textModelInfo = SynthesizerTool.getModelInfo(mSampleDirPath + "/" + TEXT_MODEL_NAME);
		toPrint("textModelInfo=" + textModelInfo);
		String speechModelInfo = SynthesizerTool.getModelInfo(mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		toPrint("speechModelInfo=" + speechModelInfo);
	}

	/**
	 * 查询本地中文离线语音库，返回尚未下载到本地的在线发音人
	 */
	private List<EnumTTSVoice> checkLocalTTSModels() {

		// Returns the online voices whose offline id matches no local model id. If the local list
		// is null or empty, all online voices are returned. If no model bags come back, the result
		// is an empty list.
		List<EnumTTSVoice> unDownloadedVoices = new ArrayList<>();
		Conditions conditions = new Conditions();
		conditions.appendLanguage("chn");
		BasicHandler<ModelBags> modelHandler = mModelManager.getLocalModels(conditions);
		ModelBags bags = modelHandler.get();
		if (bags != null) {
			String resultStr = bags.toJson().toString();
			toPrint("本地语音库=" + resultStr);
			JSONArray localModels = JsonUtil.getJSONArray(resultStr);
			List<EnumTTSVoice> voices = EnumTTSVoice.getOnlineVoice();
			if (voices != null) {
				if (localModels == null || localModels.length() == 0) {
					unDownloadedVoices = voices;
				} else {
					for (int i = 0; i < voices.size(); i++) {
						EnumTTSVoice voice = voices.get(i);
						boolean downloaded = false;
						for (int j = 0; j < localModels.length(); j++) {
							JSONObject object = JsonUtil.getJSONObject(localModels, j);
							String id = JsonUtil.getString(object, "id");
							if (voice.getVoiceIdOffLine().equals(id)) {
								downloaded = true;
								break;
							}
						}
						if (!downloaded) {
							unDownloadedVoices.add(voice);
						}
					}
				}

			}
		}
		return unDownloadedVoices;
	}

	/**
	 * 朗读当前页
	 */
	private void speak() {
		speak(0);
	}

	/**
	 * Replaces paragraphList with the current page's paragraphs and speaks the first, using index
	 * as its utterance id. A page with no paragraphs sets isFullParagraphEnd and posts a page turn
	 * instead.
	 */
	private void speak(int index){
		List<TTSParagraph> ttsParagraphList = getTTSParagraph(readView.getCurrentIndex());
		if (ttsParagraphList.size() > 0) {
			paragraphList.clear();
			paragraphList.addAll(ttsParagraphList);
			speak(paragraphList.get(0).getContent(), "" + index);
		} else {
			isFullParagraphEnd = true;
			turnToNextPageHandle();
		}
	}

	/**
	 * Like getTempTTSParagraph, but it reads tempPageList at pageIndex and returns a fresh list.
	 * When the page has no complete paragraph, the trailing entry uses the first word's rest
	 * content.
	 */
	private List<TTSParagraph> getTTSParagraph(int pageIndex) {
		List<TTSParagraph> paragraphList = new ArrayList<>();
		String tempStr = "";
		boolean hasEndPara = false;

		Page page = tempPageList.get(pageIndex);

		paragraphList.clear();
		for (int i = 0; i < page.getList().size(); i++) {
			Line line = page.getList().get(i);
			if (line.getLineString() != null) {
				if (line.isEnd()) {
					tempStr += line.getLineString();
					TTSParagraph ttsParagraph = new TTSParagraph();
					ttsParagraph.setContent(tempStr);
					ttsParagraph.setFullParagraph(true);
					ttsParagraph.setLast(false);
					ttsParagraph.setLastWord(tempStr.length());
					paragraphList.add(ttsParagraph);
					tempStr = "";
					hasEndPara = true;
				} else {
					tempStr += line.getLineString();
				}
			}

			if (i == page.getList().size() - 1) {
				if (!"".equals(tempStr)) {
					TTSParagraph lastParagraph = new TTSParagraph();
					// 本页没有完整段落时，朗读接续上一页的剩余内容
					if (!hasEndPara) {
						Line firstLine = page.getList().get(0);
						String restContent = firstLine.getWlist().get(0).getRestContent();
						lastParagraph.setContent(restContent);
					}else {
						lastParagraph.setContent(line.getWlist().get(0).getContent());
					}

					lastParagraph.setFullParagraph(false);
					lastParagraph.setLast(true);
					lastParagraph.setLastWord(tempStr.length());
					paragraphList.add(lastParagraph);
					tempStr = "";
				}
			}
		}

		int paragraphSize = paragraphList.size();
		if (paragraphSize >= 1) {
			TTSParagraph lastParagraph = paragraphList.get(paragraphSize - 1);
			if (!lastParagraph.isLast()) {
				lastParagraph.setLast(true);
				lastParagraph.setLastWord(lastParagraph.getCountentLength());
			}
		}
		return paragraphList;
	}

	/**
	 * 合成并播放
	 *
	 * @param text
	 */
	private void speak(String text) {
		// A negative result from the synthesizer is logged and reported to the user with a toast.
		int result = mSpeechSynthesizer.speak(text);
		if (result < 0) {
			toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
			LemonToast.showToast("语音初始化失败");
		}
	}

	/**
	 * 合成并播放
	 *
	 * @param text
	 * @param utteranceId 用于listener的回调中进行关联
	 */
	private void speak(String text, String utteranceId) {
		// The utterance id is the paragraph's index as a decimal string. The callbacks parse it
		// back with str2Int to find the paragraph in paragraphList.
		int result = mSpeechSynthesizer.speak(text, utteranceId);
		if (result < 0) {
			toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
			LemonToast.showToast("语音初始化失败");
		}
	}


	/**
	 * 合成开始
	 * @param utteranceId
	 */
	@Override
	public void onSynthesizeStart(String utteranceId) {
		toPrint("初始化开始" + utteranceId);
	}

	@Override
	public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

	}

	/**
	 * 合成结束
	 * @param utteranceId
	 */
	@Override
	public void onSynthesizeFinish(String utteranceId) {
		toPrint("初始化结束" + utteranceId);
	}

	/**
	 * 播放开始，每句播放开始都会回调
	 * @param utteranceId
	 */
	@Override
	public void onSpeechStart(String utteranceId) {
		// Callbacks only package the parsed index into a handler message. The work is done in
		// handleMessage.
		int currIndex = StringUtil.str2Int(utteranceId);
		Message message = handler.obtainMessage();
		message.what = WHAT_TTS_START;
		message.arg1 = currIndex;
		handler.sendMessage(message);
	}

	/**
	 * 播放进度回调接口，分多次回调
	 * @param utteranceId
	 * @param progress
	 */
	@Override
	public void onSpeechProgressChanged(String utteranceId, int progress) {
		int currIndex = StringUtil.str2Int(utteranceId);
		Message message = handler.obtainMessage();
		message.what = WHAT_TTS_PROGRESS_CHANGE;
		message.arg1 = currIndex;
		message.arg2 = progress;
		handler.sendMessage(message);
	}

	/**
	 * 播放结束，每句播放结束都会回调
	 * @param utteranceId
	 */
	@Override
	public void onSpeechFinish(String utteranceId) {
		int currIndex = StringUtil.str2Int(utteranceId);
		Message message = handler.obtainMessage();
		message.what = WHAT_TTS_FINISH;
		message.arg1 = currIndex;
		handler.sendMessage(message);
	}

	/**
	 *
	 * @param utteranceId
	 * @param speechError 包含错误码和错误信息
	 */
	@Override
	public void onError(String utteranceId, SpeechError speechError) {
		toPrint("错误" + speechError);
		int currIndex = StringUtil.str2Int(utteranceId);
		Message message = handler.obtainMessage();
		message.what = WHAT_TTS_ERROR;
		message.arg1 = currIndex;
		message.obj = speechError.toString();
		handler.sendMessage(message);
	}

	/**
	 * Only a partial paragraph at the page's end can trigger a turn mid-utterance, when progress
	 * reaches its lastWord. Example: lastWord 40 and progress 40 turn once, then canTurnPage
	 * blocks further turns until this utterance finishes.
	 */
	private void handleSpeechProgressChanged(int currIndex, int progress){
		if (currIndex < paragraphList.size()) {
			TTSParagraph paragraph = paragraphList.get(currIndex);
			if (paragraph.isLast() && !paragraph.isFullParagraph()) {
				if (paragraph.getLastWord() <= progress && canTurnPage) {
					canTurnPage = false;
					System.out.println("---->本页结束， 翻页 progress=" + progress + ",lastWord=" + paragraph.getLastWord());
					turnToNextPage();
				}
			}
		}
	}

	private void handleSpeechStart(int currIndex){
		if(currIndex < paragraphList.size()) {
			toPrint("第" + currIndex + "句开始:" + String.valueOf(paragraphList.get(currIndex)));
		}
	}

	/**
	 * Moves to the next paragraph while any remain. After the last: a full paragraph marks
	 * isFullParagraphEnd and turns the page. A partial one continues with the next page's
	 * tempParagraphList, prepared when that page was drawn, or turns the page if that list is
	 * empty.
	 */
	private void handleSpeechFinish(int currIndex) {
		toPrint("第" + currIndex + "句结束:");
		canTurnPage = true;
		if(currIndex < paragraphList.size() -1){
			speak(paragraphList.get(currIndex + 1).getContent(), "" + (currIndex + 1));
		} else {
			toPrint("本页段落结束");
			TTSParagraph paragraph = paragraphList.get(currIndex);
			if(paragraph.isFullParagraph()){
				isFullParagraphEnd = true;
				turnToNextPage();
				System.out.println("---->本页结束， 翻页");
			} else {
				if(tempParagraphList.size() > 0){
					for(int i = 0; i < tempParagraphList.size(); i++){
						System.out.println("--->接下来段落"+i+"="+String.valueOf(tempParagraphList.get(i)));
					}
					paragraphList.clear();
					paragraphList.addAll(tempParagraphList);
					speak(paragraphList.get(0).getContent(), "" + 0);
				} else {
					isFullParagraphEnd = true;
					turnToNextPage();
					System.out.println("---->本页结束， 下页内容为空，翻页");
				}
			}
		}
	}

	/**
	 * Any synthesis error shows a toast and shuts speech down completely.
	 */
	private void handleSpeechError(String reponseStr) {
		LemonToast.showToast("遇到异常:" + reponseStr);
		toPrint("遇到异常："+reponseStr);
		onClickTTSQuit();
	}

	/**
	 * Turns forward right away without animation. turnToNextPageHandle does the same through the
	 * handler queue.
	 */
	public void turnToNextPage() {
		System.out.println("--->开始执行turnToNextPage");
		readView.showPage(true, false, false);
		System.out.println("--->结束执行turnToNextPage");
	}

	public void turnToNextPageHandle(){
		System.out.println("--->turnToNextPageHandle");
		Message message = handler.obtainMessage();
		message.what = WHAT_SHOW_PAGE;
		message.arg1 = SHOW_NEXT_PAGE;
		handler.sendMessage(message);
	}




	/**
	 * Speaking stops first so the new speed applies, then the current page restarts from its first
	 * paragraph and the speed is saved.
	 */
	@Override
	public void onChangeTTSSpeed(int speed) {
		System.out.println("--->speed="+speed);
		mSpeechSynthesizer.stop();
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + speed);
		speak(0);
		ConfigService.saveValue("config_tts_speed", speed);
	}

	/**
	 * Voices VOICE_0 and VOICE_4 reload the female model and the others the male one. Reading then
	 * restarts on the current page, and the choice is saved.
	 */
	@Override
	public void onClickTTSVoice(EnumTTSVoice voice) {
		mSpeechSynthesizer.stop();
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, voice.getVoiceId());
		if (voice == EnumTTSVoice.VOICE_0 || voice == EnumTTSVoice.VOICE_4) {
			mSpeechSynthesizer.loadModel(mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
		} else {
			mSpeechSynthesizer.loadModel(mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
		}
		speak(0);
		ConfigService.saveValue("config_tts_voice", voice.getId());
		readView.setTTSVoice(voice);
	}

	@Override
	public void onClickTTSQuit() {
		// The synthesizer is released and set to null, so later callers must check for null. The
		// playback notification is cancelled too.
		readView.getPopTTSWindow().dismiss();
		if(mSpeechSynthesizer != null) {
			mSpeechSynthesizer.release();
		}
		mSpeechSynthesizer = null;
		isTTSOpened = false;
		clearControlNotification();
	}

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private RemoteViews mRemoteViews;
	public static final String ACTION_BUTTON = "com.solviro.reader.NotificationButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";

	/**
	 * Builds the ongoing playback notification under id 5, which changeTTSNotification and
	 * clearControlNotification also use. The play button sends ACTION_BUTTON with ButtonId 1 to
	 * ttsNotificationReceiver, and tapping the body opens ReadActivity.
	 */
	public void showTTSNotification(Book book, String chapterName, boolean isPlaying) {
		mNotificationManager = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(getContext());
		if (mRemoteViews == null) {
			mRemoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.tts_notification);
		}
		mRemoteViews.setTextViewText(R.id.textView_tts_notification_content, chapterName);
		if (isPlaying) {
			mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_pause);
		}else {
			mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_play);
		}

		Intent buttonIntent = new Intent(ACTION_BUTTON);
		//这里加了广播，所及INTENT的必须用getBroadcast方法
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, 1);
		PendingIntent intent_play = PendingIntent.getBroadcast(getActivity(), 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.imageView_tts_notification_play, intent_play);
		// 点击跳转到应用
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.setComponent(new ComponentName(getActivity(), ReadActivity.class));
		appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, appIntent, 0);
		mBuilder.setContent(mRemoteViews)
				.setWhen(System.currentTimeMillis())
				.setTicker("正在朗读")
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher_1);

		// With a book present, the notification is posted once the cover load completes, fails or
		// is cancelled. Otherwise it is posted right away with bookName.
		if (currentBook != null) {
			mRemoteViews.setTextViewText(R.id.textView_tts_notification_title, book.getBookName());
			ImageLoader.getInstance().loadImage(book.getIconUrlSmall(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mRemoteViews.setImageViewBitmap(R.id.imageView_tts_notification_icon, loadedImage);
					mNotificationManager.notify(5, mBuilder.build());
					super.onLoadingComplete(imageUri, view, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					mNotificationManager.notify(5, mBuilder.build());
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mNotificationManager.notify(5, mBuilder.build());
					super.onLoadingCancelled(imageUri, view);
				}
			});
		}else {
			mRemoteViews.setTextViewText(R.id.textView_tts_notification_title, bookName);
			mNotificationManager.notify(5, mBuilder.build());
		}


	}

	/**
	 * Depends on showTTSNotification having created mRemoteViews, mBuilder and
	 * mNotificationManager. It updates the chapter text and play icon, then posts id 5 again.
	 */
	public void changeTTSNotification(String chapterName, boolean isPlaying){
		mRemoteViews.setTextViewText(R.id.textView_tts_notification_content, chapterName);
		if (isPlaying) {
			mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_pause);
		}else {
			mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_play);
		}
		mNotificationManager.notify(5, mBuilder.build());
	}

	public void clearControlNotification() {

		NotificationManager mNotifyMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(5);

	}

	/**
	 * ButtonId 1 toggles pause and resume and updates the notification icon. isTTSPaused flips
	 * even when the synthesizer is null.
	 */
	public BroadcastReceiver ttsNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_BUTTON)) {
				//通过传递过来的ID判断按钮点击属性
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				switch (buttonId) {
					case 1:
						if (isTTSPaused) {
							if(mSpeechSynthesizer != null) {
								mSpeechSynthesizer.resume();
								changeTTSNotification(chapterName, true);
							}
						}else {
							if(mSpeechSynthesizer != null) {
								mSpeechSynthesizer.pause();
								changeTTSNotification(chapterName, false);
							}
						}
						isTTSPaused = !isTTSPaused;

						break;

					default:
						break;

				}

			}
		}
	};



	private int count = 9;

	/**
	 * When a shelf-add broadcast arrives, the follow label and shelf toggle are refreshed from the
	 * local shelf.
	 */
	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EnumLocalTType enumLocalType = EnumLocalTType.getEnum(intent.getIntExtra("type",0));
			if (enumLocalType != null) {
				switch (enumLocalType) {
					case SHELF_SHOW_ADD_END:
						initBookFollowStatus();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 电量广播接收器
	 *
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			// Integer percentage: level 45 with scale 50 gives 4500 / 50 = 90.
			int power = (level * 100) / scale;// 作为参数传递给VIEW
			batteryView.setPower(power);
		}
	};

	/**
	 * 时间广播接收器
	 *
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTime(getNowTime());
		}
	};

	/**
	 * 电话状态广播接收器
	 *
	 */
	private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
		// Only writes the call state to the log. It does not pause reading.
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("action" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				String phoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.d(TAG, "call OUT:" + phoneNumber);
			} else {
				TelephonyManager tm = (TelephonyManager) getActivity()
						.getSystemService(Service.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING:
						Log.i(TAG,
								"RINGING :"
										+ intent.getStringExtra(
										TelephonyManager.EXTRA_INCOMING_NUMBER));
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:

						Log.i(TAG,
								"incoming ACCEPT :"
										+ intent.getStringExtra(
										TelephonyManager.EXTRA_INCOMING_NUMBER));
						break;
					case TelephonyManager.CALL_STATE_IDLE:

						Log.i(TAG, "incoming IDLE");
						break;
				}
			}
		}
	};

	/**
	 * 24-hour HH:mm for the current time, for example 09:05.
	 */
	private String getNowTime() {
		String timeString = "00:00";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		timeString = sdf.format(date);
		return timeString;
	}

	private void setTime(String time) {
		timeTextView.setText(time);
	}

	/**
	 * 展示阅读页面底部信息
	 */
	private void showReadBottomInfo() {
		bottomInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏阅读页面底部信息
	 */
	private void hideReadBottomInfo() {
		bottomInfoView.setVisibility(View.GONE);
	}


	/**
	 * 内部辅助类
	 *
	 */
	public class ViewWrap {
		private View view;
		private RelativeLayout.LayoutParams rl;

		ViewWrap(View view) {
			this.view = view;
		}

		public void setMarginTop(int height) {
			rl = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			rl.setMargins(rl.leftMargin, height, rl.rightMargin,
					rl.bottomMargin);
			view.setLayoutParams(rl);
		}

		public int getMarginTop() {
			rl = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			return rl.topMargin;
		}

		public void setMarginBottom(int height) {
			rl = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			rl.setMargins(rl.leftMargin, rl.topMargin, rl.rightMargin,
					height);
			view.setLayoutParams(rl);
		}

		public int getMarginBottom() {
			rl = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			return rl.bottomMargin;
		}
	}

	/**
	 * FLAG_NOT_TOUCHABLE blocks all touches to the activity's window until enableClick clears it.
	 * Both do nothing while the fragment is detached.
	 */
	public void disableClick() {
		if (isAdded()) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	public void enableClick() {
		if (isAdded()) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

}
