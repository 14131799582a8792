/*
 * Base fragment for the reading screen. On attach it records one-time read statistics, computes
 * font-size bounds and takes the chapter id and book from the host intent. onCreateView inflates
 * the layout, finds the drawer and danmaku views, then applies each stored reading preference to
 * the ReadView in a fixed order. Preferences are ConfigService keys, and several missing values
 * are written back with defaults on first read. Subclasses share the protected state (book,
 * chapter ids, page list, screen size, computed width and height) and use the helpers for
 * brightness, full screen, orientation, system-bar visibility and page sizing.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.model.ModelManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.chapterlist.MyExpandableListAdapter;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ReadService;
import com.solviro.reader.page.Page;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ReadView;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadPageView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseReadFragmentSuper extends BaseFragment {

	private static final String TAG = "BaseReadFragmentSuper";

	/**
	 * The danmaku flags drive setSize: isDanmakuEnabled picks the text width and margins, and
	 * isDanmakuOpened picks the text height.
	 */
	protected boolean isDanmakuStarted = false;

	protected boolean isDanmakuOpened = false;

	protected boolean isDanmakuEnabled = false;

	/**
	 * Both "no neighbour chapter" markers share the value -1, so a chapter id of -1 means no
	 * chapter in either direction.
	 */
	protected static final int NO_PRE_CHAPTER_ID = -1;

	protected static final int NO_NEXT_CHAPTER_ID = -1;

	/**
	 * Codes for telling result types apart; each WHAT_ value in this class is distinct.
	 */
	protected static final int WHAT_CHAPTER_LIST = 80;

	protected static final int WHAT_REVIEW_COUNT = 81;

	protected static final int WHAT_CHAPTER_CONTENT = 1;

	protected static final int WHAT_CHAPTER_CONTENT_PRE = 2;

	protected static final int WHAT_CHAPTER_CONTENT_MORE = 3;

	protected static final int WHAT_SYSTEM_TIME = 4;

	/** 获取所有弹幕 */
	protected static final int WHAT_BARRAGE_ALL = 55;

	/** 获取章节弹幕 */
	protected static final int WHAT_BARRAGE = 56;

	/** 获取当前章节弹幕数 */
	protected static final int WHAT_BARRAGE_COUNT = 57;

	/** 加载弹幕统计数据 */
	protected static final int WHAT_LOAD_BARRAGE_COUNT = 70;

	protected static final int WHAT_BARRAGE_SEND_CHAPTER = 60;

	protected static final int WHAT_BARRAGE_CHAPTER_END = 61;

	protected static final int WHAT_CHAPTER_CONTENT_FINISH_SALE = 66;

	protected static final int WHAT_CHAPTER_CONTENT_SHORT_BOOK = 65;

	protected static final int WHAT_CHAPTER_CONTENT_LOAD_ACTIVITY = 67;

	/**
	 * Lower bound for setBrightness, on the 0–255 scale it divides by.
	 */
	protected static final int MIN_LIGHT = 5;

	protected static final int DEF_LIGHT = 100;

	/**
	 * Values stored under config_read_model; initThem reads any value other than DAY_MODEL_DAY as
	 * night.
	 */
	protected static final int DAY_MODEL_DAY = 1;

	protected static final int DAY_MODEL_NIGHT = 2;

	/**
	 * Zero until getScreenHeight or getScreenWidth runs; getScreenWidth keeps its value once it is
	 * at least 100.
	 */
	protected int screenHeight = 0;

	protected int screenWidth = 0;

	protected BaseFragmentActivity activity;
	protected int fontSize;
	protected int maxFontSize;
	protected int minFontSize;
	protected int defaultFontSize;
	protected ReadFontView.EnumReadTheme theme;
	protected ReadFontView.EnumReadScreenTimeOut timeOut;
	protected ReadFontView.EnumReadVerticalSpacing vSpacing;
	protected ReadFontView.EnumReadEffect effect;

	protected int bgColor;

	protected int fontColor;

	protected Book currentBook;// 当前书籍

	protected ReadView readView;

	protected int bookId;

	protected String bookName;

	protected int currChapterId; // 当前章节ID

	protected int nextChapterId; // 下章节ID

	protected int preChapterId; // 上章节ID

	/**
	 * The wrapper synchronizes each single call, but iterating the list still needs a manual lock
	 * on the list.
	 */
	protected List<Page> pageList = Collections
			.synchronizedList(new ArrayList());

	protected boolean loading;

	protected MyExpandableListAdapter epListAdapter;
	protected ExpandableListView expandableListView;
	protected ChapterDrawerLayout drawerLayout;
	protected View drawerContainer;
	protected View loadingView_drawer;// 章节列表loading
	protected TextView textView_drawer_bookName;// 左侧抽屉上书名

	protected View chapterListErrorView;
	protected byte[] content;

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	protected RelativeLayout layout_danmakuContainer;
	protected ImageView imageView_closeDanmaku;
	protected View layout_sendDanmaku;
	protected TextView textView_sendDanmaku;

	/** 阅读界面宽高比 */
	protected double readViewRatio = 0.571;
	protected boolean isAutoRead = false;
	public boolean isAutoRead() {
		return isAutoRead;
	}

	protected boolean isTTSOpened = false;
	public boolean isTTSOpened() {
		return isTTSOpened;
	}

	// TTS播放器
	protected SpeechSynthesizer mSpeechSynthesizer;
	// TTS离线资源
	protected ModelManager mModelManager;
	protected boolean isTTSPaused;

	protected boolean isChapterSelectedByDrawer = false;

	/**
	 * Runs before onCreateView, so the font bounds and currentBook are ready when initFontSize and
	 * the bookName lookup need them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseFragmentActivity) activity;
		setHasOptionsMenu(true);

		String key = "config_sr";
		String key_s = "config_ss";
		String key_sread = "config_srs";
		// The config_sr flag is saved before the event is sent, so the read event fires once for
		// as long as that flag stays stored; the second event and the config_srs flag follow only
		// if config_ss is already true.
		if (!ConfigService.getBooleanValue(key)) {
			ConfigService.saveValue(key, true);
			StatService.onEvent(getActivity(), "read", "阅读", 1);
			if (ConfigService.getBooleanValue(key_s)) {
				ConfigService.saveValue(key_sread, true);
				StatService.onEvent(getActivity(), "read_sign", "阅读注册", 1); // 注册的阅读数
			}
		}

		maxFontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.read_max_font_size);
		minFontSize = getActivity().getResources().getDimensionPixelSize(
				R.dimen.read_min_font_size);
		// Midpoint of the two dimensions, e.g. min 30 and max 60 give 45; initFontSize falls back
		// to it when no size is stored.
		defaultFontSize = (minFontSize + maxFontSize) / 2;

		currChapterId = activity.getIntent().getIntExtra("chapterId", 0);

		currentBook = (Book) getActivity().getIntent().getSerializableExtra(
				"book");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_read, container, false);
		readView = (ReadView) view.findViewById(R.id.read_view);
		readView.getPopFooterView().setVoteViewVisibility(View.GONE);
		readView.getPopFooterView().setDonateViewVisibility(View.GONE);

		bookId = activity.getIntent().getIntExtra("bookId", 0);

		bookName = activity.getIntent().getStringExtra("bookName");

		// The name comes from the intent first, then the stored book for bookId, then currentBook,
		// and each later source is tried only while the name is still empty.
		if (StringUtil.strIsNull(bookName)) {
			Book b = BookService.getBook(bookId);
			if (b != null) {
				bookName = b.getBookName();
			}

			if (StringUtil.strIsNull(bookName) && currentBook != null) {
				bookName = currentBook.getBookName();
			}
		}

		drawerContainer = view.findViewById(R.id.layout_drawer_left);
		textView_drawer_bookName = (TextView) view
				.findViewById(R.id.textView_book_name);

		loadingView_drawer = view.findViewById(R.id.loading_view_drawer);

		layout_danmakuContainer = (RelativeLayout) view
				.findViewById(R.id.layout_danmaku_container);

		imageView_closeDanmaku = (ImageView) view
				.findViewById(R.id.imageView_danmaku_close);

		layout_sendDanmaku = view.findViewById(R.id.layout_send_danmaku);
		textView_sendDanmaku = (TextView) view
				.findViewById(R.id.textView_send_danmaku);

		// The views above must be found first, because initThem colours layout_danmakuContainer
		// and imageView_closeDanmaku. initTTS must come after initThem because it reads theme's
		// tint colour, and theme is set only there.
		initSystemBrightness();

		initFontSize();

		initThem();

		initSpacing();

		initScreenTimeOut();

		initEffect();

		initVolumeTurnPage();

		initFullScreen();

		initHorizScreen();

		initTTS();

		enterBottomMenuLowProfile();

		return view;
	}

	private void initHorizScreen() {
		boolean turnPage = ConfigService.getBooleanValue(
				"config_read_horizscreen", false);
		readView.setHorizScreen(turnPage);
		// Stores the flag on the ReadView and then requests the matching orientation from the
		// activity.
		setHorizScreen(turnPage);
	}

	private void initTTS() {
		int speed = ConfigService.getIntValue("config_tts_speed", 5);
		readView.setTTSSpeed(speed);
		readView.initOnlineTTSVoice(EnumTTSVoice.getOnlineVoice());
		// An unset voice falls back to VOICE_0's id before it is mapped back to an enum.
		int voiceId = ConfigService.getIntValue("config_tts_voice", EnumTTSVoice.VOICE_0.getId());
		EnumTTSVoice voice = EnumTTSVoice.getEnum(voiceId);
		readView.setTTSVoice(voice);

		readView.setTTSSelectedColor(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
		readView.setTTSUnSelectedColor(Color.parseColor("#666666"));
	}

	private void initFullScreen() {
		boolean fullScreen = ConfigService.getBooleanValue(
				"config_read_fullscreen", true);
		readView.setFullScreen(fullScreen);
		// Stores the flag on the ReadView and also sets the window flags through setFullScreen.
		setFullScreen(fullScreen);
	}

	private void initVolumeTurnPage() {
		boolean turnPage = ConfigService.getBooleanValue(
				"config_read_volume_turn_page", true);
		readView.setVolumeTurnPage(turnPage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initEffect() {
		// -1 marks a missing key; 0 is then stored and read back, so the enum is always built from
		// a stored value.
		int effectInt = ConfigService.getIntValue("config_read_EFFECT", -1);
		if (effectInt < 0) {
			ConfigService.saveValue("config_read_EFFECT", 0);
		}

		effect = ReadFontView.EnumReadEffect.getEnum(ConfigService
				.getIntValue("config_read_EFFECT"));
		readView.setEffect(effect);
	}

	private void initScreenTimeOut() {
		int timeoutInt = ConfigService.getIntValue("config_read_TIMEOUT", -1);
		if (timeoutInt < 0) {
			ConfigService.saveValue("config_read_TIMEOUT", 0);
		}

		timeOut = ReadFontView.EnumReadScreenTimeOut.getEnum(ConfigService
				.getIntValue("config_read_TIMEOUT"));
		readView.setScreenTimeOut(timeOut);

		// Only TIMEOUT3 adds the keep-screen-on flag; other values leave the window flags as they
		// are. isAdded guards getActivity, which returns null while the fragment is detached.
		switch (timeOut) {
			case TIMEOUT3:
				if (isAdded()) {
					System.out.println("--->设置屏幕常亮");
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;
			default:
				break;
		}
	}

	private void initSystemBrightness() {
		readView.setSystem(isSystemLight());

		// The ReadView gets both the follow-system flag and the stored level; the window
		// brightness itself is set in onResume.
		int brightness = ConfigService.getIntValue("config_read_brightness",
				DEF_LIGHT);
		readView.setBrightness(brightness);
	}

	private void initFontSize() {
		fontSize = ConfigService.getIntValue("config_read_font_size");
		// A stored size of 0 counts as unset and is replaced with the midpoint from onAttach,
		// which is also saved.
		if (fontSize == 0) {
			fontSize = defaultFontSize;
			ConfigService.saveValue("config_read_font_size", fontSize);
		}
		readView.setFontSize(fontSize);
	}

	private void initThem() {
		int readMode = ConfigService.getIntValue("config_read_model");
		// Model 0 means nothing is saved yet, so day mode with THEME1 is stored as the first-run
		// default.
		if (readMode == 0) {
			readMode = DAY_MODEL_DAY;
			ConfigService.saveValue("config_read_model", DAY_MODEL_DAY);
			ConfigService.saveValue("config_read_theme",
					ReadFontView.EnumReadTheme.THEME1.getId());
		}

		if (readMode == DAY_MODEL_DAY) {
			readMode = DAY_MODEL_DAY;
		} else {
			readMode = DAY_MODEL_NIGHT;
		}
		theme = ReadFontView.EnumReadTheme.getEnum(ConfigService
				.getIntValue("config_read_theme"));

		// 字体、背景及弹幕颜色
		if (readMode == DAY_MODEL_DAY) {
			ConfigService.saveValue("config_read_theme", theme.getId());
			fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
			bgColor = ContextCompat.getColor(getContext(), theme.getFontBgColor());
			layout_danmakuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getDanmakuBgColor()));
			imageView_closeDanmaku.setColorFilter(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
		} else {
			fontColor = ContextCompat.getColor(getContext(), R.color.read_font_night_color);
			bgColor = ContextCompat.getColor(getContext(), R.color.read_font_night_bg_color);
			layout_danmakuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_danmaku_bg_color));
			imageView_closeDanmaku.setColorFilter(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
		}

		// In night mode the ReadView gets THEME_NIGHT, while config_read_theme keeps the day
		// theme, which is used again when day mode returns.
		if (readMode == DAY_MODEL_NIGHT) {
			theme = ReadFontView.EnumReadTheme.THEME_NIGHT;
		}
		readView.setReadTheme(theme);

		readView.changeReadMode(readMode);
	}

	private void initSpacing() {
		int spacingId = ConfigService
				.getIntValue("config_read_vertical_spacing", -1);
		// With no stored spacing, id 2 is saved and then read back.
		if (spacingId < 0) {
			ConfigService.saveValue("config_read_vertical_spacing", 2);
			spacingId = ConfigService
					.getIntValue("config_read_vertical_spacing");
		}
		vSpacing = ReadFontView.EnumReadVerticalSpacing.getEnum(spacingId);

		readView.setReadVerticalSpacing(vSpacing);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Null-safe; dismisses only a popup that is currently showing.
	 */
	protected void dismiss(PopupWindow popwindow) {
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}

	/**
	 * Defaults to true, so brightness follows the system until the user turns that off.
	 */
	protected boolean isSystemLight() {
		return ConfigService.getBooleanValue("config_read_follow_system_light",
				true);
	}

	/**
	 * 设置亮度：保存到本地
	 *
	 * @param light 亮度
	 */
	protected void changeLight(int light) {
		// Always saves, unlike setBrightness with isSave false.
		setBrightness(light, true);
	}

	/**
	 * 设置屏幕亮度（最低为5）；isSave 为 true 时保存到本地
	 */
	protected void setBrightness(int light, boolean isSave) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Values below 5 are raised to 5 and the result is divided by 255, e.g. 3 becomes 5/255 ≈
		// 0.0196 and 100 becomes ≈ 0.392. The unclamped value is the one saved.
		lp.screenBrightness = Float.valueOf((float) (light >= MIN_LIGHT ? light : MIN_LIGHT)
				/ ((float) 255));
		getActivity().getWindow().setAttributes(lp);
		if (isSave)
			ConfigService.saveValue("config_read_brightness", light);
	}

	protected String getChapterListUrl() {
		// Relative path, e.g. bookId 42 gives "/book/42/chapter".
		return "/book/" + bookId + "/chapter";
	}

	public String getBookName() {
		return bookName;
	}

	/**
	 * Computes the text area into width and height for both pager children and publishes the page
	 * offsets in Constants. It needs the pager children's layouts present, because the casts and
	 * the top-view lookups are used without null checks.
	 */
	protected void setSize() {
		View topView = readView.getReadViewPager().getChildView_0()
				.findViewWithTag("read_top_info");
		View topView1 = readView.getReadViewPager().getChildView_1()
				.findViewWithTag("read_top_info");

		int read_left_margin = activity.getResources().getDimensionPixelSize(
				R.dimen.read_left_margin);
		int read_right_margin = activity.getResources().getDimensionPixelSize(
				R.dimen.read_right_margin);
		int read_right_margin_open_danmaku = activity.getResources()
				.getDimensionPixelSize(R.dimen.read_right_margin_open_danmaku);
		int read_view_top_margin = activity.getResources()
				.getDimensionPixelSize(R.dimen.read_view_top_margin);
		int read_view_bottom_margin = activity.getResources()
				.getDimensionPixelSize(R.dimen.read_view_bottom_margin);
		int read_paragraph_comment_width = activity.getResources()
				.getDimensionPixelSize(R.dimen.read_paragraph_comment_width);

		ReadPageView readPageView = (ReadPageView) readView.getReadViewPager()
				.getChildView_0();
		ReadPageView readPageView1 = (ReadPageView) readView.getReadViewPager()
				.getChildView_1();

		View countContainer = readPageView.getLayoutParagraphComment();
		View countContainer1 = readPageView1.getLayoutParagraphComment();
		// Fills screenHeight and screenWidth before the sums below use them.
		getScreenHeight();
		getScreenWidth();
		if (!isDanmakuEnabled) {// 没有弹幕
			// With danmaku off, e.g. 1080 - 40 - 40 = 1000 px for a 1080 screen and 40 px margins.
			// With danmaku on, the paragraph-comment column width and the wider right margin are
			// also subtracted.
			width = screenWidth - read_left_margin - read_right_margin;
			if (countContainer != null) {
				countContainer.setVisibility(View.GONE);
			}
			if (countContainer1 != null) {
				countContainer1.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView
					.getLayoutParams();
			topParams.setMargins(read_left_margin, 0, read_right_margin, 0);
			topView.setLayoutParams(topParams);
			topView1.setLayoutParams(topParams);

			LinearLayout.LayoutParams readPageViewParams = (LinearLayout.LayoutParams) readPageView
					.getPageView().getLayoutParams();
			readPageViewParams.rightMargin = read_right_margin;
			readPageView.getPageView().setLayoutParams(readPageViewParams);
			readPageView1.getPageView().setLayoutParams(readPageViewParams);
		} else {
			width = screenWidth - read_left_margin
					- read_right_margin_open_danmaku
					- read_paragraph_comment_width;

			if (countContainer != null) {
				countContainer.setVisibility(View.VISIBLE);
			}
			if (countContainer1 != null) {
				countContainer1.setVisibility(View.VISIBLE);
			}

			LinearLayout.LayoutParams readPageViewParams = (LinearLayout.LayoutParams) readPageView
					.getPageView().getLayoutParams();
			readPageViewParams.setMargins(read_left_margin,
					read_view_top_margin, read_right_margin_open_danmaku,
					read_view_bottom_margin);
			readPageView.getPageView().setLayoutParams(readPageViewParams);
			readPageView1.getPageView().setLayoutParams(readPageViewParams);

			LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView
					.getLayoutParams();
			topParams.setMargins(read_left_margin, 0,
					read_right_margin_open_danmaku, 0);
			topView.setLayoutParams(topParams);
			topView1.setLayoutParams(topParams);
		}
		if (!isDanmakuOpened) {// 没有打开弹幕界面
			// Without the panel the text height is the screen minus the top info bar, twice the
			// top margin, the bottom margin and any notch height. With the panel open only
			// readViewRatio of the screen is used.
			height = screenHeight
					- activity.getResources().getDimensionPixelSize(
							R.dimen.read_top_info_height)
					- activity.getResources().getDimensionPixelSize(
							R.dimen.read_view_top_margin) * 2
					- activity.getResources().getDimensionPixelSize(
							R.dimen.read_view_bottom_margin) - getNotchHeight(getContext());
		} else {
			height = (int) (screenHeight * readViewRatio);
		}

		// Outside full screen the status bar height is also removed; the default true matches
		// initFullScreen.
		if (!ConfigService.getBooleanValue("config_read_fullscreen", true)) {
			height = height - ReaderApplication.getInstance().getStatusBarHeight();
		}

		// offx and offy are static, so every reader sees the latest values. offy uses the same top
		// sums that the height calculation subtracts.
		Constants.offx = activity.getResources().getDimensionPixelSize(
				R.dimen.read_left_margin);
		Constants.offy = activity.getResources().getDimensionPixelSize(
				R.dimen.read_top_info_height)
				+ activity.getResources().getDimensionPixelSize(
						R.dimen.read_view_top_margin) * 2;
	}

	/**
	 * Written by setSize; zero until it first runs.
	 */
	protected int width;

	protected int height;

	/**
	 * 获取刘海高度（华为、OPPO、VIVO），没有刘海时返回0
	 * @param context
	 * @return
	 */
	public static int getNotchHeight(Context context) {
		int notchHeight = 0;
		if (context != null) {
			//通过加载使用了Notch特性的Class，来判断是否刘海屏
			try {
				ClassLoader cl = context.getClassLoader();
				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				if (HwNotchSizeUtil != null) {
					LogUtil.logd(TAG, "华为带刘海");
					//通过加载到的Notch Class来获取刘海的高度
					Method get = HwNotchSizeUtil.getMethod("getNotchSize");
					if (get != null) {
						int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
						notchHeight = ret[1]; // 取高度

					}
				}
			} catch (Exception e) {

			}

			//通过是否支持Notch FEATURE来判断刘海高度
			if (notchHeight <= 0) {
				if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) { //Oppo刘海支持
					LogUtil.logd(TAG, "OPPO带刘海");
					notchHeight = 80;
				}
			}

			//通过FtFeature判断VIVO刘海
			if (notchHeight <= 0) {
				try {
					ClassLoader cl = context.getClassLoader();
					Class ftFeature = cl.loadClass("android.util.FtFeature");
					if (ftFeature != null) {
						Method fts = ftFeature.getMethod("isFtFeatureSupport",Integer.class);
						if (fts != null) {
							boolean is = (Boolean) fts.invoke(32);
							if (is) {
								LogUtil.logd(TAG, "VIVO带刘海");
								notchHeight = ReaderApplication.getInstance().getStatusBarHeight();
							}

						}
					}
				} catch (Exception e) {

				}
			}


			System.out.println("--->刘海高度=" + notchHeight);
		}


		return notchHeight;
	}

	protected int getScreenHeight() {
		// While attached, the live display height is read and saved so a detached call can return
		// the last saved value. Unlike the width, it is read again on every call.
		if (isAdded()) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = getActivity().getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;

			ConfigService.saveValue("config_screen_height", screenHeight);
		} else {
			screenHeight = ConfigService.getIntValue("config_screen_height");
		}

		return screenHeight;
	}

	protected int getScreenWidth() {
		// A width of 100 or more counts as already known and skips the display lookup.
		if (screenWidth >= 100) {
			return screenWidth;
		}

		if (isAdded()) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = getActivity().getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			ConfigService.saveValue("config_screen_width", screenWidth);
		} else {
			screenWidth = ConfigService.getIntValue("config_screen_width");
		}

		return screenWidth;
	}

	protected int getCurrentPosition() {
		// Maps the ReadView's current page index to a position through ReadService over pageList,
		// and gives 0 if either is null.
		int position = 0;
		if (readView != null && pageList != null) {
			position = ReadService.getPositionByIndex(pageList,
					readView.getCurrentIndex());
		}
		return position;
	}

	protected void saveCurrentPosition() {
		int position = getCurrentPosition();
		// The position goes into the host activity's intent under "position", not into
		// ConfigService.
		getActivity().getIntent().putExtra("position", position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The default 100 is stored and used when the key reads -1; it is
		// applied only when not following system brightness.
		int light = ConfigService.getIntValue("config_read_brightness");
		if (light == -1) {
			light = DEF_LIGHT;
			ConfigService.saveValue("config_read_brightness", light);
		}
		// Window brightness is set only when not following the system, and changeLight saves the
		// value again.
		if (!isSystemLight())
			changeLight(light);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void showLoadingViewDrawer() {
		if (loadingView_drawer != null) {
			loadingView_drawer.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoadingViewDrawer() {
		if (loadingView_drawer != null) {
			loadingView_drawer.setVisibility(View.GONE);
		}
	}

	protected void showChapterListErrorView() {
		if (chapterListErrorView != null) {
			chapterListErrorView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideChapterListErrorView() {
		if (chapterListErrorView != null) {
			chapterListErrorView.setVisibility(View.GONE);
		}
	}

	protected void setHorizScreen(boolean isHoriz) {
		if (isHoriz) {
			// Requesting an orientation changes the activity's window, then the ReadView gets the
			// same flag.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		readView.setHorizScreen(isHoriz);
	}

	protected void setFullScreen(boolean full) {
		// Both branches flip FLAG_FULLSCREEN with bit operations on the window attributes and then
		// clear FLAG_LAYOUT_NO_LIMITS; only the ReadView padding call and the flag direction
		// differ.
		if (full) {
			readView.showActionbarTopPadding();
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			readView.hideActionbarTopPadding();
			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	protected void hideBottomMenu() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// From API 19 the immersive flags hide the status and navigation bars until the user
		// swipes; older versions get the raw value 8 instead.
		if (sdk >= 19) {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(uiOptions);
		} else {
			getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(8);
		}
	}

	protected void showBottomMenu() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= 19) {
			// The layout flags stay set while the bars are shown, so content keeps the same layout
			// bounds as when the bars are hidden.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(uiOptions);
		} else {
			getActivity().getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	protected void enterBottomMenuLowProfile() {
		// Replaces every other visibility flag with LOW_PROFILE alone, which dims the bars.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	protected void exitBottomMenuLowProfile() {
		// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears all visibility flags, including any set by
		// hideBottomMenu.
		getActivity().getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

}
