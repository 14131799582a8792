/*
 * A comment input bar with an edit box, a send button and an emoticon panel that swaps places with
 * the soft keyboard. The keyboard height is taken as the root view height minus the bottom of the
 * visible window frame, minus the navigation bar on newer SDKs. That height is stored in
 * ConfigService under "config_soft_input_height" and used to make the emoticon panel as tall as
 * the keyboard. While the panel and keyboard swap, the bound content view is pinned to its pixel
 * height with weight 0, and its weight is set back to 1 after 100 ms so it does not jump during
 * the change. init must run once to load the emoticon groups and hook up the panel listener. A
 * text watcher enables the send button from the typed text and the length limits.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 带表情的输入菜单
 * 
 */
public class EmoticonInputMenu extends LinearLayout implements
		View.OnClickListener {
	/** 默认表情菜单高度:240dp */
	private static final int DEFAULT_EMOTICON_MENU_HEIGHT = 240;
	private LayoutInflater layoutInflater;
	/** 头像 */
	private ImageView imageView_header;
	/** 编辑框 */
	private EditText editText;
	/** 表情 */
	private ImageView imageView_emoticon;
	/** 发送按钮 */
	private Button button_send;
	/** 表情菜单 */
	private EmoticonMenu emoticonMenu;
	/** 菜单内容父视图 */
	private LinearLayout inputPanel;
	private Activity activity;
	private Context context;
	private InputMethodManager inputManager;
	private boolean inited;
	private OnInputMenuListener onInputMenuListener;
	/**
	 * Default limits allow 1 to 2000 characters. They are checked against the untrimmed length.
	 */
	private int inputLimitMin = 1, inputLimitMax = 2000;;

	// 输入法软键盘可弹出来，改变屏幕区域，影响内容可视区域高度，需要动态控制高度
	private View contentView;
	private View keyboardRoot;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	public EmoticonInputMenu(Context context) {
		super(context);
		initView(context);
	}

	public EmoticonInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated into this view. The activity is known here only when the context is
	 * an Activity; otherwise the keyboard listener is not installed until init supplies one and
	 * the view is attached.
	 */
	private void initView(final Context context) {
		this.context = context;
		if(context instanceof Activity)
			activity = (Activity) context;
		layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.layout_paragraph_comment_input_emoticon,this);
		imageView_header = (ImageView) findViewById(R.id.img_head);
		editText = (EditText) findViewById(R.id.editText_comment);
		imageView_emoticon = (ImageView) findViewById(R.id.button_emoticon);
		button_send = (Button) findViewById(R.id.button_send);
		emoticonMenu = (EmoticonMenu) findViewById(R.id.emoticon_menu);
		inputPanel = (LinearLayout) findViewById(R.id.input_menu);
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imageView_emoticon.setOnClickListener(this);
		button_send.setOnClickListener(this);
		button_send.setEnabled(false);
		
		if(editText!=null){
			editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Tapping the text while the panel is open swaps the panel for the keyboard.
					// Returning false lets the EditText still handle the touch for focus and
					// cursor placement.
					if(event.getAction() == MotionEvent.ACTION_UP&&emoticonMenu.isShown()) {
						lockContentHeight();
						closeEmoticonMenu();
						showKeyboard();
						unlockContentHeightDelayed();
					}
					return false;
				}
			});
			editText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start,	int count, int after) {}
				public void afterTextChanged(Editable s) {
					// Send is enabled only when the trimmed text passes StringUtil.strNotNull and
					// the raw length is inside the limits. For example, with max 2000, a
					// 2001-character text disables the button.
					String str = s.toString().trim();
					if(StringUtil.strNotNull(str)){
						if (s.length() >= inputLimitMin && s.length() <= inputLimitMax) {
							if (button_send != null)
								button_send.setEnabled(true);
						} else if (button_send != null)
							button_send.setEnabled(false);
					}
					else if (button_send != null)
						button_send.setEnabled(false);

				}
			});
		}
		if(emoticonMenu!=null)
			emoticonMenu.setVisibility(View.GONE);
		addKeyboardListener();
	}
	
	/**
	 * This is called from the constructor and again on attach. Any earlier registration is removed
	 * first, so only one listener stays on the decor view.
	 */
	private void addKeyboardListener(){
		if(activity!=null){
			final View root = activity.getWindow().getDecorView();
			if(root!=null){
				if(keyboardRoot!=null&&keyboardListener!=null)
					keyboardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
				keyboardRoot = root;
				keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
				        Rect r = new Rect();
				        root.getWindowVisibleDisplayFrame(r);
				        int screenHeight = root.getRootView().getHeight();

				        // Example: a root height of 1920 and a visible bottom of 1100 give 820;
				        // subtracting a 120 px navigation bar leaves 700, which is saved. Gaps of
				        // 100 px or less are treated as no keyboard.
				        int heightDifference = screenHeight - r.bottom;
				        if(heightDifference>100){
				        	if(Build.VERSION.SDK_INT>=20){
				        		heightDifference -= getSoftButtonsBarHeight();
				        	}
				        	if(heightDifference>100){
				        		int saved = getSavedSoftInputHeight();
				        		// The height is written only when it changes. A layout of this
				        		// view and its parent is then requested after 100 ms so the new
				        		// height can be picked up.
				        		if(saved!=heightDifference){
				        			ConfigService.saveValue("config_soft_input_height", heightDifference);
				        			if(editText!=null){
				        				postDelayed(new Runnable() {
											@Override
											public void run() {
												requestLayout();
												if(getParent()!=null)
													(getParent()).requestLayout();
											}
										}, 100);
				        			}
				        		}
				        	}
				        }
					}
				};
				root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addKeyboardListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The global layout listener is unregistered from the decor view when this view leaves the
		// window.
		if(keyboardRoot!=null&&keyboardListener!=null)
			keyboardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
		super.onDetachedFromWindow();
	}

	/**
	 * Only the first call has any effect, and later calls are ignored even with different groups.
	 * Null groups are replaced by one default group that uses the smile drawable.
	 */
	public void init(Activity activity,List<EmoticonGroup> emoticonGroups) {
		if (!inited){
			if(activity!=null)
				this.activity = activity;
			if (emoticonGroups == null) {
				emoticonGroups = new ArrayList<EmoticonGroup>();
				emoticonGroups.add(new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0()));
			}
			if(emoticonMenu!=null)
				emoticonMenu.init(emoticonGroups);
			setListener();
			inited = true;
		}
	}

	public void init(Activity activity) {
		init(activity, null);
	}

	public void init(List<EmoticonGroup> emoticonGroups) {
		init(null, emoticonGroups);
	}

	public void init() {
		init(null, null);
	}

	protected void setListener() {
		if(emoticonMenu!=null){
			emoticonMenu.setOnEmoticonMenuListener(new EmoticonMenuBase.EmoticonMenuListener() {
				
				@Override
				public void onExpressionClicked(EnumEmoticon emoticon) {
					// The emoticon's description is turned into text by
					// EnumEmoticon.textToEmotion, and the result is appended at the end of the
					// edit box.
					onEmoticonInputEvent(EnumEmoticon.textToEmotion(
							emoticon.getDesc(), getContext()));
				}
				
				@Override
				public void onDeleteImageClicked() {
					onEmoticonDeleteEvent();
				}
			});
		}
	}
	
	/**
	 * 显示输入表情文字
	 */
	public void onEmoticonInputEvent(CharSequence charSequence){
		editText.append(charSequence);
	}
	
	/**
	 * 删除表情文字
	 */
	public void onEmoticonDeleteEvent(){
		// Builds a simulated DEL key-down flagged as coming from the soft keyboard, so the
		// EditText removes text before the cursor as a backspace would. Nothing is sent when the
		// box is empty.
		int action = KeyEvent.ACTION_DOWN;
		int code = KeyEvent.KEYCODE_DEL;
		KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		String text = editText.getText().toString();
		if(!TextUtils.isEmpty(text))
			editText.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_send:
				// The listener receives the untrimmed text.
				if(onInputMenuListener!=null)
					onInputMenuListener.clickSendButton(editText.getText().toString());
				break;
			case R.id.button_emoticon:
				toggleEmoticonButton();
				break;
			default:break;
		}
	}
	
	/**
	 * 执行发送动作
	 */
	public void performSend() {
		// Clicking only when the button is enabled keeps the same rule the text watcher applies.
		if (button_send != null && button_send.isEnabled())
			button_send.performClick();
	}

	/**
	 * 隐藏表情菜单
	 */
	private void closeEmoticonMenu() {
		if (emoticonMenu != null && imageView_emoticon != null) {
			emoticonMenu.setVisibility(View.GONE);
			imageView_emoticon.setImageResource(R.drawable.emoticon_btn_normal);
		}
	}
	
	/**
	 * 显示表情菜单
	 */
	public void showEmoticonMenu(boolean hideSoftInput) {
		if (emoticonMenu != null && imageView_emoticon != null) {
			if(hideSoftInput)
				hideKeyboard();
			setEmotionHeight();
			emoticonMenu.setVisibility(View.VISIBLE);
			imageView_emoticon.setImageResource(R.drawable.emoticon_btn_pressed);
		}
	}
	
	/**
	 * 显示或隐藏表情框
	 */
	private void toggleEmoticonButton() {
		if(emoticonMenu!=null) {
			if (emoticonMenu.getVisibility() == View.VISIBLE) {
				// The order matters: pin the content height, swap the panel for the keyboard, then
				// release the weight after 100 ms.
				lockContentHeight();
				closeEmoticonMenu();
				showKeyboard();
				unlockContentHeightDelayed();
			} else {
				// When the keyboard is up, the content is pinned before switching so it does not
				// stretch into the keyboard's space before the panel appears.
				if (isSoftInputShown()) {
					lockContentHeight();
					hideKeyboard();
					showEmoticonMenu(true);
					unlockContentHeightDelayed();
				} else
					showEmoticonMenu(true);
			}
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(long delay) {
		if (editText != null) {
			// Even with a delay of 0, hiding runs later as a posted message, not inside this call.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			}, delay);
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		hideKeyboard(0);
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard(long delay) {
		if (editText != null){
			// Focus is requested at once, and the show request is posted so it runs after focus
			// has moved to the edit box.
			editText.requestFocus();
			postDelayed(new Runnable() {
				@Override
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
	 * 得到软键盘高度
	 */
	private int getSupportSoftInputHeight() {
		// Without an activity this returns a fixed 100 dp. With one, it measures the same gap as
		// the layout listener and saves it when it is above 50 px.
		int softInputHeight = 0;
		if(activity==null)
			softInputHeight = DensityUtil.dip2px(context, 100);
		else{
			Rect r = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
			softInputHeight = screenHeight - r.bottom;
			if(Build.VERSION.SDK_INT>=20)
				softInputHeight -= getSoftButtonsBarHeight();
			
			if(softInputHeight>50)
				ConfigService.saveValue("config_soft_input_height", softInputHeight);
		}
		return softInputHeight;
	}
	
	/**
	 * 获取保存的软键盘高度
	 */
	public int getSavedSoftInputHeight() {
		return ConfigService.getIntValue("config_soft_input_height", 0);
	}
	
	/**
	 * 获取虚拟按键栏高度
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private int getSoftButtonsBarHeight() {
		// Real display height minus usable height gives the navigation bar height. getRealMetrics
		// needs API 17, and the callers use this only on SDK 20 and above.
		if(activity!=null) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int usableHeight = metrics.heightPixels;
		    activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		    int realHeight = metrics.heightPixels;
		    if (realHeight > usableHeight)
		        return realHeight - usableHeight;
		    else
		        return 0;
		}
		return 0;
	}
	
	/**
	 * 是否已显示键盘
	 */
	private boolean isSoftInputShown() {
		// Any positive gap counts as the keyboard being shown. Without an activity the 100 dp
		// fallback makes this always true.
		return getSupportSoftInputHeight() > 0;
	}


	/**
	 * 绑定内容视图
	 */
	public void bindToContent(View contentView) {
		// The content view's layout params must be LinearLayout.LayoutParams, because lock and
		// unlock cast them to that type.
		this.contentView = contentView;
	}


	/**
	 * 锁定contentView的高度
	 */
	private void lockContentHeight() {
		if(contentView!=null){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			// The params are changed without a layout request, so the pinned height takes effect
			// on the next layout pass.
			params.height = contentView.getHeight();
			params.weight = 0.0F;
		}
	}
	
	/**
	 * 延迟恢复内容视图的权重
	 */
	private void unlockContentHeightDelayed() {
		if(editText!=null&&contentView!=null){
			postDelayed(new Runnable() {
				@Override
				public void run() {
					((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
				}
			}, 100);
		}
	}

	private void setEmotionHeight() {
		if(emoticonMenu!=null){
			// Fallback chain: live keyboard height, then the saved height, then 240 dp. For
			// example, with the keyboard closed and nothing saved at density 3, the panel becomes
			// 720 px.
			int height = getSupportSoftInputHeight();
			if(height<=50)
				height = getSavedSoftInputHeight();
			if(height<=50)
				height = DensityUtil.dip2px(getContext(),DEFAULT_EMOTICON_MENU_HEIGHT);
			System.out.println("-->设置表情键盘高度="+height);
			emoticonMenu.getLayoutParams().height = height;
			emoticonMenu.getPagerView().requestLayout();
		}
	}

	private void setEmotionHeight(int keyboardHeight) {
		if (emoticonMenu != null){
			int height = keyboardHeight;
			// A given height below 100 is replaced by a measured or saved one. If both are 0 or
			// less, the panel is left at its current size.
			if (height < 100) {//< 100 说明键盘没有弹出  
				height = getSupportSoftInputHeight();
				if (height==0) 
					height = getSavedSoftInputHeight();
				if (height<=0) {
					emoticonMenu.post(new Runnable() {
						@Override
						public void run() {
							emoticonMenu.getMeasuredHeight();
						}
					});
					return;
				}
			}
			ViewGroup.LayoutParams params = emoticonMenu.getLayoutParams();
			params.height = height;
			emoticonMenu.requestLayout();
			requestLayout();
		}
	}

	/**
	 * 是否消耗返回键事件
	 */
	public boolean interceptBackPress() {
		boolean flag = false;
		// isShown is true only when the panel and all its ancestors are visible, so the back key
		// is consumed only while the panel can be seen.
		if (emoticonMenu != null && emoticonMenu.isShown()) {
			closeEmoticonMenu();
			flag = true;
		}
		return flag;
	}

	public void setHint(CharSequence text) {
		if(editText!=null)
			editText.setHint(text);
	}
	public void setHint(int res) {
		if(editText!=null)
			editText.setHint(getContext().getString(res));
	}
	public void setText(String text) {
		if(editText!=null)
			editText.setText(text);
	}
	public void setText(int res) {
		if(editText!=null)
			editText.setText(getResources().getString(res));
	}

	public void clearText(){
		if(editText!=null)
			editText.setText(null);
	}

	public String getEditTextString(){
		return editText!=null?editText.getText().toString():"";
	}

	public CharSequence getEditTextCharSeq(){
		// Returns an empty string when the edit box was not found in the layout.
		return editText!=null?editText.getText():"";
	}
	
	/**
	 * 输入框获取焦点
	 */
	public void requestFocusEditText() {
		if(editText!=null)
			editText.requestFocus();
		closeEmoticonMenu();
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
	
	/**
	 * 查询菜单是否已经初始化
	 */
	public boolean isInited(){
		return  inited;
	}

	public EmoticonMenu getEmoticonMenu() {
		return emoticonMenu;
	}

	public void setOnInputMenuListener(OnInputMenuListener onInputMenuListener) {
		this.onInputMenuListener = onInputMenuListener;
	}

	public void setMaxInputLimit(int max) {
		this.inputLimitMax = max;
	}

	public void setMinInputLimit(int min) {
		this.inputLimitMin = min;
	}

	public interface OnInputMenuListener {
		void clickSendButton(String inputStr);
	}
}
