/*
 * Binds a phone number and password to the current account in two round trips. fetchVerifyCode
 * checks the number, encrypts it with RSACodeHelper and posts it to /mobile/send on a
 * StringSyncThread. The reply comes back through handleMessage, which on success enables the bind
 * button and locks the code button for 60 seconds. sendRegister then re-reads the fields and posts
 * the encrypted number and password, plus the plain code, to /mobile/bind. A successful reply
 * clears the visitor state, returns RESULT_OK and closes the screen, and both requests share the
 * progress dialog pd, which handleMessage dismisses.
 */
package com.solviro.reader.activity.userinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/***
 * 绑定手机页面
 *
 */
public class BindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener {

    /**
     * Message what codes that tell handleMessage which of the two requests a reply belongs to;
     * each request thread is created with one of them.
     */
    private static final int WHAT_FETCH_CODE        = 0x01;
    private static final int WHAT_REGISTER_SEND     = 0x02;

    private EditText         phoneNumView, codeNumView, passView;
    /**
     * Set only by sendRegister at click time; fetchVerifyCode reads the number into a local
     * variable of the same name instead, so these hold the last bind attempt.
     */
    private String           phoneNum, codeNum, password;

    /**
     * Holds the bind request; the verification-code request is kept in the inherited syncThread
     * field instead.
     */
    private StringSyncThread syncRegisterThread;
    private ProgressDialog   pd;
    private CountDownTimer   countDownTimer;
    private TextView         fetchPhoneCodeBtn, registerSendBtn;
    /**
     * Gate checked by sendRegister; it turns true as soon as a code request is sent, not when it
     * succeeds, while the bind button itself stays disabled until onFetchCodeSuccess enables it.
     */
    private boolean          sendBtnEnable       = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBar(true);
        setContentView(R.layout.activity_bind_phone);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(root, toolBar, getString(R.string.text_bind_phone));
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the lockout timer so its onTick and onFinish no longer write to the button after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /***
     * 初始化界面
     */
    private void initViews() {

        phoneNumView = (EditText) findViewById(R.id.register_phone);
        codeNumView = (EditText) findViewById(R.id.register_verify);
        passView = (EditText) findViewById(R.id.register_pass);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.register_get_code);
        registerSendBtn = (TextView) findViewById(R.id.register_btn);

        fetchPhoneCodeBtn.setOnClickListener(this);
        registerSendBtn.setOnClickListener(this);

