/*
 * Hosts the reader's paging view and the top and bottom popup menus laid over it. onFinishInflate
 * builds every popup once and wires each one's listener to the ReadFragment taken from the host
 * ReadActivity. Later calls only show, restyle or dismiss these shared instances. A touch goes
 * first to tap checks on the current page bitmap, then to closing menus, then to TTS handling, and
 * only otherwise to the superclass pager logic. Theme, font, TTS and chapter setters pass values
 * to the popup content views so their controls match the fragment's state.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.EnumTTSVoice;
import com.solviro.reader.activity.read.FontPopupWindow;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.read.ReadFragment;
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

import org.json.JSONObject;

/**
 * Most fields below are assigned in onFinishInflate; until it runs the popup getters return null
 * and isShowing throws.
 */
public class ReadView extends com.solviro.widget.pager.ReadView {

    private ReadTopView popActionBarView;
    private ReadFragment readFragment;
    private PopupWindow popActionBar;
    private ReadFontView readFontView;
    private FontPopupWindow popFontWindow;
    private ReadMoreView readMoreView;
    private PopupWindow popMoreWindow;
    private ReadFooterView popFooterView;
    private PopupWindow popFooter;
    private PopupWindow popAutoReadWindow;
    private AutoReadView autoReadView;
    /**
     * popFooterChapter and popFooterBar are sub-views of popFooterView, kept so setReadTheme can
     * color them separately.
     */
    private View popFooterChapter;
    private View popFooterBar;
    private ReadViewPager viewPager;
    /**
     * Set by openAutoReadMode and switchView from the pager's child slots; setFrontViewHeight
     * resizes frontView, so one of those must run first.
     */
    private View frontView;
    private View backView;
    private boolean isAutoRead;
    /**
     * Height of the pager's first child, read after its first layout; setFrontViewHeight uses it
     * as the upper bound, and it stays 0 until that post runs.
     */
    private int originHeight;
    private int diffY;
    private LinearLayout layoutTop;

    private ReadSendDanmakuView popSendDanmakuView;
    private PopupWindow popSendDanmakuWindow;
    private PopupWindow popTTSWindow;
    private TTSView ttsView;

    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    /**
     * Tap tolerance in pixels: an ACTION_UP counts as a tap only if each axis moved strictly less
     * than this since ACTION_DOWN. Example: down at x=100, up at x=104 is a tap; up at x=105 is
     * not.
     */
    private float off = 5;
    /**
     * Vertical distance dragged since ACTION_DOWN while TTS is open, positive when the finger
     * moves up; for example downY 600 and current y 550 give 50.
     */
    private float dif = 0;
    private boolean isHandDown;
    private ReadFontView.EnumReadTheme theme;
    private PopupWindow finishSaleWindow;
    private BookFinishSaleView finishSaleView;

    public PopupWindow getFinishSaleWindow() {
        return finishSaleWindow;
    }

