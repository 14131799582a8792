/*
 * A reading-settings panel that shows two inflated pages in a ViewPager, with a two-dot page
 * indicator under them. onFinishInflate builds the pages, looks up their widgets and makes this
 * view the click and seek-bar listener for them. User taps become enum values or booleans passed
 * to the IReadFontViewListener given through setListener. The setter methods push current settings
 * back into the widgets without calling that listener. Most setters use the looked-up widgets
 * without null checks, so they must be called only after inflation has finished. The nested enums
 * pair stored ids with values or resource ids and resolve an id back to a constant, falling back
 * to a default.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadFontView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = "ReadFontView";
    private SeekBar seekBar;
    private TextView text_fontSize;
    /**
     * Only stored and returned through getReadPosition and setReadPosition; nothing else in this
     * class reads it.
     */
    private int readPosition;
    private ImageView theme0, theme1, theme2, theme3, theme4;
    private ImageView spacing0, spacing1, spacing2, spacing3;
    private CheckBox tButton_systemBrightness;
    private CheckBox page_volume;
    private CheckBox read_fullScreen;
    private CheckBox read_horizScreen;
    private TextView time0, time1, time2, time3;
    private ImageView timeImg0, timeImg3;
    private TextView effect0, effect1, effect2, effect3;
    private TextView autoRead;
    private ViewGroup child_1, child_2;
    /**
     * List order is page order: index 0 is child_1 and index 1 is child_2, as handed to the pager
     * adapter.
     */
    private List<View> childViews = new ArrayList<>();
    /**
     * Dot index matches page index, because onPageSelected uses the page position directly as an
     * index into this list.
     */
    private List<ImageView> dots = new ArrayList<>();

    private ViewPager viewPager;
    private LinearLayout dotContainer;

    public ReadFontView(Context context) {
        super(context);
    }

    public ReadFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These two ids must exist in the layout this view is inflated from, or the calls below
        // throw a NullPointerException.
        viewPager = findViewById(R.id.viewPager_font);
        dotContainer = findViewById(R.id.layout_font_indicator_container);
        // One dot per page. If a page is added to childViews, this count must grow too, or
        // onPageSelected will index past the end of dots.
        for (int i = 0; i < 2; i++) {
            ImageView dotImageView = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Horizontal margins are converted from 3 dp to pixels, while the vertical margins of
            // 2 are applied as raw pixels.
            lp.setMargins(DensityUtil.dip2px(getContext(), 3), 2,
                    DensityUtil.dip2px(getContext(), 3), 2);
            dotImageView.setLayoutParams(lp);
            // Only the first dot is created enabled, because dots is still empty on the first
            // pass. This marks page 0 as current, and the selector drawable shows the dot's state
            // from its enabled flag.
            dotImageView.setEnabled(dots.size() == 0);
            dotImageView.setImageResource(R.drawable.selector_dot_font);
            dots.add(dotImageView);
            dotContainer.addView(dotImageView);
        }

        // Inflated with a null root, so layout_ attributes on the root element of each page layout
        // are not applied when it is inflated.
        child_1 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.read_pop_font_view_1, null);
        child_2 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.read_pop_font_view_2, null);

        childViews.add(child_1);
        childViews.add(child_2);
        FontViewPagerAdapter adapter = new FontViewPagerAdapter(childViews);
        viewPager.setAdapter(adapter);
        // Keeps the indicator in step with the pager: each page change moves the enabled flag to
        // the matching dot.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is disabled first, then only the dot for the new position is enabled,
                // so exactly one dot is lit. For example, swiping to page 1 leaves dots[0] off and
                // dots[1] on.
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setEnabled(false);
                }
                dots.get(position).setEnabled(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Widgets are looked up inside the page that contains them rather than through this view,
        // because the pages are separate inflated trees. A missing id would fail at the
        // setOnClickListener call that follows.
        seekBar = child_1.findViewById(R.id.seekBar_brightness);
        seekBar.setOnSeekBarChangeListener(this);

        View buttonSub = child_1.findViewById(R.id.button1);
        buttonSub.setOnClickListener(this);
        View buttonAdd = child_1.findViewById(R.id.button2);
        buttonAdd.setOnClickListener(this);
        theme0 = (ImageView) child_1.findViewById(R.id.read_theme0);
        theme0.setOnClickListener(this);
        theme1 = (ImageView) child_1.findViewById(R.id.read_theme1);
        theme1.setOnClickListener(this);
        theme2 = (ImageView) child_1.findViewById(R.id.read_theme2);
        theme2.setOnClickListener(this);
        theme3 = (ImageView) child_1.findViewById(R.id.read_theme3);
        theme3.setOnClickListener(this);
        theme4 = (ImageView) child_1.findViewById(R.id.read_theme4);
        theme4.setOnClickListener(this);

        spacing0 = (ImageView) child_1.findViewById(R.id.font_view_spacing_0);
        spacing0.setOnClickListener(this);
        spacing1 = (ImageView) child_1.findViewById(R.id.font_view_spacing_1);
        spacing1.setOnClickListener(this);
        spacing2 = (ImageView) child_1.findViewById(R.id.font_view_spacing_2);
        spacing2.setOnClickListener(this);
        spacing3 = (ImageView) child_1.findViewById(R.id.font_view_spacing_3);
        spacing3.setOnClickListener(this);

        // A click listener is used rather than a checked-change listener, so setChecked calls from
        // setSystem do not reach the listener.
        tButton_systemBrightness = (CheckBox) child_1.findViewById(R.id.toggleButton_system_brightness);
        tButton_systemBrightness.setOnClickListener(this);

        // Has no listener; it is only a display that setFontSize updates.
        text_fontSize = (TextView) child_1.findViewById(R.id.text_fontSize);

        time0 = child_2.findViewById(R.id.font_view_time_0);
        time0.setOnClickListener(this);
        time1 = child_2.findViewById(R.id.font_view_time_1);
        time1.setOnClickListener(this);
        time2 = child_2.findViewById(R.id.font_view_time_2);
        time2.setOnClickListener(this);
        time3 = child_2.findViewById(R.id.font_view_time_3);
        time3.setOnClickListener(this);
        // Only the first and last timeout options have images. onClick and
        // setScreenTimeOutSelected swap the two drawables between them.
        timeImg0 = child_2.findViewById(R.id.img_view_time_0);
        timeImg3 = child_2.findViewById(R.id.img_view_time_3);
        effect0 = child_2.findViewById(R.id.font_view_effect_0);
        effect0.setOnClickListener(this);
        effect1 = child_2.findViewById(R.id.font_view_effect_1);
        effect1.setOnClickListener(this);
        effect2 = child_2.findViewById(R.id.font_view_effect_2);
        effect2.setOnClickListener(this);
        effect3 = child_2.findViewById(R.id.font_view_effect_3);
        effect3.setOnClickListener(this);
        autoRead = child_2.findViewById(R.id.button_auto_read);
        autoRead.setOnClickListener(this);
        page_volume = child_2.findViewById(R.id.text_view_volume);
        page_volume.setOnClickListener(this);
        read_fullScreen = child_2.findViewById(R.id.text_view_fullscreen);
        read_fullScreen.setOnClickListener(this);
        read_horizScreen = child_2.findViewById(R.id.text_view_horizscreen);
        read_horizScreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing here apart from a CheckBox toggling its own checked
        // state.
        if (listener != null) {
            switch (v.getId()) {
                // The theme, spacing, time and effect cases only report the choice. Their selected
                // highlight changes only through the matching set...Selected method.
                case R.id.read_theme0:
                    listener.switchTheme(EnumReadTheme.THEME0);
                    break;
                case R.id.read_theme1:
                    listener.switchTheme(EnumReadTheme.THEME1);
                    break;
                case R.id.read_theme2:
                    listener.switchTheme(EnumReadTheme.THEME2);
                    break;
                case R.id.read_theme3:
                    listener.switchTheme(EnumReadTheme.THEME3);
                    break;
                case R.id.read_theme4:
                    listener.switchTheme(EnumReadTheme.THEME4);
                    break;
                case R.id.font_view_spacing_0:
                    listener.switchSpacing(EnumReadVerticalSpacing.SPACING0);
                    break;
                case R.id.font_view_spacing_1:
                    listener.switchSpacing(EnumReadVerticalSpacing.SPACING1);
                    break;
                case R.id.font_view_spacing_2:
                    listener.switchSpacing(EnumReadVerticalSpacing.SPACING2);
                    break;
                case R.id.font_view_spacing_3:
                    listener.switchSpacing(EnumReadVerticalSpacing.SPACING3);
                    break;
                case R.id.button1:
                    listener.clickFontSub();
                    break;
                case R.id.button2:
                    listener.clickFontAdd();
                    break;
                case R.id.toggleButton_system_brightness:
                    // CompoundButton toggles itself before the click listener runs, so isChecked
                    // already returns the new state.
                    boolean checked = tButton_systemBrightness.isChecked();
                    listener.clickSystem(checked);
                    break;
                // Choosing the first option gives img0 the timeout1 drawable and img3 the timeout2
                // drawable. Choosing the last option swaps them, and the middle options leave the
                // images as they are.
                case R.id.font_view_time_0:
                    listener.switchScreenTimeOut(EnumReadScreenTimeOut.TIMEOUT0);
                    timeImg0.setImageResource(R.drawable.read_setting_timeout1);
                    timeImg3.setImageResource(R.drawable.read_setting_timeout2);
                    break;
                case R.id.font_view_time_1:
                    listener.switchScreenTimeOut(EnumReadScreenTimeOut.TIMEOUT1);
                    break;
                case R.id.font_view_time_2:
                    listener.switchScreenTimeOut(EnumReadScreenTimeOut.TIMEOUT2);
                    break;
                case R.id.font_view_time_3:
                    listener.switchScreenTimeOut(EnumReadScreenTimeOut.TIMEOUT3);
                    timeImg0.setImageResource(R.drawable.read_setting_timeout2);
                    timeImg3.setImageResource(R.drawable.read_setting_timeout1);
                    break;
                case R.id.font_view_effect_0:
                    listener.switchEffect(EnumReadEffect.EFFECT0);
                    break;
                case R.id.font_view_effect_1:
                    listener.switchEffect(EnumReadEffect.EFFECT1);
                    break;
                case R.id.font_view_effect_2:
                    listener.switchEffect(EnumReadEffect.EFFECT2);
                    break;
                case R.id.font_view_effect_3:
                    listener.switchEffect(EnumReadEffect.EFFECT3);
                    break;
                case R.id.button_auto_read:
                    listener.clickAutoRead();
                    break;
                case R.id.text_view_volume:
                    boolean turnPage = page_volume.isChecked();
                    listener.clickPageVolume(turnPage);
                    break;
                case R.id.text_view_fullscreen:
                    boolean fullScreen = read_fullScreen.isChecked();
                    listener.clickReadFullScreen(fullScreen);
                    break;
                case R.id.text_view_horizscreen:
                    boolean horizScreen = read_horizScreen.isChecked();
                    listener.clickReadHorizScreen(horizScreen);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs instead of throwing when called before onFinishInflate has bound the CheckBox.
     */
    public void setSystem(boolean system) {
        if (tButton_systemBrightness != null) {
            tButton_systemBrightness.setChecked(system);
        } else {
            LogUtil.logd(TAG, "--->错误，tButton_systemBrightness==null");
        }
    }

    /**
     * There is no null guard, so calling this before inflation throws a NullPointerException.
     */
    public void setFontSize(int fontSize) {
        text_fontSize.setText(String.valueOf(fontSize));
    }

    /**
     * Negative values are raised to 0, and the upper bound is left to the SeekBar's own maximum.
     * setProgress triggers onProgressChanged with fromUser false, so the listener is not told
     * about programmatic changes.
     */
    public void setBrightness(int brightness) {
        if (seekBar != null) {
            if (brightness < 0) {
                brightness = 0;
            }
            seekBar.setProgress(brightness);
        } else {
            LogUtil.logd(TAG, "--->错误，seekBar==null");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The changeLight callback fires only for user drags. For example, setBrightness(-5) sets
        // progress 0 with fromUser false, so no callback is made.
        if (progress < 0) {
            progress = 0;
        }
        if (fromUser) {
            if (listener != null) {
                listener.changeLight(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public int getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    /**
     * Clears every other theme view that is selected, then selects the one matching theme, leaving
     * one selected. THEME_NIGHT matches none of the five views, so all are cleared and none is
     * selected. A null theme changes nothing.
     */
    public void setThemeSelected(EnumReadTheme theme) {
        if (null != theme) {
            if (theme0.isSelected() && theme != EnumReadTheme.THEME0) {
                theme0.setSelected(false);
            }
            if (theme1.isSelected() && theme != EnumReadTheme.THEME1) {
                theme1.setSelected(false);
            }
            if (theme2.isSelected() && theme != EnumReadTheme.THEME2) {
                theme2.setSelected(false);
            }
            if (theme3.isSelected() && theme != EnumReadTheme.THEME3) {
                theme3.setSelected(false);
            }
            if (theme4.isSelected() && theme != EnumReadTheme.THEME4) {
                theme4.setSelected(false);
            }

            switch (theme) {
                case THEME0:
                    theme0.setSelected(true);
                    break;
                case THEME1:
                    theme1.setSelected(true);
                    break;
                case THEME2:
                    theme2.setSelected(true);
                    break;
                case THEME3:
                    theme3.setSelected(true);
                    break;
                case THEME4:
                    theme4.setSelected(true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Same pattern as setThemeSelected: other selected spacing views are cleared and the matching
     * one is selected. A null spacing changes nothing.
     */
    public void setSpacingSelected(EnumReadVerticalSpacing spacing) {
        if (null != spacing) {
            if (spacing0.isSelected() && spacing != EnumReadVerticalSpacing.SPACING0) {
                spacing0.setSelected(false);
            }
            if (spacing1.isSelected() && spacing != EnumReadVerticalSpacing.SPACING1) {
                spacing1.setSelected(false);
            }
            if (spacing2.isSelected() && spacing != EnumReadVerticalSpacing.SPACING2) {
                spacing2.setSelected(false);
            }
            if (spacing3.isSelected() && spacing != EnumReadVerticalSpacing.SPACING3) {
                spacing3.setSelected(false);
            }

            switch (spacing) {
                case SPACING0:
                    spacing0.setSelected(true);
                    break;
                case SPACING1:
                    spacing1.setSelected(true);
                    break;
                case SPACING2:
                    spacing2.setSelected(true);
                    break;
                case SPACING3:
                    spacing3.setSelected(true);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * The clearing checks form an else-if chain, so one call clears at most one other selected
     * view. The method therefore expects at most one time view to be selected beforehand. A null
     * value changes nothing.
     */
    public void setScreenTimeOutSelected(EnumReadScreenTimeOut timeOut) {
        if (timeOut != null) {
            if (time0.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT0) {
                time0.setSelected(false);
            } else if (time1.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT1) {
                time1.setSelected(false);
            } else if (time2.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT2) {
                time2.setSelected(false);
            } else if (time3.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT3) {
                time3.setSelected(false);
            }
            switch (timeOut) {
                case TIMEOUT0:
                    time0.setSelected(true);
                    // Both end images are set here, matching the click path for the end options.
                    timeImg0.setImageResource(R.drawable.read_setting_timeout1);
                    timeImg3.setImageResource(R.drawable.read_setting_timeout2);
                    break;
                case TIMEOUT1:
                    time1.setSelected(true);
                    break;
                case TIMEOUT2:
                    time2.setSelected(true);
                    break;
                case TIMEOUT3:
                    time3.setSelected(true);
                    timeImg0.setImageResource(R.drawable.read_setting_timeout2);
                    timeImg3.setImageResource(R.drawable.read_setting_timeout1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same else-if clearing as setScreenTimeOutSelected, so it also expects at most one
     * effect view to be selected beforehand. The switch has no default, but all four constants are
     * covered.
     */
    public void setEffectSelected(EnumReadEffect effect) {
        if (effect != null) {
            if (effect0.isSelected() && effect != EnumReadEffect.EFFECT0) {
                effect0.setSelected(false);
            } else if (effect1.isSelected() && effect != EnumReadEffect.EFFECT1) {
                effect1.setSelected(false);
            } else if (effect2.isSelected() && effect != EnumReadEffect.EFFECT2) {
                effect2.setSelected(false);
            } else if (effect3.isSelected() && effect != EnumReadEffect.EFFECT3) {
                effect3.setSelected(false);
            }
            switch (effect) {
                case EFFECT0:
                    effect0.setSelected(true);
                    break;
                case EFFECT1:
                    effect1.setSelected(true);
                    break;
                case EFFECT2:
                    effect2.setSelected(true);
                    break;
                case EFFECT3:
                    effect3.setSelected(true);
                    break;
            }
        }
    }

    /**
     * CheckBox.setChecked does not fire the click listener, so this updates the display without
     * calling clickPageVolume.
     */
    public void setVolumeTurnPage(boolean turnPage) {
        page_volume.setChecked(turnPage);
    }

    /**
     * Updates the display only; clickReadFullScreen is reached only through a user click.
     */
    public void setFullScreen(boolean fullScreen) {
        read_fullScreen.setChecked(fullScreen);
    }

    /**
     * Updates the display only; clickReadHorizScreen is reached only through a user click.
     */
    public void setHorizScreen(boolean horizScreen) {
        read_horizScreen.setChecked(horizScreen);
    }

    /**
     * Each constant bundles an id with resource ids in this order: text colour, page background
     * colour, menu background, menu tint, vote background, danmaku background and an image
     * background. For newImgBg, THEME0 holds a colour resource, THEME1 to THEME4 hold drawables
     * and THEME_NIGHT holds 0, so callers must handle all three kinds.
     */
    public enum EnumReadTheme {
        THEME_NIGHT(-1,
                R.color.read_font_night_color,
                R.color.read_font_night_bg_color,
                R.color.read_font_night_toolbar_bg_color,
                R.color.read_font_night_toolbar_tint_color,
                R.drawable.shape_read_vote_bg_night,
                R.color.read_font_night_danmaku_bg_color,
                0),
        THEME0(0,
                R.color.read_font0_color_new,
                R.color.read_font0_bg_color_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_tint_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font0_bg_color_new),
        THEME1(1,
                R.color.read_font1_color_new,
                R.color.read_font1_bg_color_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_tint_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_bg_new,
                R.drawable.read_font1_bg),
        THEME2(2,
                R.color.read_font2_color_new,
                R.color.read_font2_bg_color_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_tint_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_bg_new,
                R.drawable.read_font2_bg),
        THEME3(3,
                R.color.read_font3_color_new,
                R.color.read_font3_bg_color_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_tint_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_bg_new,
                R.drawable.read_font3_bg),
        THEME4(4,
                R.color.read_font4_color_new,
                R.color.read_font0_bg_color_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_tint_new,
                R.color.read_font1_toolbar_bg_new,
                R.color.read_font1_toolbar_bg_new,
                R.drawable.read_font4_bg);

        /**
         * Argument order must match the order of the resource ids in each constant above, since
         * every field is assigned positionally.
         */
        EnumReadTheme(int id, int fontColor, int fontBgColor, int menuBgColor, int menuTintColor, int voteBgColor, int danmakuBgColor, int newImgBg) {
            this.id = id;
            this.fontColor = fontColor;
            this.fontBgColor = fontBgColor;
            this.menuBgColor = menuBgColor;
            this.menuTintColor = menuTintColor;
            this.voteBgColor = voteBgColor;
            this.danmakuBgColor = danmakuBgColor;
            this.newImgBg = newImgBg;
        }

        private int id;
        private int fontColor;
        private int fontBgColor;
        private int menuBgColor;
        private int menuTintColor;
        private int voteBgColor;
        private int danmakuBgColor;
        private int newImgBg;

        public int getId() {
            return id;
        }

        /**
         * Changes the id on the shared enum constant for the whole process, which changes what
         * getEnum finds for both the old and the new id.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getFontColor() {
            return fontColor;
        }

        public int getFontBgColor() {
            return fontBgColor;
        }

        public int getNewImgBg() {
            return newImgBg;
        }

        public int getMenuBgColor() {
            return menuBgColor;
        }

        public int getMenuTintColor() {
            return menuTintColor;
        }

        public int getVoteBgColor() {
            return voteBgColor;
        }

        public int getDanmakuBgColor() {
            return danmakuBgColor;
        }

        /**
         * Linear search by id with THEME1 as the fallback. For example, getEnum(-1) returns
         * THEME_NIGHT and getEnum(7) returns THEME1.
         */
        public static EnumReadTheme getEnum(int id) {
            EnumReadTheme[] values = values();
            for (EnumReadTheme theme : values) {
                if (theme.getId() == id) {
                    return theme;
                }
            }
            return THEME1;
        }
    }

    /**
     * 行间距枚举
     */
    public enum EnumReadVerticalSpacing {
        /**
         * Each id equals the constant's position; rate is exposed through getRate for callers.
         */
        SPACING0(0, 10), SPACING1(1, 4), SPACING2(2, 2), SPACING3(3, 1);

        private int id;
        private int rate;

        EnumReadVerticalSpacing(int id, int rate) {
            this.id = id;
            this.rate = rate;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRate() {
            return rate;
        }

        /**
         * Unknown ids resolve to SPACING1, not to the first constant. For example, getEnum(9)
         * returns SPACING1.
         */
        public static EnumReadVerticalSpacing getEnum(int id) {
            EnumReadVerticalSpacing[] values = values();
            for (EnumReadVerticalSpacing spacing : values) {
                if (spacing.getId() == id) {
                    return spacing;
                }
            }
            return SPACING1;
        }
    }

    public enum EnumReadScreenTimeOut {
        /**
         * time is exposed through getTime, and ids 0 to 3 follow declaration order.
         */
        TIMEOUT0(0, 0), TIMEOUT1(1, 5000), TIMEOUT2(2, 10000), TIMEOUT3(3, 1);

        private int id;
        private long time;

        EnumReadScreenTimeOut(int id, long time) {
            this.id = id;
            this.time = time;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        /**
         * Unknown ids resolve to TIMEOUT0.
         */
        public static EnumReadScreenTimeOut getEnum(int id) {
            EnumReadScreenTimeOut[] values = values();
            for (EnumReadScreenTimeOut timeOut : values) {
                if (timeOut.getId() == id) {
                    return timeOut;
                }
            }
            return TIMEOUT0;
        }
    }

    public enum EnumReadEffect {
        /**
         * In every constant, ext equals id.
         */
        EFFECT0(0, 0), EFFECT1(1, 1), EFFECT2(2, 2), EFFECT3(3, 3);

        private int id;
        private int ext;

        EnumReadEffect(int id, int ext) {
            this.id = id;
            this.ext = ext;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The int field is widened to long on return.
         */
        public long getExt() {
            return ext;
        }

        /**
         * Unknown ids resolve to EFFECT0.
         */
        public static EnumReadEffect getEnum(int id) {
            EnumReadEffect[] values = values();
            for (EnumReadEffect effect : values) {
                if (effect.getId() == id) {
                    return effect;
                }
            }
            return EFFECT0;
        }
    }

    /**
     * Implemented by the host; this view calls it from onClick and onProgressChanged for the
     * matching controls.
     */
    public interface IReadFontViewListener {
        void switchTheme(EnumReadTheme theme);

        void switchSpacing(EnumReadVerticalSpacing spacing);

        void clickFontSub();

        void clickFontAdd();

        int getFontSize();

        void clickSystem(boolean islight);

        void changeLight(int light);

        void middleSingleTap();

        void switchScreenTimeOut(EnumReadScreenTimeOut timeOut);

        void switchEffect(EnumReadEffect effect);

        void clickPageVolume(boolean turnPage);

        void clickReadFullScreen(boolean fullScreen);

        void clickReadHorizScreen(boolean horizScreen);

        void clickAutoRead();
    }

    /**
     * Null until setListener is called. onClick and onProgressChanged check it before use, so
     * events before that are dropped.
     */
    private IReadFontViewListener listener;

    public void setListener(IReadFontViewListener listener) {
        this.listener = listener;
    }

    /**
     * Tints both the thumb and the progress drawable with SRC_ATOP. SeekBar.getThumb exists only
     * from API 16 (JELLY_BEAN), so older devices keep their default colours.
     */
    public void setChildrenTintColor(int tintColor) {
        if (null != seekBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                seekBar.getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                seekBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setTintColor(int tintColor) {


    }

    /**
     * Walks the group's direct children and, for each child that is itself a group, that child's
     * direct children. Deeper levels are not reached. ImageViews get a colour filter and TextViews
     * get a text colour. For example, a TextView two groups down is tinted, but one three groups
     * down is not. A null group does nothing.
     */
    public void setViewGroupTintColor(ViewGroup viewGroup, int tintColor) {

        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setColorFilter(tintColor);
                }
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextColor(tintColor);
                }
                if (null != childView && childView instanceof ViewGroup) {
                    ViewGroup childViewGroup = (ViewGroup) childView;
                    for (int j = 0; j < childViewGroup.getChildCount(); j++) {
                        View childView_1 = childViewGroup.getChildAt(j);
                        if (childView_1 instanceof ImageView) {
                            ((ImageView) childView_1).setColorFilter(tintColor);
                        }
                        if (childView_1 instanceof TextView) {
                            ((TextView) childView_1).setTextColor(tintColor);
                        }
                    }
                }
            }
        }
    }
}
