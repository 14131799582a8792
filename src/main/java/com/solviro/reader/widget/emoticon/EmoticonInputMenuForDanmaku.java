/*
 * A comment input bar that inflates a layout with a header image, an emoticon toggle, a send
 * button and an emoticon picker, then works on an EditText handed in through init. A global layout
 * listener on the activity's decor view measures the soft keyboard height from the visible display
 * frame and switches the toggle icon. When the height changes, it saves the height through
 * ConfigService and resizes the picker to match, so the picker fills the keyboard's space. Picker
 * taps append emoticon text or send a delete key to the EditText. The send button is enabled only
 * while the trimmed text is non-empty and the raw length lies within the min/max limits; tapping
 * it passes the text to OnInputMenuListener.
 */
package com.solviro.reader.widget.emoticon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EmoticonInputMenuForDanmaku extends LinearLayout implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private EmoticonMenu emoticonMenu;
    private LinearLayout inputPanel;
    private ImageView imageView_emoticon;
    private ImageView imageView_header;
    private Button button_send;
    private EditText editText;

    /**
     * 软键盘控制器
     */
    private InputMethodManager inputManager;
    /**
     * 根Activity的layout
     */
    private View contentView;
    /**
     * Set at the end of the first init, so later init calls do not add a second TextWatcher or
     * initialise the picker again.
     */
    private boolean inited;

    private LayoutInflater layoutInflater;

    /**
     * Kept in a field so attach and detach can remove and re-add this exact instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Inclusive bounds on the untrimmed text length, checked on every text change; defaults allow
     * 1 to 2000 characters.
     */
    private int inputLimitMin = 1;
    private int inputLimitMax = 2000;

    /**
     * Used only when neither the measured nor the saved keyboard height exceeds 100 px; it is
     * converted to pixels before use.
     */
    private static final int DEFAULT_EMOTICON_MENU_HEIGHT = 180;// dip

    public EmoticonInputMenuForDanmaku(Context context) {
        super(context);
        initView(context);
    }

    public EmoticonInputMenuForDanmaku(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflation must come first so the findViewById lookups resolve. Send starts disabled until
     * the TextWatcher added in init enables it.
     */
    private void initView(Context context) {
        this.context = context;
        // Without an Activity no keyboard listener is registered, and the height helpers fall back
        // to fixed dip values.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_paragraph_comment_input_emoticon_no_edit, this);
        imageView_header = (ImageView) findViewById(R.id.img_head);
        imageView_emoticon = (ImageView) findViewById(R.id.button_emoticon);
        button_send = (Button) findViewById(R.id.button_send);
        emoticonMenu = (EmoticonMenu) findViewById(R.id.emoticon_menu);
        inputPanel = (LinearLayout) findViewById(R.id.input_menu);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imageView_emoticon.setOnClickListener(this);
        button_send.setOnClickListener(this);
        button_send.setEnabled(false);

        emoticonMenu.setVisibility(View.VISIBLE);
        setEmotionHeight();

        addKeyboardListener();
    }

    private void addKeyboardListener() {
        if (activity != null) {
            final View root = activity.getWindow().getDecorView();
            if (root != null)
                root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        root.getWindowVisibleDisplayFrame(r);
                        // Space below the visible frame, in pixels; from API 20 any navigation
                        // bar is subtracted.
                        final int softInputHeight = root.getRootView().getHeight() - r.bottom
                                - (Build.VERSION.SDK_INT >= 20 ? getSoftButtonsBarHeight() : 0);
                        // Gaps of 100 px or less, such as leftover system bars, count as keyboard
                        // hidden.
                        if (softInputHeight <= 100) {
                            imageView_emoticon.setImageResource(R.drawable.emoticon_btn_pressed);

                        } else {
                            imageView_emoticon.setImageResource(R.drawable.emoticon_btn_normal);
                            if (softInputHeight > 100) {
                                int savedSoftInputHeight = getSavedSoftInputHeight();
                                // Saving and resizing happen only when the height differs from the
                                // stored one, so repeated layout passes with the same keyboard do
                                // not keep requesting layout. Example: stored 0 and measured 780
                                // gives a save of 780 and, 20 ms later, a picker height of 780.
                                if (savedSoftInputHeight != softInputHeight) {
                                    ConfigService.saveValue("config_soft_input_height", softInputHeight);
                                    // The resize is posted instead of run inside the layout
                                    // callback, which takes it out of the current layout pass.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The value here is above 100, so
                                            // setEmotionHeight(int) uses it as is.
                                            EmoticonInputMenuForDanmaku.this.setEmotionHeight(softInputHeight);
                                            EmoticonInputMenuForDanmaku.this.requestLayout();
                                            if (getParent() != null) {
                                                getParent().requestLayout();
                                            }
                                        }
                                    }, 20);
                                }
                            }
                        }
                    }
                });
        }
    }

    /**
     * The listener was already added in the constructor; removing it before adding keeps one
     * registration however often the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (activity != null && keyboardListener != null) {
            ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
            observer.removeGlobalOnLayoutListener(keyboardListener);
            observer.addOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * Removing it on detach stops the decor view from calling into this view, and holding it,
     * after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (activity != null && keyboardListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 界面的初始化，增加监听器
     *
     * @param editText        输入框
     * @param emoticonGroups  表情组的数据
     */
    public void init(EditText editText, final List<EmoticonGroup> emoticonGroups) {
        // Only the first call takes effect; later calls with another EditText or other groups are
        // ignored.
        if (!inited) {
            this.editText = editText;
            if (editText != null)
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Trimming rejects whitespace-only text, but the length check uses the
                        // untrimmed text. Example: "  a " has length 4 and enables send with the
                        // default limits, while "   " disables it.
                        String str = s.toString().trim();
                        if (StringUtil.strNotNull(str)) {
                            if (s.length() >= inputLimitMin && s.length() <= inputLimitMax) {
                                button_send.setEnabled(true);
                            } else {
                                button_send.setEnabled(false);
                            }
                        } else {
                            button_send.setEnabled(false);
                        }
                    }
                });

            // With no groups given, the picker gets a single group built from EnumEmoticon group
            // 0.
            List<EmoticonGroup> emoticonGroupsTemp = emoticonGroups;
            if (emoticonGroupsTemp == null) {
                emoticonGroupsTemp = new ArrayList<EmoticonGroup>();
                emoticonGroupsTemp.add(new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0()));
            }
            emoticonMenu.init(emoticonGroupsTemp);
            // Registered after the picker is initialised, so taps are routed to the EditText
            // methods below.
            setListener();

            inited = true;
        }
    }

    /**
     * 界面的初始化，增加监听器
     */
    public void init(EditText editText) {
        init(editText, null);
    }

    protected void setListener() {
        // 表情选择监听
        emoticonMenu.setOnEmoticonMenuListener(new EmoticonMenuBase.EmoticonMenuListener() {

            @Override
            public void onExpressionClicked(EnumEmoticon emotion) {
                // The emoticon's description is turned into a CharSequence and appended at the end
                // of the text, not at the cursor.
                onEmoticonInputEvent(EnumEmoticon.textToEmotion(emotion.getDesc(), getContext()));
            }

            @Override
            public void onDeleteImageClicked() {
                onEmoticonDeleteEvent();
            }
        });
    }

    /**
     * 当表情被选择时，在EditText中添加对应的符号或者对应的图片字符串
     *
     * @param emotion
     */
    public void onEmoticonInputEvent(CharSequence emotion) {
        if (editText != null) {
            editText.append(emotion);
        }
    }

    /**
     * 当删除键被按下时,响应的操作方法,即在EditText中执行删除文字或图片
     */
    public void onEmoticonDeleteEvent() {
        // A simulated delete key press lets the EditText's own key handling remove text before the
        // cursor, as the keyboard's delete key would. It is skipped when the text is empty.
        if (editText != null && !TextUtils.isEmpty(editText.getText())) {
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0,
                    0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            editText.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        switch ((view.getId())) {
            case R.id.button_send:
                // Needs both a listener and an EditText. The text is passed untrimmed.
                if (onInputMenuListener != null && editText != null) {
                    onInputMenuListener.clickSendButton(editText.getText().toString());
                }
                break;
            case R.id.button_emoticon:
                toggleEmoticonButton();
                break;
        }
    }

    /**
     * 切换软键盘的显示与隐藏
     */
    private void toggleEmoticonButton() {
        // A measured height above 0 counts as shown. Hiding sets the pressed icon, and showing
        // sets the normal one.
        if (isSoftInputShown()) {
            hideKeyboard();
            imageView_emoticon.setImageResource(R.drawable.emoticon_btn_pressed);
        } else {
            showKeyboard();
            imageView_emoticon.setImageResource(R.drawable.emoticon_btn_normal);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard(final long delay) {
        postDelayed(new Runnable() {
            public void run() {
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, delay);
    }

    public void hideKeyboard() {
        hideKeyboard(0);
    }

    /**
     * 显示软键盘
     */
    public void showKeyboard(final long delay) {
        // Focus is requested first so that showSoftInput targets a focused view.
        if (editText != null) {
            editText.requestFocus();
            postDelayed(new Runnable() {
                public void run() {
                    inputManager.showSoftInput(editText, 0);
                }
            }, delay);
        }
    }


    public void showKeyboard() {
        showKeyboard(0);
    }

    /**
     * 软键盘高度存入preference
     *
     * @return 软键盘高度
     */
    private int getSupportSoftInputHeight() {
        // Without an Activity no frame can be measured, so 100 dip in pixels is returned.
        int softInputHeight;
        if (activity == null) {
            softInputHeight = DensityUtil.dip2px(context, 100);
        } else {
            Rect r = new Rect();
            /**
             * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。 通过decorView获取到程序显示的区域，
             * 包括标题栏，但不包括状态栏。
             */
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // 获取屏幕的高度
            int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();

            // 此处就是用来获取键盘高度的，
            // 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            softInputHeight = screenHeight - r.bottom;

            // Subtracted only when positive. Example: root height 1920, frame bottom 1080 and a
            // 144 px button bar give 1920 - 1080 - 144 = 696, which is saved because it exceeds
            // 100.
            if (Build.VERSION.SDK_INT >= 20 && softInputHeight > 0) {
                // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
                softInputHeight = softInputHeight - getSoftButtonsBarHeight();
            }

            // Small values are not persisted, so a hidden keyboard never overwrites a good saved
            // height.
            if (softInputHeight > 100) {
                ConfigService.saveValue("config_soft_input_height", softInputHeight);
            }
        }
        return softInputHeight;
    }

    /**
     * Returns 0 when no height has ever been saved, which the callers treat as unknown.
     */
    public int getSavedSoftInputHeight() {
        return ConfigService.getIntValue("config_soft_input_height", 0);
    }

    /***
     * 底部虚拟按键栏的高度
     *
     * @return 虚拟按键栏的高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // Without an Activity a 40 dip bar is assumed.
        if (activity == null) {
            return DensityUtil.dip2px(context, 40);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // The bar height is the difference between the real and usable display heights. Example:
        // real 2340 and usable 2196 give 144. The result is 0 when the two are equal.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * 是否显示软键盘
     */
    private boolean isSoftInputShown() {
        // Any positive height counts, unlike the layout listener, which needs more than 100 px.
        return getSupportSoftInputHeight() > 0;
    }

    /**
     * 将属性设置为根布局的引用
     *
     * @param contentView
     */
    public void bindToContent(View contentView) {
        this.contentView = contentView;
    }

    /**
     * 设置表情菜单的高度
     */
    private void setEmotionHeight() {
        // Fallback chain: the live measurement if above 100 px, else the saved height if above
        // 100, else the 180 dip default. Example: keyboard hidden (0) with 780 saved gives 780.
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight <= 100) {
            softInputHeight = getSavedSoftInputHeight();
        }
        if (softInputHeight <= 100) {
            softInputHeight = DensityUtil.dip2px(getContext(), DEFAULT_EMOTICON_MENU_HEIGHT);
        }
        emoticonMenu.getLayoutParams().height = softInputHeight;
        // Layout is requested on the picker's pager view after the menu's height field is changed.
        emoticonMenu.getPagerView().requestLayout();
    }

    /**
     * 设置表情菜单的高度
     */
    private void setEmotionHeight(int softInputHeight) {
        // Only values below 100 are replaced, first by a live measurement and then by the saved
        // height if that measurement is not positive. A value of exactly 100 is used unchanged.
        if (softInputHeight < 100) {
            softInputHeight = getSupportSoftInputHeight();
            if (softInputHeight <= 0) {
                softInputHeight = getSavedSoftInputHeight();
            }
        }
        emoticonMenu.getLayoutParams().height = softInputHeight;
        emoticonMenu.requestLayout();
    }

    public void setHint(CharSequence hint) {
        if (editText != null)
            editText.setHint(hint);
    }

    public void setHint(int res) {
        if (editText != null)
            editText.setHint(getContext().getString(res));
    }

    public void setText(String str) {
        if (editText != null)
            editText.setText(str);
    }


    public void setText(int res) {
        if (editText != null)
            editText.setText(getResources().getString(res));
    }

    public void clearText() {
        // Passing null clears the text.
        if (editText != null)
            editText.setText(null);
    }


    public String getEditTextString() {
        // Returns an empty string when no EditText has been supplied.
        return editText != null ? editText.getText().toString() : "";
    }

    public CharSequence getEditTextCharSeq() {
        return editText != null ? editText.getText() : "";
    }

    public ImageView getImageView_emoticon() {
        return imageView_emoticon;
    }

    public ImageView getEmoticonButton() {
        return imageView_emoticon;
    }

    public ImageView getHeaderView() {
        return imageView_header;
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isInited() {
        return inited;
    }

    public EmoticonMenu getEmoticonMenu() {
        return emoticonMenu;
    }

    /**
     * Receives the untrimmed text when send is tapped.
     */
    public interface OnInputMenuListener {
        void clickSendButton(String commentContents);
    }


    private OnInputMenuListener onInputMenuListener;

    public void setOnInputMenuListener(OnInputMenuListener onInputMenuListener) {
        this.onInputMenuListener = onInputMenuListener;
    }

    public void setMaxInputLimit(int inputMax) {
        // The limit is read on each text change, so the send button reflects it only after the
        // next edit.
        this.inputLimitMax = inputMax;
    }

    public void setMinInputLimit(int inputMin) {
        this.inputLimitMin = inputMin;
    }


}