    public ReadView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public ReadView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadView(final Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout previews have no ReadActivity, so all setup below is skipped in edit mode.
        if (isInEditMode()) {
            return;
        }

        // The view must be inflated inside a ReadActivity whose ReadFragment already exists,
        // because every popup listener below is wired to that fragment.
        ReadActivity readActivity = (ReadActivity) getContext();
        readFragment = readActivity.getReadFragment();
        viewPager = (ReadViewPager) findViewById(R.id.view_pager);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the XML root layout params are dropped; each PopupWindow
        // below sets its own size instead.
        popActionBarView = (ReadTopView) layoutInflater.inflate(R.layout.read_pop_action_bar, null);
        popActionBarView.setListener(readFragment);
        layoutTop = (LinearLayout) popActionBarView.findViewById(R.id.read_pop_actionbar_top);
        // The top strip is sized to the status bar height so the action bar content sits below it;
        // showActionbarTopPadding and hideActionbarTopPadding later switch this height between
        // that value and 0.
        layoutTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ReaderApplication.getInstance().getStatusBarHeight()));
        // Opaque black fill behind the status bar strip.
        layoutTop.setBackgroundColor(0XFF000000);
        popActionBar = new PopupWindow(popActionBarView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popActionBar.setAnimationStyle(R.style.anim_top_popwindow);

        readFontView = (ReadFontView) layoutInflater.inflate(R.layout.read_pop_font_view, null);
        readFontView.setListener(readFragment);
        popFontWindow = new FontPopupWindow(readFontView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popFontWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
        popFontWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the font panel resets its read position to 0, so getReadPosition returns
                // 0 after any dismissal until it is set again.
                readFontView.setReadPosition(0);
            }
        });

        readMoreView = (ReadMoreView) layoutInflater.inflate(R.layout.read_pop_more_view, null);
        readMoreView.setListener(readFragment);
        popMoreWindow = new PopupWindow(readMoreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popMoreWindow.setAnimationStyle(R.style.anim_bottom_popwindow);

        popFooterView = (ReadFooterView) layoutInflater.inflate(R.layout.read_pop_footer_view, null);
        popFooterView.setListener(readFragment);
        popFooterBar = popFooterView.findViewById(R.id.read_footer_bar);
        popFooterChapter = popFooterView.findViewById(R.id.layout_up_down);
        popFooter = new PopupWindow(popFooterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popFooter.setAnimationStyle(R.style.anim_bottom_popwindow);
        popFooter.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // If the vote view is still selected when the footer closes, its state is flipped
                // so the footer reopens unselected.
                if (popFooterView.READ_VOTE_VIEW_SELETED) {
                    popFooterView.switchVoteViewSelectedStatus();
                }
            }
        });

        autoReadView = (AutoReadView) layoutInflater.inflate(R.layout.read_pop_auto_read_view, null);
        autoReadView.setIAutoReadViewListener(readFragment);
        popAutoReadWindow = new PopupWindow(autoReadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popAutoReadWindow.setAnimationStyle(R.style.anim_bottom_popwindow);

        ttsView = (TTSView) layoutInflater.inflate(R.layout.read_pop_tts_view, null);
        ttsView.setITTSViewListener(readFragment);
        popTTSWindow = new PopupWindow(ttsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popTTSWindow.setAnimationStyle(R.style.anim_bottom_popwindow);

        popSendDanmakuView = (ReadSendDanmakuView) layoutInflater.inflate(R.layout.read_pop_send_danmaku_view, null);
        popSendDanmakuView.setListener(readFragment);
        popSendDanmakuWindow = new PopupWindow(popSendDanmakuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popSendDanmakuWindow.setAnimationStyle(R.style.anim_bottom_popwindow);

        // Posted so the height is read after the pager's first layout; reading it here directly
        // would give 0.
        viewPager.getChildView_0().post(new Runnable() {
            @Override
            public void run() {
                originHeight = viewPager.getChildView_0().getHeight();
            }
        });

        //完结拍卖
        finishSaleView = (BookFinishSaleView) layoutInflater.inflate(R.layout.read_pop_finish_sale, null);
        finishSaleView.setFinishSaleListener(readFragment);
        // Sized to its content, unlike the full-width menus, and given no animation style.
        finishSaleWindow = new PopupWindow(finishSaleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Only a near-stationary tap (see off) is tested against the page bitmap; drags
                // and swipes go straight to the handling below.
                if ((upX > downX - off && upX < downX + off) && (upY > downY - off && upY < downY + off)) {
                    Page currentPage = readFragment.getCurrentPage();
                    if (currentPage != null) {
                        // A tap on the chapter-end area closes any open menus and opens comments;
                        // returning true consumes it so it is neither a menu dismissal nor a page
                        // turn.
                        if (currentPage.checkBitmapClick(x, y, R.id.pager_chapter_end_view)) {
                            if (isShowing())
                                dismiss();

                            readFragment.openComment();
                            return true;
                        }else if(currentPage.checkBitmapClick(x, y, R.id.layout_read_ad)){
                            readFragment.showDownLoadEndAdApkDailog();
                            return true;
                        }
                    }
                }
                break;
        }

        // While any menu is open the whole gesture is consumed and only ACTION_UP acts, closing
        // all menus and telling the fragment through onPopDismiss, so a tap never turns the page
        // under an open menu.
        if (isShowing()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
                readFragment.onPopDismiss();
            }
        } else {
            // With TTS open, paging is suppressed: moves only update dif and a lift calls
            // middleSingleTap on the fragment.
            if (readFragment.isTTSOpened()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dif = downY - event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        readFragment.middleSingleTap();
                        break;
                }
            } else {
                // Returning false on ACTION_DOWN tells Android this view does not want the rest of
                // the gesture.
                if (!isPagingAvailable()) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        }
        // Events from the menu and TTS branches all end here and are consumed.
        return true;
    }

    /**
     * Moves the pager's first child to the end of its drawing order, then reassigns frontView and
     * backView from the pager's child slots.
     */
    private void switchView() {
        viewPager.bringChildToFront((viewPager).getChildAt(0));

        frontView = viewPager.getChildView_1();
        backView = viewPager.getChildView_0();
    }

    /**
     * Puts the pager into the auto-read layout: the current view moves to the bottom, frontView
     * and backView are taken from the child slots, and frontView is shrunk to 500 pixels tall.
     */
    public void openAutoReadMode() {
        isAutoRead = true;
        viewPager.getCurrentIndex();

        viewPager.switchCurrViewToBottom();

        frontView = viewPager.getChildView_1();
        backView = viewPager.getChildView_0();

        // Posted so the full-size layout of the first child runs after the current layout pass,
        // when getWidth and getHeight are known.
        post(new Runnable() {
            @Override
            public void run() {
                viewPager.getChildView_0().layout(0, 0, getWidth(), getHeight());
            }
        });

        frontView.setBackgroundColor(Color.parseColor("#8800ff00"));
        ViewGroup.LayoutParams layoutParams = frontView.getLayoutParams();
        layoutParams.height = 500;
        frontView.requestLayout();
        viewPager.getChildView_0().setBackgroundColor(Color.parseColor("#880000ff"));
    }

    /**
     * Clears only the flag; the layout changes made by openAutoReadMode stay in place.
     */
    public void closeAutoReadMode() {
        isAutoRead = false;
    }

    /**
     * 设置前景视图高度，限制在 0 到 originHeight 之间
     *
     * @param height 视图高
     */
    private void setFrontViewHeight(int height) {
        // Example: with originHeight 1200, a request of 1500 becomes 1200 and -20 becomes 0.
        // Before originHeight is read it is 0, so every request becomes 0.
        if (height < 0)
            height = 0;

        if (height >= originHeight)
            height = originHeight;

        ViewGroup.LayoutParams lp = frontView.getLayoutParams();
        lp.height = height;
        frontView.requestLayout();
    }

    private boolean isPagingAvailable() {
        // Paging is refused while no fragment is set.
        return !(readFragment == null) && readFragment.isPagingAvailable();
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

    public void showLogoText(boolean isCurrentIndex) {
        ReadPageView readPageView = getReadPageView(isCurrentIndex);
        readPageView.showLogoText();
    }

    /**
     * @param isCurrentIndex true 当前 false 其他
     */
    private ReadPageView getReadPageView(boolean isCurrentIndex) {
        // true picks the pager's current view and false its spare view; either must be a
        // ReadPageView or the cast throws.
        ReadPageView readPageView;
        if (isCurrentIndex) {
            readPageView = (ReadPageView) viewPager.getCurrentView();
        } else {
            readPageView = (ReadPageView) viewPager.getUnUseView();
        }
        return readPageView;
    }

    public void hideLogoText(boolean isCurrentIndex) {
        ReadPageView readPageView = getReadPageView(isCurrentIndex);
        readPageView.hideLogoText();
    }

    public void hideLogoTextAll() {
        // Walks every pager child, so each child must be a ReadPageView.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ReadPageView readPageView = (ReadPageView) viewPager.getChildAt(i);
            readPageView.hideLogoText();
        }
    }

    public void hideErrorView(boolean isCurrentIndex) {
        ReadPageView readPageView = getReadPageView(isCurrentIndex);
        readPageView.hideErrorView();
    }

    public void hideErrorViewAll() {
        // Same contract as hideLogoTextAll, clearing the error view on each child.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            ReadPageView readPageView = (ReadPageView) viewPager.getChildAt(i);
            readPageView.hideErrorView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing reports old dimensions of 0, so the fragment hears only of later real
        // changes such as a rotation, not the initial layout.
        if (oldw > 0 && oldh > 0) {
            readFragment.onSizeChange();
        }
    }

    public void showFullScreen(boolean bShow) {
        // Read-modify-write of the window attributes: the flag is set or cleared on the current
        // copy and takes effect only when passed back through setAttributes.
        WindowManager.LayoutParams attrs = readFragment.getActivity().getWindow().getAttributes();

        if (bShow) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            readFragment.getActivity().getWindow().setAttributes(attrs);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            readFragment.getActivity().getWindow().setAttributes(attrs);
        }
    }

    public void showFullScreenAndShowStatusBar(boolean show) {
        // Same pattern with FLAG_FORCE_NOT_FULLSCREEN; dismiss clears it when the action bar
        // closes.
        WindowManager.LayoutParams attrs = readFragment.getActivity().getWindow().getAttributes();

        if (show) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
            readFragment.getActivity().getWindow().setAttributes(attrs);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            readFragment.getActivity().getWindow().setAttributes(attrs);
        }
    }

    public void makeText(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void makeText(int msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void changeReadMode(int eNewMode) {
        // Mode 1 means day and any other value means night. Day takes background and font colors
        // from the theme saved under config_read_theme; night uses fixed night resources.
        boolean isDay = eNewMode == 1;

        ReadFontView.EnumReadTheme enumReadTheme = ReadFontView.EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));
        int bgId = isDay ? enumReadTheme.getNewImgBg() : R.color.read_font_night_bg_color;
        int fontColor = isDay ? enumReadTheme.getFontColor() : R.color.read_font_night_color;

        getReadViewPager().setBackgroundResource(bgId);

        for (int i = 0; i < getReadViewPager().getChildCount(); i++) {
            View view = getReadViewPager().getChildAt(i);
            view.setBackgroundResource(bgId);

            // Every pager child must contain TextViews tagged number_tag and name_tag, or
            // setTextColor is called on null.
            TextView numberTxt = (TextView) view.findViewWithTag("number_tag");
            TextView nameTxt = (TextView) view.findViewWithTag("name_tag");

            numberTxt.setTextColor(getResources().getColor(fontColor));
            nameTxt.setTextColor(getResources().getColor(fontColor));
        }
    }

    public void dismiss() {
        // Closes each of the seven menus that is open; closing the action bar also drops the
        // forced-not-fullscreen flag. An exception stops the remaining dismissals and is only
        // printed.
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

            if (getFinishSaleWindow().isShowing()) {
                getFinishSaleWindow().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        // True if any of the seven menus is open; popSendDanmakuWindow is not among them. Throws
        // if called before onFinishInflate, while the windows are still null.
        return getPopActionBar().isShowing() || getPopFontWindow().isShowing() ||
                getPopFooter().isShowing() || getPopMoreWindow().isShowing() ||
                getPopAutoReadWindow().isShowing() || getPopTTSWindow().isShowing() ||
                getFinishSaleWindow().isShowing();
    }

    /**
     * Returns the view shown in the font popup.
     */
    public ReadFontView getFontView() {
        return readFontView;
    }

    public ReadTopView getPopActionBarView() {
        return popActionBarView;
    }

    public PopupWindow getPopFooter() {
        return popFooter;
    }

    public ReadFooterView getPopFooterView() {
        return popFooterView;
    }

    public PopupWindow getPopMoreWindow() {
        return popMoreWindow;
    }

    public ReadMoreView getReadMoreView() {
        return readMoreView;
    }

    public int getCurrentIndex() {
        // Returns 0 before inflation, when the pager has not yet been found.
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentIndex();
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

    public void setReadTheme(ReadFontView.EnumReadTheme theme) {
        setReadTheme(theme, false);
    }

    public void setReadTheme(ReadFontView.EnumReadTheme theme, boolean isNight) {
        // isNight overrides the given theme with THEME_NIGHT. The chosen theme's menu background
        // color goes to every menu panel and its tint color to icons and text, so the popups match
        // the page theme.
        if (isNight) {
            theme = ReadFontView.EnumReadTheme.THEME_NIGHT;
        }

        this.theme = theme;
        readFontView.setThemeSelected(theme);

        int menuBgColor = ContextCompat.getColor(getContext(), theme.getMenuBgColor());
        int menuTintColor = ContextCompat.getColor(getContext(), theme.getMenuTintColor());
        ContextCompat.getColor(getContext(), theme.getFontColor());

        popActionBarView.setBackgroundColor(menuBgColor);
        readFontView.setBackgroundColor(menuBgColor);
        popFooterBar.setBackgroundColor(menuBgColor);
        popFooterChapter.setBackgroundColor(menuBgColor);
        popFooterView.setVoteBgTintColor(menuBgColor);
        popFooterView.setVoteTextColor(menuTintColor);
        readMoreView.setBackgroundColor(menuBgColor);

        popFooterView.setTintColor(menuTintColor);
        popActionBarView.setTintColor(menuTintColor);
        ttsView.setBackgroundColor(menuBgColor);
        ttsView.setTTSSelectedColor(menuTintColor);
    }

    public void showActionbarTopPadding() {
        // layoutTop is null before onFinishInflate, so these calls are skipped then rather than
        // failing.
        if (layoutTop != null) {
            layoutTop.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ReaderApplication.getInstance().getStatusBarHeight()));
        }
    }

    public void hideActionbarTopPadding() {
        if (layoutTop != null) {
            layoutTop.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void setSystem(boolean system) {
        // The setters from here on pass values to readFontView, the font popup content, so its
        // controls show the fragment's current settings.
        readFontView.setSystem(system);
    }

    public void setBrightness(int current) {
        readFontView.setBrightness(current);
    }

    public void setReadVerticalSpacing(ReadFontView.EnumReadVerticalSpacing eVerticalSpacing) {
        readFontView.setSpacingSelected(eVerticalSpacing);
    }

    public PopupWindow getPopAutoReadWindow() {
        return popAutoReadWindow;
    }

    public AutoReadView getAutoReadView() {
        return autoReadView;
    }

    public void setScreenTimeOut(ReadFontView.EnumReadScreenTimeOut screenTimeOut) {
        readFontView.setScreenTimeOutSelected(screenTimeOut);
    }

    public void setEffect(ReadFontView.EnumReadEffect effect) {
        readFontView.setEffectSelected(effect);
    }

    public void setFontSize(int currentFontSize) {
        readFontView.setFontSize(currentFontSize);
    }

    public void setVolumeTurnPage(boolean volumePage) {
        readFontView.setVolumeTurnPage(volumePage);
    }

    public void setFullScreen(boolean fullScreen) {
        readFontView.setFullScreen(fullScreen);
    }

    public void setHorizScreen(boolean horizScreen) {
        readFontView.setHorizScreen(horizScreen);
    }

    public void setTTSSpeed(int speed) {
        // TTS setters pass values to ttsView, the TTS popup content.
        ttsView.setTTSSpeed(speed);
    }

    public void initOfflineTTSVoice(List<EnumTTSVoice> offLineVoiceList) {
        ttsView.initOfflineTTSVoice(offLineVoiceList);
    }

    public void initOnlineTTSVoice(List<EnumTTSVoice> onLineVoiceList) {
        ttsView.initOnlineTTSVoice(onLineVoiceList);
    }

    public void setTTSVoice(EnumTTSVoice eTTSVoice) {
        ttsView.setTTSVoice(eTTSVoice);
    }

    public void setTTSSelectedColor(int color) {
        ttsView.setTTSSelectedColor(color);
    }

    public void setTTSUnSelectedColor(int color) {
        ttsView.setTTSUnSelectedColor(color);
    }

    public void setChapterName(String chapterName) {
        // Chapter setters update the footer popup's chapter name and its previous and next
        // buttons.
        popFooterView.setChapterName(chapterName);
    }

    public void setPreChapterEnabled(boolean enable) {
        popFooterView.setPreChapterEnabled(enable);
    }

    public void setNextChapterEnabled(boolean enable) {
        popFooterView.setNextChapterEnabled(enable);
    }

    public void setTTSEnabled(boolean enable) {
        popActionBarView.setTTSEnabled(enable);
    }

    public void setReadPosition(int readPosition) {
        readFontView.setReadPosition(readPosition);
    }

    public int getReadPosition() {
        // Returns 0 after the font popup has been dismissed, because its dismiss listener resets
        // the position.
        return readFontView.getReadPosition();
    }

    public void showFinishSale(boolean show) {
        popActionBarView.showFinishSale(show);
    }

    public void setFinishSaleView(JSONObject auction, String bookName) {
        // Fills the finish-sale popup's content from the auction JSON and its title from the book
        // name; it does not show the window.
        finishSaleView.setFinishSaleContent(auction);
        finishSaleView.setFinishSaleTitle(bookName);
    }
}
