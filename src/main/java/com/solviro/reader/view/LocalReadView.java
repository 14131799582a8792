/*
 * Holds the reader's popup menus (top action bar, font settings, more, footer, auto-read, TTS and
 * send-danmaku) and decides how touches on the reading page are handled. onFinishInflate builds
 * each popup from a layout and sets the fragment from the hosting LocalReadActivity as its
 * listener, so menu actions go back to that fragment. onTouchEvent treats a lift close to the
 * press point as a tap. A tap on the chapter-end or ad region of the current page is consumed;
 * otherwise open menus are closed, TTS mode gets a single-tap callback, or the event goes to the
 * superclass for paging. The other public methods pass theme, font, TTS and footer settings to the
 * views inside those popups and toggle the window's fullscreen flags.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.EnumTTSVoice;
import com.solviro.reader.activity.read.FontPopupWindow;
import com.solviro.reader.activity.read.LocalReadActivity;
import com.solviro.reader.activity.read.LocalReadFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.page.Page;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadFooterView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.reader.widget.ReadSendDanmakuView;
import com.solviro.reader.widget.ReadTopView;
import com.solviro.reader.widget.read.ReadMoreView;
import com.solviro.widget.pager.ReadViewPager;

import java.util.List;

/**
 *  本地阅读界面，有top、footer、autoRead、TTSView等操作界面
 */
public class LocalReadView extends com.solviro.widget.pager.ReadView {
	//top menu
	private PopupWindow popActionBar;
	/**
	 * Content of popActionBar; its listener is the fragment, and its top strip is sized to the
	 * status bar height.
	 */
	private ReadTopView popActionBarView;
	private com.solviro.reader.activity.read.FontPopupWindow popFontWindow;
	private ReadFontView fontView;
	private ReadMoreView readMoreView;
	private PopupWindow popMoreWindow;
	/**
	 * Top strip of the action bar whose height showActionbarTopPadding and hideActionbarTopPadding
	 * switch between the status bar height and 0.
	 */
	private LinearLayout layoutTop;
	private PopupWindow popFooter;
	private ReadFooterView popFooterView;
	private PopupWindow popSendDanmakuWindow;
	private ReadSendDanmakuView popSendDanmakuView;
	private PopupWindow popAutoReadWindow;
	private AutoReadView autoReadView;
	private PopupWindow popTTSWindow;
	private TTSView ttsView;
	/**
	 * Footer children kept so that setReadTheme can recolour them with the menu background colour.
	 */
	private View popFooterBar;
	private View popFooterChapter;
	/**
	 * Theme last applied by setReadTheme, stored after isNight has forced the night theme.
	 */
	private ReadFontView.EnumReadTheme theme;
	private LocalReadFragment readFragment;
	private ReadViewPager viewPager;
	/**
	 * Assigned from pager children 1 and 0 when auto-read mode is opened.
	 */
	private View frontView;
	private View backView;
	private boolean isAutoRead;
	/**
	 * Height of the pager's first child, read after it has been laid out; setFrontViewHeight uses
	 * it as the upper bound.
	 */
	private int originHeight;
	private int diffY;
	private boolean isHandDown;

