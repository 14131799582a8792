/*
 * Sets up a local-book reading screen from saved settings and keeps the page geometry used to lay
 * text out. onAttach reads the font size limits and the chapter and book passed in the intent;
 * onCreateView finds the LocalReadView, works out the book name, then applies brightness, font
 * size, theme, spacing, screen timeout, page effect, volume paging, full screen, orientation and
 * read-aloud in a fixed order. Each init method fills in a default in ConfigService when a setting
 * is unset and hands the result to readView. setSize turns the screen size and margin dimensions
 * into the text area and the static page offsets in Constants.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.model.ModelManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.chapterlist.ListViewAdapterLocal;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ReadService;
import com.solviro.reader.page.Page;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.LocalReadView;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadPageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local-book twin of BaseReadFragmentSuper: the same reader settings (font, theme, spacing,
 * effect, screen, brightness, read-aloud) applied to a LocalReadView, with a plain chapter list in
 * the drawer. Local books carry no barrage.
 */
public class LocalBaseReadFragmentSuper extends BaseFragment {

	/**
	 * Values stored under config_read_model; any stored value other than DAY_MODEL_DAY is treated
	 * as night.
	 */
	protected static final int DAY_MODEL_DAY = 1;

	protected static final int DAY_MODEL_NIGHT = 2;

	/**
	 * Refreshed on every getScreenHeight call while attached, otherwise the last saved value.
	 */
	protected int screenHeight = 0;

	/**
	 * Cached once it reaches 100, so getScreenWidth queries the display only until then.
	 */
	protected int screenWidth = 0;

	protected BaseFragmentActivity activity;
	protected int fontSize;
	protected int maxFontSize;
	protected int minFontSize;
	protected int defaultFontSize;
	protected ReadFontView.EnumReadTheme theme;
	protected ReadFontView.EnumReadVerticalSpacing vSpacing;
	protected ReadFontView.EnumReadEffect effect;

	protected int fontColor;

	protected Book currentBook;// 当前书籍

	protected LocalReadView readView;

	protected int bookId;

	protected String bookName;

	protected int currChapterId; // 当前章节ID

	/**
	 * Synchronized so the list may be filled and read from different threads without corrupting
	 * it.
	 */
	protected List<Page> pageList = Collections.synchronizedList(new ArrayList<Page>());

	protected boolean loading;

	protected ListViewAdapterLocal chapterAdapter;
	protected ListView chapterListView;
	protected ChapterDrawerLayout drawerLayout;
	protected View drawerContainer;
	protected View chapterListErrorView;

	protected ImageView imageView_closeDanmaku;
	protected View layout_sendDanmaku;

	protected boolean isAutoRead = false;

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
	 * width and height are the text area in pixels, filled in by setSize.
	 */
	protected int width;