        // The bind button starts disabled and greyed, so it cannot be clicked before a code
        // request succeeds.
        setRegisterSendBtnAble(false, "");
    }

    /***
     * 绑定界面，发送按钮是否可用
     */
    private void setRegisterSendBtnAble(boolean isEnabled, String btnText) {
        // Enabled state and background colour are set together so the look matches clickability; a
        // null or empty btnText falls back to the default label.
        registerSendBtn.setEnabled(isEnabled);
        registerSendBtn.setBackgroundColor(ContextCompat.getColor(this,
                isEnabled ? R.color.login_bg_normal : R.color.brown_btn_disabled_bg));
        registerSendBtn.setText(StringUtil.strIsNull(btnText) ? "绑定" : btnText);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels only the inherited syncThread, which holds the verification-code request; the
        // bind request lives in syncRegisterThread.
        cancelThread(syncThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After teardown the reply is ignored and false is returned, skipping both the UI updates
        // and the dialog dismissal.
        if (onDestory)
            return false;
        // msg.obj carries the raw response text; for both request kinds the outcome is read from
        // its boolean result field.
        String str = (String) msg.obj;
        JSONObject jsonObject = JsonUtil.getJSONObject(str);
        switch (msg.what) {
            case WHAT_FETCH_CODE:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    onFetchCodeSuccess();
                } else {
                    onFetchCodeFailed(jsonObject);
                }
                break;

            case WHAT_REGISTER_SEND:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    onRegisterSendSuccess(jsonObject);
                } else {
                    onRegisterSendFailed(jsonObject);
                }
                break;
            default:
                break;
        }
        // pd is assigned whenever either request is sent, so one dismissal here covers both reply
        // kinds.
        pd.dismiss();
        return true;
    }

    private void onFetchCodeSuccess() {
        setRegisterSendBtnAble(true, "");
        sendBtnEnable = true;
        // The code button is locked and labelled with 60 seconds before the timer starts, because
        // the first onTick only arrives once the timer runs.
        fetchPhoneCodeBtn.setClickable(false);
        fetchPhoneCodeBtn.setText("60秒");
        // Any earlier timer is cancelled first so two timers never race to write the button label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: with 59,990 ms left the label shows 59 seconds.
                fetchPhoneCodeBtn.setText("还有" + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // When the minute ends, the original label and clickability are restored so a new
                // code can be requested.
                setFetchPhoneCodeBtnEnable();
            }
        };
        countDownTimer.start();
    }

    private void setFetchPhoneCodeBtnEnable() {
        fetchPhoneCodeBtn.setText(R.string.register_get_code);
        fetchPhoneCodeBtn.setClickable(true);
    }

    private void onFetchCodeFailed(JSONObject jsonobject) {
        showError(jsonobject);
    }

    private void onRegisterSendSuccess(JSONObject jsonobject) {
        showMessage(getString(R.string.bind_phone_success));
        // Binding turns a visitor into a full account, so the stored visiterLogin flag and the
        // application's visitor state are both cleared before RESULT_OK is returned to the caller.
        ConfigService.saveValue("visiterLogin", false);
        ReaderApplication.getInstance().setVisitor(false);
        setResult(RESULT_OK);
        finish();
    }

    private void onRegisterSendFailed(JSONObject jsonobject) {
        showError(jsonobject);
    }

    private void showMessage(String msg) {
        Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showMessage(int msg) {
        Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showError(JSONObject jsonobject) {
        // Code ac-62 is handled apart from other failures: the user is told to log in first and is
        // logged out. Any other failure shows the server message, or a fixed fallback when it is
        // empty.
        String message = JsonUtil.getString(jsonobject, "message");
        String code = JsonUtil.getString(jsonobject, "code");
        if ("ac-62".equals(code)) {
            showMessage(R.string.login_before_bind_phone);
            ReaderApplication.getInstance().logout(true);
        } else {
            if (StringUtil.strIsNull(message)) {
                message = "网络连接是失败";
            }
            showMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                fetchVerifyCode();
                break;

            case R.id.register_btn:
                sendRegister();
                break;
            default:
                break;
        }
    }

    /***
     * 请求验证码
     */
    private void fetchVerifyCode() {
        // This local phoneNum shadows the field, so requesting a code does not change the value
        // sendRegister uses.
        String phoneNum = phoneNumView.getText().toString().trim();
        if (!Validation.mobileCheck(phoneNum)) {
            showMessage(getString(R.string.please_write_right_phone_num));
        } else {
            // A new RSACodeHelper is built, and initKey is called on it, for each request before
            // encrypt is used.
            RSACodeHelper helper = new RSACodeHelper();
            helper.initKey();
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("mobile", helper.encrypt(phoneNum));
            // from is sent as sign here, whereas the rebind screen sends rebind to the same
            // endpoint.
            paramsMap.put("from", "sign");
            syncThread = new StringSyncThread(handler, "/mobile/send", WHAT_FETCH_CODE, paramsMap);
            syncThread.execute(EnumMethodType.POST);
            sendBtnEnable = true;
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
        }
    }

    /***
     * 绑定
     */
    private void sendRegister() {
        // Fails fast until a code has been requested at least once in this activity.
        if (!sendBtnEnable) {
            showMessage(getString(R.string.please_get_code_first));
        } else {
            phoneNum = phoneNumView.getText().toString().trim();
            codeNum = codeNumView.getText().toString().trim();
            password = passView.getText().toString().trim();
            // Checks run in a fixed order: empty code first, then the number via
            // Validation.telCheck, then the password via Validation.pwdCheck. Only the first
            // failure is reported.
            if (StringUtil.strIsNull(codeNum)) {
                showMessage(getString(R.string.please_input_code));
            } else if (!Validation.telCheck(phoneNum)) {
                showMessage(getString(R.string.validate_phone_failed));
            } else if (!Validation.pwdCheck(password)) {
                showMessage(getString(R.string.validate_pwd_failed));
            } else {
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                RSACodeHelper helper = new RSACodeHelper();
                helper.initKey();
                // The number is re-read from the field at this moment, so it is whatever the field
                // holds now, not necessarily the number the code was sent to.
                paramsMap.put("mobile", helper.encrypt(phoneNum));
                paramsMap.put("password", helper.encrypt(password));
                // The number and password are encrypted, but the verification code is sent as
                // typed.
                paramsMap.put("code", codeNum);
                syncRegisterThread = new StringSyncThread(handler, "/mobile/bind",
                        WHAT_REGISTER_SEND, paramsMap);
                syncRegisterThread.execute(EnumMethodType.POST);
                pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
            }
        }
    }
}