	public LocalReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LocalReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalReadView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skipped in the layout editor preview, where the context is not a LocalReadActivity and
		// the cast below would throw.
		if (!isInEditMode()) {
			LocalReadActivity readActivity = (LocalReadActivity) getContext();
			readFragment = readActivity.getReadFragment();
			viewPager = (ReadViewPager) findViewById(R.id.view_pager);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated with a null parent, so each PopupWindow sets the size: full width and
			// content height.
			popActionBarView = (ReadTopView) inflater.inflate(R.layout.read_pop_action_bar, null);
			popActionBarView.setListener(readFragment);
			layoutTop = (LinearLayout) popActionBarView.findViewById(R.id.read_pop_actionbar_top);
			layoutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ReaderApplication.getInstance().getStatusBarHeight()));
			layoutTop.setBackgroundColor(Color.BLACK);
			popActionBar = new PopupWindow(popActionBarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popActionBar.setAnimationStyle(R.style.anim_top_popwindow);
			
			fontView = (ReadFontView) inflater.inflate(R.layout.read_pop_font_view, null);
			fontView.setListener(readFragment);
	        popFontWindow = new com.solviro.reader.activity.read.FontPopupWindow(fontView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popFontWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
			// Closing the font window resets the font view's read position to 0, so
			// getReadPosition returns 0 until something sets it again.
			popFontWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					fontView.setReadPosition(0);
				}
			});
			readMoreView = (ReadMoreView) inflater.inflate(R.layout.read_pop_more_view, null);
			readMoreView.setListener(readFragment);
			popMoreWindow = new PopupWindow(readMoreView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popMoreWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
			
			popFooterView = (ReadFooterView) inflater.inflate(R.layout.read_pop_footer_view, null);
			popFooterView.setListener(readFragment);
			popFooterBar = popFooterView.findViewById(R.id.read_footer_bar);
			popFooterChapter = popFooterView.findViewById(R.id.layout_up_down);
			popFooter = new PopupWindow(popFooterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popFooter.setAnimationStyle(R.style.anim_bottom_popwindow);
			// If the vote view was left selected, its selected state is switched back on dismiss,
			// so the footer reopens with it unselected.
			popFooter.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if(popFooterView.READ_VOTE_VIEW_SELETED){
						popFooterView.switchVoteViewSelectedStatus();
					}
					
				}
			});
			
			autoReadView = (AutoReadView) inflater.inflate(R.layout.read_pop_auto_read_view, null);
			autoReadView.setIAutoReadViewListener(readFragment);
			popAutoReadWindow = new PopupWindow(autoReadView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popAutoReadWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
			
			ttsView = (TTSView) inflater.inflate(R.layout.read_pop_tts_view, null);
			ttsView.setITTSViewListener(readFragment);
			popTTSWindow  = new PopupWindow(ttsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popTTSWindow.setAnimationStyle(R.style.anim_bottom_popwindow);

			popSendDanmakuView = (ReadSendDanmakuView)inflater.inflate(R.layout.read_pop_send_danmaku_view,null);
			popSendDanmakuView.setListener(readFragment);
			popSendDanmakuWindow = new PopupWindow(popSendDanmakuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popSendDanmakuWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
			
			// Posted so the height is read after the child's first layout pass; reading it
			// directly here would give 0.
			viewPager.getChildView_0().post(new Runnable() {
				@Override
				public void run() {
					originHeight = viewPager.getChildView_0().getHeight();
				}
			});
		}
	}
	
	/**
	 * Press and lift coordinates used to tell a tap from a drag.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;
	/**
	 * Tap tolerance in pixels on each axis, checked with strict comparisons: a press at (100, 200)
	 * and a lift at (104, 203) is a tap, but a lift at (105, 200) is not.
	 */
	private float off = 5;
	/**
	 * Vertical drag distance, updated only while TTS mode is open.
	 */
	private float dif = 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		boolean handled = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			upX = ev.getX();
			upY = ev.getY();
			// Only a lift within the tolerance box of the press point counts as a tap; drags skip
			// the page-region checks.
			if (upX > downX-off && upX < downX+off && upY > downY-off &&  upY < downY+off) {
				Page page = readFragment.getCurrentPage();
				if (page != null) {
					boolean retn = false;
					// A tap on the chapter-end view or the ad region returns at once, so it
					// neither toggles the menus nor turns the page; only the chapter-end tap
					// closes open menus first.
					if (page.checkBitmapClick(x, y, R.id.pager_chapter_end_view)) {
						if (isShowing()){
							dismiss();
						}
						retn = true;
					} else if (page.checkBitmapClick(x, y, R.id.layout_read_ad)) {
						retn = true;
					}
					if (retn) {
						return true;
					}
				}
			}
			break;
		default:
			break;
		}
		
		// While any menu window is open, every event is consumed (handled stays true) and only the lift
		// closes the menus and notifies the fragment. The page underneath therefore never turns
		// during that gesture.
		if (isShowing()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				dismiss();
				readFragment.onPopDismiss();
			}
		}
		else {
			// 朗读模式，点中间弹菜单，滑动不改变滚动条
			if (readFragment.isTTSOpened()) {
				// Every event is consumed here, and any lift calls middleSingleTap, wherever it
				// lands and even after a drag.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					dif = downY - ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					readFragment.middleSingleTap();
					break;
				default:
					break;
				}
			}
			else if (isPagingAvailable()) {
				// Paging gestures are left to the superclass, and its result decides whether later
				// events of the gesture arrive.
				handled = super.onTouchEvent(ev);
			}
			else {
				// Returning false on the press tells Android this view does not want the rest of
				// the gesture.
				handled = false;
			}
		}
		return handled;
	}

	private void switchView() {
		viewPager.bringChildToFront(viewPager.getChildAt(0));
		frontView = viewPager.getChildView_1();
		backView = viewPager.getChildView_0();
	}
	
	/**
	 * 进入自动阅读模式
	 */
	public void openAutoReadMode() {
		isAutoRead = true;
		viewPager.getCurrentIndex();
		viewPager.switchCurrViewToBottom();
		frontView = viewPager.getChildView_1();
		backView = viewPager.getChildView_0();
		// Posted so child 0 gets this view's full width and height on a later message, when
		// getWidth and getHeight hold their laid-out values.
		post(new Runnable() {
			@Override
			public void run() {
				viewPager.getChildView_0().layout(0, 0, getWidth(), getHeight());
			}
		});
		frontView.setBackgroundColor(Color.parseColor("#8800ff00"));
		// The front view is given a fixed height of 500 pixels here; setFrontViewHeight is the
		// clamped way to change it.
		frontView.getLayoutParams().height = 500;
		frontView.requestLayout();
		viewPager.getChildView_0().setBackgroundColor(Color.parseColor("#880000ff"));
	}
	
	/**
	 * 释放自动阅读模式
	 */
	public void closeAutoReadMode() {
		isAutoRead = false;
	}
	
	/**
	 * Clamps the requested height to the range 0 to originHeight: with originHeight 1800, -20
	 * becomes 0 and 2000 becomes 1800.
	 */
	private void setFrontViewHeight(int height) {
		if (height < 0) height = 0;
		if (height >= originHeight) height = originHeight;
		frontView.getLayoutParams().height = height;
		frontView.requestLayout();
	}

	private boolean isPagingAvailable() {
		// False until onFinishInflate has set the fragment, and also whenever the fragment
		// disallows paging.
		return readFragment != null && readFragment.isPagingAvailable();
	}
	
	public PopupWindow getPopActionBar() {
		return popActionBar;
	}
	
	public FontPopupWindow getPopFontWindow() {
		return popFontWindow;
	}
	
	public ReadViewPager getReadViewPager() {
		return viewPager;
	}
	
	public void showLogoText(boolean current) {
		ReadPageView view = getReadPageView(current);
		view.showLogoText();
	}
	
	/**
	 * current true gives the pager's current view, false its unused view; both are cast to
	 * ReadPageView, so every pager child must be one.
	 */
	private ReadPageView getReadPageView(boolean current) {
		ReadPageView view = null;
		if (current)
			view = (ReadPageView) viewPager.getCurrentView();
		else 
			view = (ReadPageView) viewPager.getUnUseView();
		return view;
	}
	
	public void hideLogoText(boolean current) {
		ReadPageView view = getReadPageView(current);
		view.hideLogoText();
	}
	
	public void hideLogoTextAll() {
		// Loops over every pager child, not just the current and unused views.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			ReadPageView view = (ReadPageView) viewPager.getChildAt(i);
			view.hideLogoText();
		}
	}
	
	public void hideErrorView(boolean current) {
		ReadPageView view = getReadPageView(current);
		view.hideErrorView();
	}
	
	public void hideErrorViewAll() {
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			ReadPageView view = (ReadPageView) viewPager.getChildAt(i);
			view.hideErrorView();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldw and oldh are 0 on the first layout, so the fragment is told only about later size
		// changes.
		if (oldw > 0 && oldh > 0) {
			readFragment.onSizeChange();
		}
	}
	
	public void showFullScreen(boolean show){
		Window window = readFragment.getActivity().getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();       
		if (show) {
			// FLAG_FULLSCREEN hides the status bar. The modified attributes take effect only when
			// passed back through setAttributes.
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;   //隐藏      
			window.setAttributes(winParams);
        } else {
    		winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; 
        	window.setAttributes(winParams);
        }
	}
	
	public void showFullScreenAndShowStatusBar(boolean show){
		Window window = readFragment.getActivity().getWindow();
	      WindowManager.LayoutParams winParams = window.getAttributes();       
	      if (show) {
	    	  // FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible even while FLAG_FULLSCREEN
	    	  // is set; dismiss clears it when it closes the action bar.
	    	  winParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN; 
	          window.setAttributes(winParams);
	      } else {
	    	  winParams.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN; 
	          window.setAttributes(winParams);
	      }
	}
	
	public void makeText(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	public void makeText(int text_id) {
		Toast.makeText(getContext(), text_id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 切换阅读模式
	 * @param newMode 模式，1 为日间
	 */
	public void changeReadMode(int newMode) {
		// Any mode other than 1 counts as night. Day colours come from the theme stored under
		// config_read_theme; night uses fixed colour resources.
		boolean isDay = (newMode == 1);
		ReadFontView.EnumReadTheme theme = ReadFontView.EnumReadTheme
				.getEnum(ConfigService.getIntValue("config_read_theme"));
		int load_bg_resource = isDay ? theme.getNewImgBg() : R.color.read_font_night_bg_color;
		int font_color_resource = isDay ? theme.getFontColor() : R.color.read_font_night_color;	
		
		viewPager.setBackgroundResource(load_bg_resource);
		for (int i = 0; i < getReadViewPager().getChildCount(); i++) {
			View view = getReadViewPager().getChildAt(i);
			view.setBackgroundResource(load_bg_resource);
			// Each pager child must contain TextViews tagged number_tag and name_tag for the text
			// colour to be applied.
			TextView number_tv = (TextView) view.findViewWithTag("number_tag");
			TextView name_tv = (TextView) view.findViewWithTag("name_tag");
			number_tv.setTextColor(getResources().getColor(font_color_resource));
			name_tv.setTextColor(getResources().getColor(font_color_resource));
		}
	}
	
	public void dismiss() {
		// Only windows that are showing are dismissed. Exceptions are printed and not rethrown, so
		// callers such as onTouchEvent carry on.
		try {
			if (getPopActionBar().isShowing()) {
				getPopActionBar().dismiss();
				showFullScreenAndShowStatusBar(false);
			}
			if (getPopFontWindow().isShowing()) {
				getPopFontWindow().dismiss();
			}
			if (getPopFooter().isShowing()) {
				getPopFooter().dismiss();
			}
			if (getPopMoreWindow().isShowing()) {
				getPopMoreWindow().dismiss();
			}
			if (getPopAutoReadWindow().isShowing()) {
				getPopAutoReadWindow().dismiss();
			}
			if (getPopTTSWindow().isShowing()) {
				getPopTTSWindow().dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isShowing() {
		// True if any of the six menu windows is open. The send-danmaku window is not checked, so
		// it does not stop onTouchEvent from paging.
		return getPopActionBar().isShowing() || getPopFontWindow().isShowing() ||
			getPopFooter().isShowing() || getPopMoreWindow().isShowing() 
				|| getPopAutoReadWindow().isShowing() || getPopTTSWindow().isShowing();
	}
	
	public ReadFontView getFontView(){
		// Returns the view shown inside the font popup.
		return fontView;
	}

	public ReadTopView getPopActionBarView() {
		return popActionBarView;
	}

	public PopupWindow getPopFooter() {
		return popFooter;
	}
	
	public ReadFooterView getPopFooterView(){
		return popFooterView;
	}

	public PopupWindow getPopMoreWindow() {
		return popMoreWindow;
	}
	
	public ReadMoreView getReadMoreView(){
		return readMoreView;
	}

	public int getCurrentIndex() {
		// Returns 0 before the pager has been found, for example in the layout editor preview.
		return null == viewPager ? 0 : viewPager.getCurrentIndex();
	}
	
	public ReadViewPager getViewPager() {
		return viewPager;
	}
	
	public PopupWindow getPopSendDanmakuWindow() {
		return popSendDanmakuWindow;
	}
	
	public ReadSendDanmakuView getPopSendDanmakuView() {
		return popSendDanmakuView;
	}
	
	public PopupWindow getPopTTSWindow() {
		return popTTSWindow;
	}
	
	public TTSView getTtsView() {
		return ttsView;
	}
	/**
	 * 设置阅读主题
	 * @param theme
	 */
	public void setReadTheme(ReadFontView.EnumReadTheme theme){
		setReadTheme(theme, false);
	}
	/**
	 * 设置阅读主题
	 * @param theme
	 * @param isNight 为 true 时使用夜间主题
	 */
	public void setReadTheme(ReadFontView.EnumReadTheme theme, boolean isNight){
		// isNight forces the night theme whatever theme was passed. The forced theme is what gets
		// stored and marked selected.
		if (isNight) theme = ReadFontView.EnumReadTheme.THEME_NIGHT;
		this.theme = theme;
		fontView.setThemeSelected(theme);
        // Menu background and tint colours come from the theme's resource ids; the background goes
        // on every menu container and the tint on icons and selected text.
        int menu_bg_color = ContextCompat.getColor(getContext(), theme.getMenuBgColor());
        int menu_tint_color = ContextCompat.getColor(getContext(), theme.getMenuTintColor());
        ContextCompat.getColor(getContext(), theme.getFontColor());
		
        popActionBarView.setBackgroundColor(menu_bg_color);
        fontView.setBackgroundColor(menu_bg_color);
        popFooterBar.setBackgroundColor(menu_bg_color);
        popFooterChapter.setBackgroundColor(menu_bg_color);
        // The vote view takes the background colour as its tint and the tint colour for its text.
        popFooterView.setVoteBgTintColor(menu_bg_color);
        popFooterView.setVoteTextColor(menu_tint_color);
        readMoreView.setBackgroundColor(menu_bg_color);
        popFooterView.setTintColor(menu_tint_color);
        popActionBarView.setTintColor(menu_tint_color);
        ttsView.setBackgroundColor(menu_bg_color);
        ttsView.setTTSSelectedColor(menu_tint_color);
        
	}
	
	public void showActionbarTopPadding() {
		// Null-guarded because layoutTop is set only in onFinishInflate outside edit mode.
		if (layoutTop != null) layoutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ReaderApplication.getInstance().getStatusBarHeight()));
	}
	
	public void hideActionbarTopPadding() {
		if (layoutTop != null) layoutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}
	
	public PopupWindow getPopAutoReadWindow() {
		return popAutoReadWindow;
	}
	
	public AutoReadView getAutoReadView() {
		return autoReadView;
	}
	
	public void setSystem(boolean isSystem) {
		fontView.setSystem(isSystem);
	}
	
	public void setBrightness(int brightness) {
		fontView.setBrightness(brightness);
	}
	
	public void setReadVerticalSpacing(ReadFontView.EnumReadVerticalSpacing verticalSpacing){
		fontView.setSpacingSelected(verticalSpacing);
	}
	
	public void setScreenTimeOut(ReadFontView.EnumReadScreenTimeOut screenTimeOut){
		fontView.setScreenTimeOutSelected(screenTimeOut);
	}
	
	public void setEffect(ReadFontView.EnumReadEffect effect){
		fontView.setEffectSelected(effect);
	}
	
	public void setFontSize(int font_size){
		fontView.setFontSize(font_size);
	}
	
	public void setVolumeTurnPage(boolean turnPage){
		fontView.setVolumeTurnPage(turnPage);
	}
	
	public void setFullScreen(boolean fullscreen){
		fontView.setFullScreen(fullscreen);
	}
	
	public void setHorizScreen(boolean horizScreen){
		fontView.setHorizScreen(horizScreen);
	}
	
	public void setTTSSpeed(int speed){
		ttsView.setTTSSpeed(speed);
	}
	
	public void initOfflineTTSVoice(List<EnumTTSVoice> list){
		ttsView.initOfflineTTSVoice(list);
	}
	
	public void initOnlineTTSVoice(List<EnumTTSVoice> list){
		ttsView.initOnlineTTSVoice(list);
	}
	
	public void setTTSVoice(EnumTTSVoice ttsVoice){
		ttsView.setTTSVoice(ttsVoice);
	}
	
	public void setTTSSelectedColor(int color){
		ttsView.setTTSSelectedColor(color);
	}
	
	public void setTTSUnSelectedColor(int color){
		ttsView.setTTSUnSelectedColor(color);
	}
	
	public void setChapterName(String name){
		popFooterView.setChapterName(name);
	}
	
	public void setPreChapterEnabled(boolean isEnabled){
		popFooterView.setPreChapterEnabled(isEnabled);
	}
	
	public void setNextChapterEnabled(boolean isEnabled){
		popFooterView.setNextChapterEnabled(isEnabled);
	}
	
	public void setTTSEnabled(boolean isEnabled){
		popActionBarView.setTTSEnabled(isEnabled);
	}
	
	public void setReadPosition(int position){
		// This position is also reset to 0 whenever the font popup is dismissed.
		fontView.setReadPosition(position);
	}
	
	public int getReadPosition(){
		return fontView.getReadPosition();
	}
	
	//设置顶部topview visible状态
	public void setTTSViewVisibility(int visibility) {
		// The guard lets these visibility setters be called before the popups exist without
		// throwing.
		if (null != popActionBarView) popActionBarView.setTTSViewVisibility(visibility);
	}
	public void setMoreViewVisibility(int visibility) {
		if (null != popActionBarView) popActionBarView.setMoreViewVisibility(visibility);
	}
	public void setReviewViewVisibility(int visibility) {
		if (null != popActionBarView) popActionBarView.setReviewViewVisibility(visibility);
	}
	
	
	
	//设置底部底部Footer View
	public void setDonateViewVisibility(int visibility) {
		// Footer visibility setters are guarded the same way and pass straight through to the
		// footer view.
		if (null != popFooterView) popFooterView.setDonateViewVisibility(visibility);
	}
	public void setVoteViewVisibility(int visibility) {
		if (null != popFooterView) popFooterView.setVoteViewVisibility(visibility);
	}
	public void setChapterViewVisibility(int visibility) {
		if (null != popFooterView) popFooterView.setChapterViewVisibility(visibility);
	}
	
	public void setChapterListViewVisibility(int visibility) {
		if (null != popFooterView) popFooterView.setChapterListViewVisibility(visibility);
	}
	
	
}