	protected int height;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseFragmentActivity) activity;
		setHasOptionsMenu(true);
		maxFontSize = getActivity().getResources().getDimensionPixelSize(R.dimen.read_max_font_size);
		minFontSize = getActivity().getResources().getDimensionPixelSize(R.dimen.read_min_font_size);
		// The default font size is the midpoint of the range, for example (14 + 30) / 2 = 22.
		defaultFontSize = (minFontSize + maxFontSize) / 2;
		// The chapter to open comes from the intent, 0 when none is given.
		currChapterId = activity.getIntent().getIntExtra("chapterId", 0);
		currentBook = (Book) getActivity().getIntent().getSerializableExtra("book");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_read_local, container, false);
		readView = (LocalReadView) view.findViewById(R.id.read_view);
		readView.getPopFooterView().setVoteViewVisibility(View.GONE);
		readView.getPopFooterView().setDonateViewVisibility(View.GONE);

		bookId = activity.getIntent().getIntExtra("bookId", 0);
		bookName = activity.getIntent().getStringExtra("bookName");
		// The name is looked up in order: intent extra, then the stored book for bookId, then the
		// book passed in the intent.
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
		imageView_closeDanmaku = (ImageView) view.findViewById(R.id.imageView_danmaku_close);
		layout_sendDanmaku = view.findViewById(R.id.layout_send_danmaku);

		// initThem tints imageView_closeDanmaku, and initTTS reads the theme initThem sets.
		readView.setSystem(isSystemLight());
		// Brightness defaults to 100 when nothing is stored.
		readView.setBrightness(ConfigService.getIntValue("config_read_brightness", 100));
		initFontSize();
		initThem();
		initSpacing();
		initScreenTimeOut();
		initEffect();
		readView.setVolumeTurnPage(ConfigService.getBooleanValue("config_read_volume_turn_page", true));
		boolean fullScreen = ConfigService.getBooleanValue("config_read_fullscreen", true);
		readView.setFullScreen(fullScreen);
		// The saved full-screen flag is given both to the view, for its own padding, and to the
		// window.
		setFullScreen(fullScreen);
		setHorizScreen(ConfigService.getBooleanValue("config_read_horizscreen", false));
		initTTS();
		enterBottomMenuLowProfile();
		return view;
	}

	private void initTTS() {
		// Speech speed defaults to 5 and the voice to VOICE_0 when nothing is stored.
		readView.setTTSSpeed(ConfigService.getIntValue("config_tts_speed", 5));
		readView.initOnlineTTSVoice(EnumTTSVoice.getOnlineVoice());
		int voiceId = ConfigService.getIntValue("config_tts_voice", EnumTTSVoice.VOICE_0.getId());
		readView.setTTSVoice(EnumTTSVoice.getEnum(voiceId));
		// Runs after initThem, so in night mode the highlight uses THEME_NIGHT's tint.
		readView.setTTSSelectedColor(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
		readView.setTTSUnSelectedColor(Color.parseColor("#666666"));
	}

	private void initEffect() {
		// -1 as the default marks an unset value: 0 is saved first, so the plain read below finds
		// it.
		if (ConfigService.getIntValue("config_read_EFFECT", -1) < 0) {
			ConfigService.saveValue("config_read_EFFECT", 0);
		}
		effect = ReadFontView.EnumReadEffect.getEnum(ConfigService.getIntValue("config_read_EFFECT"));
		readView.setEffect(effect);
	}

	private void initScreenTimeOut() {
		// Same pattern as the effect: an unset timeout is saved as 0 before being read.
		if (ConfigService.getIntValue("config_read_TIMEOUT", -1) < 0) {
			ConfigService.saveValue("config_read_TIMEOUT", 0);
		}
		ReadFontView.EnumReadScreenTimeOut timeOut = ReadFontView.EnumReadScreenTimeOut
				.getEnum(ConfigService.getIntValue("config_read_TIMEOUT"));
		readView.setScreenTimeOut(timeOut);
		// Only TIMEOUT3 keeps the screen on; isAdded guards getActivity, which returns null when
		// the fragment is detached.
		if (timeOut == ReadFontView.EnumReadScreenTimeOut.TIMEOUT3 && isAdded()) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void initFontSize() {
		fontSize = ConfigService.getIntValue("config_read_font_size");
		// A stored 0 is taken as unset and replaced, and saved, with the midpoint default.
		if (fontSize == 0) {
			fontSize = defaultFontSize;
			ConfigService.saveValue("config_read_font_size", fontSize);
		}
		readView.setFontSize(fontSize);
	}

	private void initThem() {
		int readMode = ConfigService.getIntValue("config_read_model");
		// 0 means no mode has been saved yet: day mode with THEME1 is stored.
		if (readMode == 0) {
			readMode = DAY_MODEL_DAY;
			ConfigService.saveValue("config_read_model", DAY_MODEL_DAY);
			ConfigService.saveValue("config_read_theme", ReadFontView.EnumReadTheme.THEME1.getId());
		}
		if (readMode != DAY_MODEL_DAY) {
			readMode = DAY_MODEL_NIGHT;
		}
		// The stored theme is the day theme even in night mode, so switching back to day restores
		// it.
		theme = ReadFontView.EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));
		if (readMode == DAY_MODEL_DAY) {
			// In day mode the theme that getEnum returned is written back, so the stored id
			// matches what is shown.
			ConfigService.saveValue("config_read_theme", theme.getId());
			fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
		} else {
			fontColor = ContextCompat.getColor(getContext(), R.color.read_font_night_color);
		}
		// The close icon is tinted with the day theme's colour, before the theme is swapped for
		// THEME_NIGHT.
		imageView_closeDanmaku.setColorFilter(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
		if (readMode == DAY_MODEL_NIGHT) {
			theme = ReadFontView.EnumReadTheme.THEME_NIGHT;
		}
		readView.setReadTheme(theme);
		readView.changeReadMode(readMode);
	}

	private void initSpacing() {
		if (ConfigService.getIntValue("config_read_vertical_spacing", -1) < 0) {
			// An unset vertical spacing is saved as 2 before being read.
			ConfigService.saveValue("config_read_vertical_spacing", 2);
		}
		vSpacing = ReadFontView.EnumReadVerticalSpacing.getEnum(ConfigService.getIntValue("config_read_vertical_spacing"));
		readView.setReadVerticalSpacing(vSpacing);
	}

	protected void dismiss(PopupWindow popwindow) {
		// Safe to call with a null window or one that is already hidden.
		if (popwindow != null && popwindow.isShowing()) {
			popwindow.dismiss();
		}
	}

	protected boolean isSystemLight() {
		return ConfigService.getBooleanValue("config_read_follow_system_light", true);
	}

	/**
	 * 设置亮度（最低为5）并保存到本地
	 */
	protected void changeLight(int light) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// The window never gets darker than 5 of 255, while the saved value stays as given: 100
		// gives about 0.39, and 2 gives 5/255 but saves 2.
		lp.screenBrightness = (float) (light >= 5 ? light : 5) / 255f;
		getActivity().getWindow().setAttributes(lp);
		ConfigService.saveValue("config_read_brightness", light);
	}

	/**
	 * The text area size (width, height) and the page offsets in Constants, as
	 * BaseReadFragmentSuper.setSize computes them with the barrage closed.
	 */
	protected void setSize() {
		// Both pager children are updated, since either may hold the page on screen.
		View topView = readView.getReadViewPager().getChildView_0().findViewWithTag("read_top_info");
		View topView1 = readView.getReadViewPager().getChildView_1().findViewWithTag("read_top_info");
		int leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.read_left_margin);
		int rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.read_right_margin);
		int topMargin = activity.getResources().getDimensionPixelSize(R.dimen.read_view_top_margin);
		int topInfoHeight = activity.getResources().getDimensionPixelSize(R.dimen.read_top_info_height);

		View countContainer = ((ReadPageView) readView.getReadViewPager().getChildView_0()).getLayoutParagraphComment();
		View countContainer1 = ((ReadPageView) readView.getReadViewPager().getChildView_1()).getLayoutParagraphComment();
		getScreenHeight();
		getScreenWidth();
		// For example, a 1080 px screen with 48 px margins on each side leaves a text width of
		// 984.
		width = screenWidth - leftMargin - rightMargin;
		if (countContainer != null) {
			countContainer.setVisibility(View.GONE);
		}
		if (countContainer1 != null) {
			countContainer1.setVisibility(View.GONE);
		}
		// The same LayoutParams object is set on both top bars, so they share these margins.
		LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
		topParams.setMargins(leftMargin, 0, rightMargin, 0);
		topView.setLayoutParams(topParams);
		topView1.setLayoutParams(topParams);

		// The height subtracts the top bar, the top margin twice, the bottom margin and any notch;
		// outside full screen the status bar is taken off as well.
		height = screenHeight - topInfoHeight - topMargin * 2
				- activity.getResources().getDimensionPixelSize(R.dimen.read_view_bottom_margin)
				- BaseReadFragmentSuper.getNotchHeight(getContext());
		if (!ConfigService.getBooleanValue("config_read_fullscreen", true)) {
			height = height - ReaderApplication.getInstance().getStatusBarHeight();
		}
		// These static offsets place text on the page and must match the margins subtracted above.
		Constants.offx = leftMargin;
		Constants.offy = topInfoHeight + topMargin * 2;
	}

	protected int getScreenHeight() {
		// While attached the height is read from the display and saved; when detached the last
		// saved height is used.
		if (isAdded()) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
			ConfigService.saveValue("config_screen_height", screenHeight);
		} else {
			screenHeight = ConfigService.getIntValue("config_screen_height");
		}
		return screenHeight;
	}

	protected int getScreenWidth() {
		if (screenWidth >= 100) {
			return screenWidth;
		}
		if (isAdded()) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			ConfigService.saveValue("config_screen_width", screenWidth);
		} else {
			screenWidth = ConfigService.getIntValue("config_screen_width");
		}
		return screenWidth;
	}

	protected int getCurrentPosition() {
		int position = 0;
		if (readView != null && pageList != null) {
			// The pager index is mapped to a position in the page list; 0 when there is no view or
			// no pages.
			position = ReadService.getPositionByIndex(pageList, readView.getCurrentIndex());
		}
		return position;
	}

	@Override
	public void onResume() {
		super.onResume();
		int light = ConfigService.getIntValue("config_read_brightness");
		// -1 is taken as unset: brightness 100 is saved and used.
		if (light == -1) {
			light = 100;
			ConfigService.saveValue("config_read_brightness", 100);
		}
		// When following the system brightness, the window brightness is left untouched.
		if (!isSystemLight())
			changeLight(light);
	}

	protected void setHorizScreen(boolean isHoriz) {
		getActivity().setRequestedOrientation(isHoriz ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		readView.setHorizScreen(isHoriz);
	}

	protected void setFullScreen(boolean full) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Sets or clears only the FLAG_FULLSCREEN bit, leaving other window flags as they are.
		if (full) {
			readView.showActionbarTopPadding();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			readView.hideActionbarTopPadding();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getActivity().getWindow().setAttributes(lp);
		// FLAG_LAYOUT_NO_LIMITS is cleared in both cases.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	protected void enterBottomMenuLowProfile() {
		// Dims the system bars while reading; exitBottomMenuLowProfile restores them.
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	protected void exitBottomMenuLowProfile() {
		getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
