/*
 * Replaces the phone number bound to the account, following the same two-step flow as the bind
 * screen but without a password. fetchVerifyCode validates and encrypts the new number and posts
 * it to /mobile/send marked rebind. A successful reply, routed by msg.what in handleMessage,
 * enables the submit button and locks the code button for 60 seconds. sendUpdatePhone then posts
 * the encrypted number and the plain code to /mobile/update, and success clears the visitor state,
 * returns RESULT_OK and finishes. The two requests share the progress dialog pd.
 */
package com.solviro.reader.activity.userinfo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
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
 * 重新绑定手机号
 *
 */
public class ReBindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener {

    /**
     * Message what codes that pair each reply in handleMessage with the request that produced it.
     */
    private static final int WHAT_FETCH_CODE    = 0x01;
    private static final int WHAT_UPDATE_SEND   = 0x02;

    private EditText         phoneNumView, codeNumView;
    /**
     * Set only by sendUpdatePhone; fetchVerifyCode reads the number into a local variable of the
     * same name.
     */
    private String           phoneNum, codeNum;

    /**
     * Holds the update request; the code request uses the inherited syncThread.
     */
    private StringSyncThread syncRegisterThread;
    private ProgressDialog   pd;
    private CountDownTimer   countDownTimer;
    private TextView         fetchPhoneCodeBtn, registerSendBtn;
    /**
     * Becomes true once a code request is sent, before its reply arrives; the submit button is
     * separately disabled until that request succeeds.
     */
    private boolean          sendBtnEnable      = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBar(true);
        setContentView(R.layout.activity_re_bind_phone);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(root, toolBar, getString(R.string.text_update_phone));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the update request and the timer are stopped here; the code request in syncThread
        // is cancelled only in onCancel.
        cancelThread(syncRegisterThread);
        // Cancelling the timer keeps onTick and onFinish from touching the button after teardown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /***
     * 初始化界面
     */
    private void initViews() {

        phoneNumView = (EditText) findViewById(R.id.update_phone);
        codeNumView = (EditText) findViewById(R.id.update_phone_verify);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.update_phone_get_code);
        registerSendBtn = (TextView) findViewById(R.id.update_phone_btn);

        fetchPhoneCodeBtn.setOnClickListener(this);
        registerSendBtn.setOnClickListener(this);

        // Submit starts disabled so it cannot be pressed before a code is obtained.
        setRegisterSendBtnAble(false, "");
    }

    /***
     * 发送按钮是否可用
     */
    private void setRegisterSendBtnAble(boolean isEnabled, String btnText) {
        // Only the enabled state and label change here, with no background colour set; a null or
        // empty btnText falls back to the default label.
        registerSendBtn.setEnabled(isEnabled);
        registerSendBtn.setText(StringUtil.strIsNull(btnText) ? "绑定" : btnText);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the verification-code request only, not the update request.
        cancelThread(syncThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once destroyed, replies are ignored and the dialog is left as is.
        if (onDestory)
            return false;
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

            case WHAT_UPDATE_SEND:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    onRegisterSendSuccess(jsonObject);
                } else {
                    onRegisterSendFailed(jsonObject);
                }
                break;
            default:
                break;
        }
        // One dismissal covers both reply kinds, since pd is assigned before either request runs.
        pd.dismiss();
        return true;
    }

    private void onFetchCodeSuccess() {
        setRegisterSendBtnAble(true, "");
        sendBtnEnable = true;
        fetchPhoneCodeBtn.setClickable(false);
        fetchPhoneCodeBtn.setText("60秒");
        // Cancelling a running timer before making a new one keeps a single countdown writing the
        // label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Sixty ticks of one second; onTick shows truncated whole seconds, so with 42,500 ms left
        // the label shows 42.
        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fetchPhoneCodeBtn.setText("还有" + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // Restores the label and lets the user request a fresh code.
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
        showMessage(getString(R.string.update_phone_success));
        // Same visitor clean-up as a first binding: the stored visiterLogin flag and the
        // application flag are both set to false.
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
        String message = JsonUtil.getString(jsonobject, "message");
        String code = JsonUtil.getString(jsonobject, "code");
        // Code ac-62 shows the login-required message and logs the user out; any other failure
        // shows the server message or a fixed fallback.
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
            case R.id.update_phone_get_code:
                fetchVerifyCode();
                break;

            case R.id.update_phone_btn:
                sendUpdatePhone();
                break;
            default:
                break;
        }
    }

    /***
     * 请求验证码
     */
    private void fetchVerifyCode() {
        // A local variable, so requesting a code leaves the phoneNum field unchanged.
        String phoneNum = phoneNumView.getText().toString().trim();
        if (!Validation.mobileCheck(phoneNum)) {
            showMessage(getString(R.string.please_write_right_phone_num));
        } else {
            RSACodeHelper helper = new RSACodeHelper();
            helper.initKey();
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("mobile", helper.encrypt(phoneNum));
            // rebind marks this code request as being for a number change; the bind screen posts
            // sign to the same endpoint.
            paramsMap.put("from", "rebind");
            syncThread = new StringSyncThread(handler, "/mobile/send", WHAT_FETCH_CODE, paramsMap);
            syncThread.execute(EnumMethodType.POST);
            sendBtnEnable = true;
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
        }
    }

    /***
     * 绑定
     */
    private void sendUpdatePhone() {
        // Rejects submission until a code has been requested in this activity.
        if (!sendBtnEnable) {
            showMessage(getString(R.string.please_get_code_first));
        } else {
            phoneNum = phoneNumView.getText().toString().trim();
            codeNum = codeNumView.getText().toString().trim();
            // An empty code is reported before an invalid number; the number is checked with
            // Validation.telCheck here but with Validation.mobileCheck when the code is fetched.
            if (StringUtil.strIsNull(codeNum)) {
                showMessage(getString(R.string.please_input_code));
            } else if (!Validation.telCheck(phoneNum)) {
                showMessage(getString(R.string.validate_phone_failed));
            } else {
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                RSACodeHelper helper = new RSACodeHelper();
                helper.initKey();
                // Only the number is encrypted while the code goes as typed, and the number is
                // re-read now, so it may differ from the one the code was sent to.
                paramsMap.put("mobile", helper.encrypt(phoneNum));
                paramsMap.put("code", codeNum);
                syncRegisterThread = new StringSyncThread(handler, "/mobile/update",
                        WHAT_UPDATE_SEND, paramsMap);
                syncRegisterThread.execute(EnumMethodType.POST);
                pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
            }
        }
    }
}
