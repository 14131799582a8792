/*
 * Phone or email sign-in form with a second mode for phone registration. A radio group switches
 * one set of fields between the two modes, and `MODE` tells the shared button which flow to run.
 * Each flow checks the input and encrypts the sensitive values with a fresh `RSACodeHelper`. It
 * then posts them on a sync thread that reports back through `handler`. `handleMessage` dismisses
 * the progress dialog, drops the reply if the fragment is destroyed or `cancel` is set, and
 * dispatches on `msg.what`. A global layout listener also stores the measured soft keyboard height
 * in `ConfigService`.
 */
package com.solviro.reader.activity.setting.user;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ChapterReplyCtrl;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 塑梦登录
 */
public class SNDreamLoginFragment extends BaseFragment implements
		View.OnClickListener, DialogInterface.OnCancelListener {
	/** login */
	private static final int WHAT_LOGIN = 9;
	/**
	 * Request codes that `handleMessage` switches on to tell login, verification-code and
	 * registration replies apart.
	 */
	private static final int WHAT_FETCH_CODE = 1;
	private static final int WHAT_REGISTER_SEND = 2;
	/**
	 * Progress codes carry no reply body, so `handleMessage` handles them before it reads
	 * `msg.obj`.
	 */
	private final static int WHAT_SHOW_PROGRESS = 10;
	private final static int WHAT_HIDE_PROGRESS = 11;

	/** 网页登录 */
	public static final int WEB_LOGIN = 1000;
	/** 注册成功返回onActivityResult()resultCode */
	public static final int RESULT_CODE_REGISTER_PHONE = 1001;
	/** 注册返回onActivityResult()requestCode */
	public static final int REQUEST_CODE_REGISTER_PHONE = 1002;

	private static final int MODE_LOGIN = 0;
	private static final int MODE_REGISTER = 1;

	private View rootView;
	private EditText editText_phone;
	private EditText editText_password;

	private TextView textView_forgetPW;
	private RadioGroup radioGroup;
	private RadioButton radioButton_login;
	private RadioButton radioButton_register;
	private View layout_code;
	private CardView cardView;
	private FrameLayout layout_loginButton;

	/**
	 * Chooses whether the login button calls `login()` or `register()`; only the radio group
	 * listener changes it.
	 */
	private int MODE = MODE_LOGIN;

	private ProgressDialog pd;
	/**
	 * Set by `onCancel`, which makes `handleMessage` drop later replies; each new request resets
	 * it to false before it starts.
	 */
	private boolean cancel;

	private StringSyncThread syncRegisterThread;
	private TextView textView_getCode;
	/**
	 * `sendRegister` refuses to run until this is true. It is set both when a code request is sent
	 * and when it succeeds, and the shown code never clears it.
	 */
	private boolean sendBtnEnable = false;
	private EditText editText_code;

	/**
	 * `str_phone` and `str_password` keep the login-mode entries while register mode clears the
	 * fields, so switching back can restore them.
	 */
	private String str_phone, str_password, str_inutPhoneOrEmail,
			str_inputPhone, str_passwordRegister, str_phoneRegister;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_sndream_login, container, false);
		// `initView` must run before `initListener`, because the listeners are attached to the
		// views it looks up.
		initView();
		initListener();
		// `getString` needs an attached fragment, so the hint strings stay null when it is not
		// added.
		if (isAdded()) {
			str_inputPhone = this.getString(R.string.login_text_phone);
			str_inutPhoneOrEmail = this
					.getString(R.string.login_text_email_or_phone);
		}

		addKeyboardListener();

		return rootView;
	}

	private void initListener() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						// Returning to login restores the values saved when register mode was
						// entered and allows email text in the phone field.
						case R.id.radioButton_login_login:
							layout_code.setVisibility(View.INVISIBLE);
							textView_forgetPW.setVisibility(View.VISIBLE);
							editText_phone.setHint(str_inutPhoneOrEmail);
							editText_phone.setText(str_phone);
							editText_password.setText(str_password);
							editText_phone.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

							MODE = MODE_LOGIN;

							break;
						case R.id.radioButton_login_register:
							layout_code.setVisibility(View.VISIBLE);
							textView_forgetPW.setVisibility(View.INVISIBLE);
							editText_phone.setHint(str_inputPhone);
							// Saves the login entries before clearing the fields, so register mode
							// starts empty and login mode can be restored later.
							str_password = editText_password.getText()
									.toString();
							str_phone = editText_phone.getText().toString();
							editText_phone.setText(null);
							editText_password.setText(null);
							editText_phone.setInputType(InputType.TYPE_CLASS_PHONE);

							MODE = MODE_REGISTER;

							break;
						default:
							break;
						}
					}
				});

		layout_loginButton.setOnClickListener(this);
		textView_getCode.setOnClickListener(this);
		textView_forgetPW.setOnClickListener(this);
	}

	private void initView() {
		editText_phone = (EditText) rootView
				.findViewById(R.id.editText_login_phone);
		editText_password = (EditText) rootView
				.findViewById(R.id.editText_login_password);
		editText_code = (EditText) rootView
				.findViewById(R.id.editText_login_code);
		textView_forgetPW = (TextView) rootView
				.findViewById(R.id.textView_login_forget_password);
		textView_getCode = (TextView) rootView
				.findViewById(R.id.textView_login_get_code);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_login);
		radioButton_login = (RadioButton) rootView
				.findViewById(R.id.radioButton_login_login);
		radioButton_register = (RadioButton) rootView
				.findViewById(R.id.radioButton_login_register);
		layout_code = rootView.findViewById(R.id.layout_login_code);
		cardView = (CardView) rootView.findViewById(R.id.cardView_login);
		layout_loginButton = (FrameLayout) rootView
				.findViewById(R.id.layout_login_button);
		layout_code.setVisibility(View.INVISIBLE);
		textView_forgetPW.setVisibility(View.VISIBLE);

		// Prefills the name that `login(email, password)` saved under "email".
		str_phone = ConfigService.getStringValue("email");
		editText_phone.setText(str_phone);//填充登录名

		if (isAdded() && cardView != null) {
			// 用DisplayMetrics 来实现自适应问题
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = getActivity().getWindowManager();
			wm.getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// Example: a 1080x1920 screen keeps rate 0.14, giving side margins of 151 px and a top
			// margin of 1920*0.13 = 249 px. A screen 480 px wide uses 0.08, so an 800 px tall one
			// gets 38 px sides and a 56 px top.
			double rate = 0.14; // 屏幕占cardview占比
			if (width <= 480)
				rate = 0.08;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) (width * rate), (int) (height * (rate-0.01)),
					(int) (width * rate), ChapterReplyCtrl.DensityUtil.dip2px(getActivity(), 10));
			cardView.setLayoutParams(params);

		}
	}

	private void addKeyboardListener() {
		if (getActivity() != null) {
			final View root = getActivity().getWindow().getDecorView();
			if (root != null) {
				root.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// Keyboard height is the root view height minus the bottom of the
								// visible frame. For example, 1920 - 1100 = 820, which is above
								// 100 and counts as the keyboard being open. From API 20 the
								// navigation bar height is subtracted, and only a positive result
								// is saved.
								Rect rect = new Rect();
								root.getWindowVisibleDisplayFrame(rect);
								int softKeyboardHeight = root.getRootView()
										.getHeight() - rect.bottom;
								if (softKeyboardHeight > 100) {// 当作是键盘弹起
																// ,小于100即收起
									if (Build.VERSION.SDK_INT >= 20) {
										// 减去底部虚拟按键栏的高度
										softKeyboardHeight = softKeyboardHeight
												- getSoftButtonsBarHeight();
									}
									System.out.println("--->键盘弹起, 高度="
											+ softKeyboardHeight);
									if (softKeyboardHeight < 0) {
										LogUtil.logw("", "警告：键盘高度获取结果为 "
												+ softKeyboardHeight);
									}
									if (softKeyboardHeight > 0) {
										ConfigService.saveValue(
												"config_soft_input_height",
												softKeyboardHeight);
									}
								}
							}
						});
			}
		}
	}

	/**
	 * 底部虚拟按键栏的高度
	 */
	@TargetApi(17)
	private int getSoftButtonsBarHeight() {
		int result = 0;
		if (getActivity() == null) {
			result = DensityUtil.dip2px(getActivity(), 40);
		} else {
			// Navigation bar height is the real display height minus the usable height, for
			// example 1920 - 1794 = 126 px. It is 0 when the two are equal.
			DisplayMetrics metrics = new DisplayMetrics();
			// 这个方法获取可能不是真实屏幕的高度
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int usableHeight = metrics.heightPixels;
			// 获取当前屏幕的真实高度
			getActivity().getWindowManager().getDefaultDisplay()
					.getRealMetrics(metrics);
			int realHeight = metrics.heightPixels;
			if (realHeight > usableHeight) {
				result = realHeight - usableHeight;
			} else {
				result = 0;
			}
		}
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message dismisses the current dialog before anything else, so a reply or a hide
		// request always removes the loading dialog.
		boolean handleMsg = true;
		if (onDestory) {
			return false;
		}
		if (pd != null) {
			pd.dismiss();
		}
		if (cancel) {
			return false;
		}
		// loading 消息不带返回结果
		if (msg.what == WHAT_SHOW_PROGRESS) {
			if (isAdded()) {
				pd = ProgressDialog.show(getActivity(),
						getString(R.string.dialog_title),
						getString(R.string.login_waiting), true, true, this);
				// This loading dialog ignores back presses, so `onCancel` cannot fire for it.
				pd.setCancelable(false);
			}
			return false;
		}
		if (msg.what == WHAT_HIDE_PROGRESS) {
			// 用来隐藏loading
			return false;
		}
		// A null body means the request failed; a toast is shown and no JSON is parsed.
		String result = (String) msg.obj;
		if (result == null && isAdded()) {
			Toast.makeText(getActivity(), R.string.network_server_fail,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		JSONObject json = JsonUtil.getJSONObject(result);
		String message = JsonUtil.getString(json, "message");
		// `money` is read for every reply but is only used by a successful login.
		int money = JsonUtil.getInt(json, "money");

		switch (msg.what) {
		case WHAT_LOGIN:
			if (JsonUtil.getBoolean(json, "result")) {
				setNormLogin(json);
				finishMe(money);
			} else {
				showErrorLogin(message);
			}
			break;

		case WHAT_FETCH_CODE:
			if (JsonUtil.getBoolean(json, "result")) {
				onFetchCodeSuccess();
			} else {
				onFetchCodeFailed(json);
			}
			break;

		case WHAT_REGISTER_SEND:
			if (JsonUtil.getBoolean(json, "result")) {
				onRegisterSendSuccess(json);
			} else {
				onRegisterSendFailed(json);
			}
			break;
		default:
			break;
		}
		return handleMsg;
	}

	@Override
	public void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A web login result passes the URL from the "key" extra to a `LoginSyncThread`. The
		// loading dialog is shown through the handler first.
		if (WEB_LOGIN == requestCode
				&& resultCode == WEB_LOGIN) {
			showLoading();
			String url = data.getStringExtra("key");
			syncThread = new LoginSyncThread(handler, url);
			syncThread.execute(EnumMethodType.GET);

		}
		// A successful phone registration in another screen closes this login screen as well.
		if (REQUEST_CODE_REGISTER_PHONE == requestCode
				&& resultCode == RESULT_CODE_REGISTER_PHONE) {
			getActivity().finish();// 关闭登录页面
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is refused with a toast while there is no network.
		if (!isNetworkConnected()) {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		switch (v.getId()) {
		case R.id.layout_login_button:
			if (MODE == MODE_LOGIN) {
				login();
			} else {
				register();
			}
			break;
		case R.id.textView_login_forget_password:
			forgetPassword();
			break;
		case R.id.textView_login_get_code:
			fetchVerifyCode();
			break;
		}
	}

	/**
     * 忘记密码
     */
	private void forgetPassword() {
		Intent toForgetPageIntent = new Intent();
		toForgetPageIntent.setClass(getActivity(), PasswordForgetActivity.class);
		startActivity(toForgetPageIntent);
	}

	private void register() {
		sendRegister();
	}

	private void login() {
		String email = editText_phone.getText().toString();
		String password = editText_password.getText().toString();
		// Checks run in order, each focusing the field at fault and stopping: an empty name, then
		// a name that is neither an email nor a mobile number, then an empty password.
		if (email == null || "".equals(email)) {
			editText_phone.requestFocus();
			if (isAdded())
				Toast.makeText(getActivity(),
						R.string.please_input_email_or_phone, Toast.LENGTH_SHORT)
						.show();
			return;
		}
		if (!Validation.emailCheck(email) && !Validation.mobileCheck(email)) {
			editText_phone.requestFocus();
			if (isAdded())
				Toast.makeText(getActivity(),
						R.string.please_input_email_or_phone_error,
						Toast.LENGTH_SHORT).show();
			return;
		}
		if (password == null || "".equals(password)) {
			editText_password.requestFocus();
			if (isAdded())
				Toast.makeText(getActivity(), R.string.please_input_password,
						Toast.LENGTH_SHORT).show();
			return;
		}

		// This dialog passes `this` as its cancel listener, so pressing back calls `onCancel` and
		// stops the request.
		pd = ProgressDialog.show(getActivity(),
				getString(R.string.dialog_title),
				getString(R.string.login_waiting), true, true, this);
		login(email, password);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops `syncThread`. Even if the thread still returns, `handleMessage` drops its reply
		// because `cancel` is now true.
		cancel = true;
		cancelThread(syncThread);
	}

	private void showErrorLogin(String message) {
		if (StringUtil.strIsNull(message)) {
			// Falls back to a default text when the server gives no message.
			message = "登录失败";
		}
		if (isAdded())
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void login(String email, String password) {
		cancel = false;
		Map<String, Object> params = new HashMap<String, Object>();
		// A new helper gets `initKey()` before each use; the email and password are sent only in
		// encrypted form.
		RSACodeHelper rsaCodeHelper = new RSACodeHelper();
		rsaCodeHelper.initKey();
		params.put("email", rsaCodeHelper.encrypt(email)); // 加密的email和password
		params.put("password", rsaCodeHelper.encrypt(password));
		syncThread = new LoginSyncThread(handler,
				"/accounts/login1", WHAT_LOGIN, params);
		syncThread.execute(EnumMethodType.POST);

		// Saves the name as soon as the request starts, whatever its result, so `initView`
		// prefills it next time.
		ConfigService.saveValue("email", //保存登录名
				email);
	}

	private void finishMe(int money) {
		// Hides the keyboard, then finishes with result code 1. The result carries `money` and
		// passes on the launching intent's "dType", which defaults to 0.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		Intent it = new Intent();
		it.putExtra("money", money);
		it.putExtra("dType",
						getActivity().getIntent().getIntExtra(
								"dType", 0));
		getActivity().setResult(1, it);
		getActivity().finish();
	}

	private void showLoading() {
		// Shows loading by posting through the handler, so the dialog is created inside
		// `handleMessage`.
		Message message = handler.obtainMessage();
		message.what = WHAT_SHOW_PROGRESS;
		message.sendToTarget();
	}

	private void hideLoading() {
		Message message = handler.obtainMessage();
		// Only needs to reach `handleMessage`, which dismisses `pd` before it checks the message
		// code.
		message.what = WHAT_HIDE_PROGRESS;
		message.sendToTarget();
	}

	private void fetchVerifyCode() {
		String phone = editText_phone.getText().toString().trim();
		// The number must pass `mobileCheck` and be exactly 11 characters long.
		if (!Validation.mobileCheck(phone) || phone.length() != 11) {
			showMessage(getString(R.string.please_write_right_phone_num));
		} else {
			// 获取短信验证码
			cancel = false;
			RSACodeHelper rsaCodeHelper = new RSACodeHelper();
			rsaCodeHelper.initKey();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", rsaCodeHelper.encrypt(phone)); // 加密的phone
			params.put("from", "sign");
			syncThread = new StringSyncThread(handler,
					"/mobile/send", WHAT_FETCH_CODE,
					params);
			syncThread.execute(EnumMethodType.POST);

			// Registration is allowed as soon as a code is requested, before the server replies.
			sendBtnEnable = true;
			// This dialog has no cancel listener; the reply that reaches `handleMessage` dismisses
			// it.
			pd = ProgressDialog.show(getActivity(),
					getString(R.string.dialog_title), "发送请求中，请稍后。");
		}
	}

	private void sendRegister() {
		if (!sendBtnEnable) {
			showMessage(getString(R.string.please_get_code_first));
		} else {
			String phoneNum = editText_phone.getText().toString().trim();
			String codeNum = editText_code.getText().toString().trim();
			String password = editText_password.getText().toString().trim();
			// Checks run in order: the code is present, then the phone passes `telCheck` with 11
			// characters, then the password passes `pwdCheck`. Only the first failure is shown.
			if (StringUtil.strIsNull(codeNum)) {
				showMessage(getString(R.string.please_input_code));
			} else if (!Validation.telCheck(phoneNum) || phoneNum.length() != 11) {
				showMessage(getString(R.string.validate_phone_failed));
			} else if (!Validation.pwdCheck(password)) {
				showMessage(getString(R.string.validate_pwd_failed));
			} else {
				cancel = false;
				Map<String, Object> params = new HashMap<String, Object>();
				RSACodeHelper rsaCodeHelper = new RSACodeHelper();
				rsaCodeHelper.initKey();
				params.put("mobile", rsaCodeHelper.encrypt(phoneNum)); // 加密的phone
				params.put("password", rsaCodeHelper.encrypt(password));// 加密的password
				// The code is sent as typed, while the mobile number and password are encrypted.
				params.put("code", codeNum);
				syncRegisterThread = new StringSyncThread(handler,
						"/accounts2/register/encode",
						WHAT_REGISTER_SEND, params);
				syncRegisterThread.execute(EnumMethodType.POST);
				// The get-code label is reset and made clickable as soon as the registration is
				// sent.
				setFetchPhoneCodeBtnEnable();
				pd = ProgressDialog
						.show(getActivity(), getString(R.string.dialog_title),
								"发送请求中，请稍后。");
			}
		}
	}

	private void setFetchPhoneCodeBtnEnable() {
		textView_getCode.setText(R.string.register_get_code);
		textView_getCode.setClickable(true);
	}

	private void showMessage(String msg) {
		if (isAdded())
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	private void onFetchCodeSuccess() {
		sendBtnEnable = true;
		textView_getCode.setClickable(false);
		textView_getCode.setText("60秒");
		// Counts down 60 s in 1 s ticks. For example, 45300 ms left shows "还有45秒" because integer
		// division drops the remainder. When the countdown ends the button is usable again.
		CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				textView_getCode.setText("还有" + millisUntilFinished / 1000
						+ "秒");
			}

			@Override
			public void onFinish() {
				setFetchPhoneCodeBtnEnable();
			}
		};
		countDownTimer.start();
	}

	private void onFetchCodeFailed(JSONObject jsonObject) {
		showError(jsonObject);
	}

	private void showError(JSONObject jsonObject) {
		String message = JsonUtil.getString(jsonObject,
				"message");
		// Shows a toast only when the reply has a non-empty message; otherwise the failure passes
		// silently.
		if (StringUtil.strNotNull(message)) {
			showMessage(message);
		}
	}

	private void onRegisterSendSuccess(JSONObject json) {
		showMessage("注册成功");
		setNormLogin(json);
		// On success it sets the registration result code without finishing the activity.
		if (isAdded()) {
			getActivity().setResult(RESULT_CODE_REGISTER_PHONE);
		}
	}

	private void onRegisterSendFailed(JSONObject jsonObject) {
		showError(jsonObject);
	}

}
