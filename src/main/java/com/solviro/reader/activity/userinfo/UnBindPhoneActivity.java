/*
 * Screen that detaches a phone number from the account in two network steps: a verification code
 * is requested for the typed number, then the number and the code are posted to the unbind
 * endpoint. Both requests run on StringSyncThread with the inherited handler, and handleMessage
 * sends each reply by its message what to a success or error path, then closes the progress
 * dialog. The sendBtnEnable flag links the two steps, so unbinding is refused until a code has
 * been requested. After a code is sent, a 60-second CountDownTimer keeps the fetch button
 * unclickable, and onDestroy stops that timer along with the unbind request.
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

public class UnBindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Message what values that tell handleMessage which request a reply belongs to, so the two
     * must stay distinct.
     */
    private static final int WHAT_FETCH_CODE = 1;
    private static final int WHAT_UNBIND_SEND = 2;

    private EditText phoneNumView;
    private String phoneNum;
    private String codeNum;
    private EditText codeNumView;

    private TextView fetchPhoneCodeBtn;
    private TextView registerSendBtn;
    /**
     * Holds the unbind request apart from the inherited syncThread, which carries the code
     * request, so onDestroy can cancel it.
     */
    private StringSyncThread syncRegisterThread;

    /**
     * Shown by both request methods and dismissed in handleMessage once a reply has been handled.
     */
    private ProgressDialog pd;
    //记录是否点击的是获取验证码
    private boolean sendBtnEnable = false;
    //计时器，60s
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBar(true);
        setContentView(R.layout.activity_unbind_phone);
        View v = findViewById(R.id.root);
        View toolbar = findViewById(R.id.toolbar);
        setToolBarHeight(v, toolbar, getString(R.string.text_unbind_phone));

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending unbind request and the countdown when the screen is destroyed.
        cancelThread(syncRegisterThread);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initViews() {
        phoneNumView = (EditText) findViewById(R.id.update_phone);
        codeNumView = (EditText) findViewById(R.id.update_phone_verify);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.update_phone_get_code);
        registerSendBtn = (TextView) findViewById(R.id.update_phone_btn);
        fetchPhoneCodeBtn.setOnClickListener(this);
        registerSendBtn.setOnClickListener(this);
        // The unbind button starts disabled with its default label and stays that way until a code
        // has been fetched.
        setRegisterSendBtnAble(false, "");
    }

    /**
     * When StringUtil.strIsNull reports btnText as empty, the default unbind label is used, so
     * callers pass an empty string to restore it.
     */
    private void setRegisterSendBtnAble(boolean isEnabled, String btnText) {
        registerSendBtn.setEnabled(isEnabled);
        registerSendBtn.setText(StringUtil.strIsNull(btnText) ? "解绑" : btnText);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancels the inherited syncThread, which holds the code request; the unbind request lives
        // in syncRegisterThread instead.
        cancelThread(syncThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after the inherited onDestory flag is set are dropped before any
        // view is touched.
        if (onDestory) return false;
        // msg.obj is the raw response body, and the boolean result field in both kinds of reply
        // chooses success or failure.
        String body_string = (String) msg.obj;
        JSONObject jsonObject = JsonUtil.getJSONObject(body_string);

        switch (msg.what) {
            case WHAT_FETCH_CODE:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    onFetchCodeSuccess();
                } else {
                    onFetchCodeFailed(jsonObject);
                }
                break;
            case WHAT_UNBIND_SEND:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    onUnbindSendSuccess(jsonObject);
                } else {
                    onRegisterSendFailed(jsonObject);
                }
                break;
        }
        // Runs after either branch, so the dialog closes on failure as well as on success.
        pd.dismiss();
        return true;
    }

    /**
     * Enables the unbind button, locks the fetch button, and starts a one-minute countdown that
     * relabels the fetch button every second.
     */
    private void onFetchCodeSuccess() {
        setRegisterSendBtnAble(true, "");
        sendBtnEnable = true;
        fetchPhoneCodeBtn.setClickable(false);
        //获取验证码成功后，按钮设置为不可点击，且按钮上显示60s
        fetchPhoneCodeBtn.setText("60秒");
        // Stops any earlier countdown so an old timer does not keep writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer runs 60000 ms in 1000 ms ticks, and onTick gets the milliseconds left, so
        // 59000 shows 59 through integer division; onFinish makes the button clickable again.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                fetchPhoneCodeBtn.setText("还有" + l / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                setFetchPhoneCodeBtnEnable();
            }
        };
        countDownTimer.start();
    }

    private void setFetchPhoneCodeBtnEnable() {
        fetchPhoneCodeBtn.setText(R.string.register_get_code);
        fetchPhoneCodeBtn.setClickable(true);
    }

    private void onFetchCodeFailed(JSONObject jsonObject) {
        showError(jsonObject);
    }

    /**
     * Clears the visitor flag both in stored config and on the application instance, returns
     * RESULT_OK to the caller and closes the screen.
     */
    private void onUnbindSendSuccess(JSONObject jsonObject) {
        showMessage(getString(R.string.unbind_phone_success));
        ConfigService.saveValue("visiterLogin", false);
        ReaderApplication.getInstance().setVisitor(false);
        setResult(RESULT_OK);
        ConfigService.saveValue("phoneNum", false);
        finish();//结束掉解绑Activity
    }

    private void onRegisterSendFailed(JSONObject jsonObject) {
        showError(jsonObject);
    }

    private void showMessage(String string) {
        Toast.makeText(ReaderApplication.getContext(), string, Toast.LENGTH_SHORT).show();
    }

    private void showMessage(int string) {
        Toast.makeText(ReaderApplication.getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the error code equals ac-62, a login prompt is shown and the user is logged out; any
     * other reply shows its own message, or a fixed network-failure text when that message is
     * empty.
     */
    private void showError(JSONObject jsonObject) {
        String message = JsonUtil.getString(jsonObject, "message");
        String code = JsonUtil.getString(jsonObject, "code");
        if ("ac-62".equals(code)) {
            showMessage(R.string.login_before_unbind_phone);
            //退出登录
            ReaderApplication.getInstance().logout(true);
        } else {
            if (StringUtil.strIsNull(message)) {
                message = "网络连接失败";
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
                sendUnbindPhone();
                break;
        }
    }

    /**
     * First step: checks the number with mobileCheck, encrypts it with RSACodeHelper and posts it
     * with from set to unbind. The local phoneNum hides the field, so only sendUnbindPhone sets
     * the field.
     */
    private void fetchVerifyCode() {
        String phoneNum = phoneNumView.getText().toString().trim();
        //验证手机号码
        if (!Validation.mobileCheck(phoneNum)) {
            showMessage(getString(R.string.please_write_right_phone_num));
            return;
        }
        RSACodeHelper rsaCodeHelper = new RSACodeHelper();
        rsaCodeHelper.initKey();
        Map<String, Object> codeParam = new HashMap();
        phoneNum = rsaCodeHelper.encrypt(phoneNum);
        codeParam.put("mobile", phoneNum);
        codeParam.put("from", "unbind");
        syncThread = new StringSyncThread(handler, "/mobile/send", WHAT_FETCH_CODE, codeParam);
        syncThread.execute(EnumMethodType.POST);
        // Unlocks the unbind step as soon as the request is sent, before any reply comes back;
        // onFetchCodeSuccess sets it again.
        sendBtnEnable = true;
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
    }

    /**
     * Second step: needs an earlier code request, a non-empty code and a number that passes
     * telCheck, then posts the encrypted number and the plain code to the update endpoint with
     * type=2.
     */
    private void sendUnbindPhone() {

        if (!sendBtnEnable) {
            showMessage(getString(R.string.please_get_code_first));
            return;
        }
        // The number is read from the field again, so the one posted is whatever is typed at this
        // moment.
        phoneNum = phoneNumView.getText().toString().trim();//界面上输入的手机号码
        codeNum = codeNumView.getText().toString().trim();
        //验证码不能为空
        if (StringUtil.strIsNull(codeNum)) {
            showMessage(getString(R.string.please_input_code));
            return;
        }
        //验证手机号码格式是否正确
        if (!Validation.telCheck(phoneNum)) {
            showMessage(getString(R.string.validate_phone_failed));
            return;
        }
        Map<String, Object> registerParam = new HashMap();

        // Builds a new helper and calls initKey for each request, the same way fetchVerifyCode
        // does.
        RSACodeHelper rsaCodeHelper = new RSACodeHelper();
        rsaCodeHelper.initKey();
        String encodePhone = rsaCodeHelper.encrypt(phoneNum);

        registerParam.put("mobile", encodePhone);
        registerParam.put("code", codeNum);
        // Kept in syncRegisterThread so that onDestroy can cancel this request.
        syncRegisterThread = new StringSyncThread(handler, "/mobile/update?type=2", WHAT_UNBIND_SEND, registerParam);
        syncRegisterThread.execute(EnumMethodType.POST);
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
    }
}
