/*
 * Lets a user reset a forgotten password either by email, checked with a server image code, or by
 * an SMS code sent to a phone together with a new password. Each submit method checks its input,
 * encrypts the identifying fields with a fresh RSACodeHelper, starts a StringSyncThread that posts
 * to the server under a message code, and opens a progress dialog held in pd. The reply comes back
 * through handleMessage, which picks a success or failure path from that code and the JSON
 * "result" flag, then closes the dialog. On the phone path a code fetch must succeed first:
 * changePassBtnEnable gates the final submit, and a 60-second CountDownTimer keeps the fetch
 * button locked in the meantime.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class PasswordForgetActivity extends BaseFragmentActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Set only by a successful SMS-code fetch and cleared whenever a new fetch starts;
     * changePassByPhone refuses to submit while it is false.
     */
    private boolean changePassBtnEnable = false;

    private View successView;

    private View contentView;

    private RadioGroup verifyChannelRG;

    private View emailTab;

    private EditText verifyCodeEditText;


    private ImageView verifyImageView;



    private ProgressDialog pd;

    private EditText emailEditText;

    private View phoneTab;

    private EditText phoneView;

    private EditText phoneCodeView;

    private EditText newPassView;

    private TextView fetchPhoneCodeBtn;

    /**
     * Created anew on each successful code fetch; onDestroy cancels the latest one so its ticks
     * stop touching the button.
     */
    private CountDownTimer timer;


    /**
     * Message codes given to StringSyncThread and matched in handleMessage to route each reply, so
     * they must stay distinct.
     */
    public static final int WHATE_FETCH_PHONE_CODE = 1;

    public static final int WHATE_SEND_EMIAL = 2;

    public static final int WHATE_CHANG_PASS_BY_PHONE = 3;

    /**
     * 当前生成验证码时的时间
     */
    private long imageTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(true);
        setContentView(R.layout.activity_password_forget);
        View root_view = findViewById(R.id.root);
        View toolbar = findViewById(R.id.toolbar);
        setToolBarHeight(root_view, toolbar,"忘记密码");
        initViews();
    }

    private void initViews() {
        successView = findViewById(R.id.layout_success);
        contentView = findViewById(R.id.layout_content);
        verifyChannelRG = (RadioGroup)findViewById(R.id.select_verify_channel);

        emailTab = findViewById(R.id.layout_forget_pass_email);
        phoneTab = findViewById(R.id.layout_forget_pass_phone);
        verifyChannelRG.clearCheck();
        // The email form is the one shown on open; the phone form stays hidden until its radio
        // button is tapped.
        showEmailTab();
        findViewById(R.id.radio_btn_verify_email).setOnClickListener(this);
        findViewById(R.id.radio_btn_verify_phone).setOnClickListener(this);

        verifyImageView = (ImageView)findViewById(R.id.img_verify);
        verifyCodeEditText = (EditText)findViewById(R.id.edit_verify);
        emailEditText = (EditText)findViewById(R.id.edit_email);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.img_verify).setOnClickListener(this);

        phoneView = (EditText)findViewById(R.id.ver_text_phone);
        phoneCodeView = (EditText)findViewById(R.id.ver_text_code);
        newPassView = (EditText)findViewById(R.id.ver_text_pass);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.ver_text_get_code);
        fetchPhoneCodeBtn.setOnClickListener(this);
        findViewById(R.id.ver_btn_send).setOnClickListener(this);

        // The first image is loaded here so imageTime holds a real timestamp before the email form can be
        // sent.
        refreshVerifyImage();

    }


    private void refreshVerifyImage() {
        long t = System.currentTimeMillis();
        // imageTime is posted as "t" with the email request and must match the image shown. Every image
        // reload therefore updates it, and the changing query also stops a cached image from being
        // shown.
        imageTime = t;
        // Example: t = 12345 gives SERVER + "/ajax/auth/code?t=12345".
        String imgUrl = Constants.SERVER + "/ajax/auth/code?t=" + t;
        LogUtil.logd("refreshVerifyImage", "refreshVerifyImage imgUrl=" + imgUrl);
        ImageLoader.getInstance().displayImage(imgUrl, verifyImageView);
    }

    @Override
    protected void onDestroy() {
        // timer stays null until the first successful phone-code fetch.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the pending request thread when a dialog that uses this listener is cancelled.
        cancelThread(syncThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the activity is marked destroyed, the reply is dropped and false is returned,
        // leaving the views and the dialog untouched.
        if(onDestory){
            return false;
        }

        // The request thread delivers the raw response body as a String in msg.obj; it is parsed
        // once here and then read for "result" and "message".
        String ret = (String) msg.obj;

        JSONObject jo = JsonUtil.getJSONObject(ret);

        switch (msg.what) {
            case WHATE_FETCH_PHONE_CODE:
                if(JsonUtil.getBoolean(jo,"result")){
                    onFetchCodeSuccess();
                }else {
                    onFetchCodeFailed(jo);
                }
                break;
            case WHATE_CHANG_PASS_BY_PHONE:
                if(JsonUtil.getBoolean(jo,"result")){
                    onChangePassSuccess();
                }else {
                    onChangePassFailed(jo);
                }
                break;
            case WHATE_SEND_EMIAL:
                if(JsonUtil.getBoolean(jo,"result")){
                    onSendSuccess();
                }else {
                    onFailed(jo);
                }
                break;
            default:
                break;
        }

        // Reached for every message code, so the dialog opened by the submit method closes on both
        // success and failure.
        pd.dismiss();
        return true;
    }

    /**
     * Replaces the form with the success view; the user finishes the reset through the email that
     * was sent.
     */
    private void onSendSuccess() {
        successView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        showMessage("邮件已发送,请尽快登录您的邮箱完成密码重置。");
    }

    private void onFailed(JSONObject json) {
        String errMsg = JsonUtil.getString(json,"message");
        // A failure that carries no message shows nothing and leaves the image and the typed code
        // as they are.
        if(StringUtil.strNotNull(errMsg)){
            showMessage(errMsg);
            // A new image gets a new imageTime, so the cleared code must be typed from the fresh image.
            refreshVerifyImage();
            resetVerifyCodeEditText();
        }
    }



    /**
     * After a failed fetch, changePassBtnEnable stays false, so changePassByPhone keeps refusing
     * to submit.
     */
    private void onFetchCodeFailed(JSONObject json) {
        String errMsg = JsonUtil.getString(json,"message");
        if (StringUtil.strNotNull(errMsg)) {
            showMessage(errMsg);
            resetVerifyCodeEditText();
        }
    }

    /**
     * Opens the phone submit and locks the fetch button for 60 seconds. The timer ticks every 1000
     * ms and shows the whole seconds left, so 42500 ms remaining shows 42. onFinish restores the
     * button's text and clickability.
     */
    private void onFetchCodeSuccess() {
        changePassBtnEnable = true;
        fetchPhoneCodeBtn.setClickable(false);
        fetchPhoneCodeBtn.setText("60秒");
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fetchPhoneCodeBtn.setText("还有" + millisUntilFinished / 1000 + "秒");
            }
            @Override
            public void onFinish() {
                setFetchPhoneCodeBtnEnable();
            }
        };

        timer.start();
    }


    private void setFetchPhoneCodeBtnEnable() {
        fetchPhoneCodeBtn.setText(R.string.register_get_code);
        fetchPhoneCodeBtn.setClickable(true);
    }

    /**
     * Only the SMS code field is cleared; the phone number and new password stay for a retry, and
     * changePassBtnEnable stays true.
     */
    private void onChangePassFailed(JSONObject json) {
        String errMsg = JsonUtil.getString(json, "message");
        if (StringUtil.strNotNull(errMsg)) {
            showMessage(errMsg);
            resetVerifyPhoneCodeEditText();
        }
    }

    private void onChangePassSuccess() {
        showMessage("密码已修改成功，请重新登录");
        // Closes the screen after a successful phone reset.
        finish();
    }


    /**
     * Uses the application context, so a toast shown just before finish() still appears.
     */
    private void showMessage(String msg) {
        Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void resetVerifyCodeEditText() {
        if (verifyCodeEditText != null) {
            verifyCodeEditText.setText("");
        }
    }

    private void resetVerifyPhoneCodeEditText() {
        if (phoneCodeView != null) {
            phoneCodeView.setText("");
        }
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.radio_btn_verify_email: // 邮件
                showEmailTab();
                break;
            case R.id.radio_btn_verify_phone: // 手机
                showPhoneTab();
                break;
            case R.id.img_verify: // 图片
                refreshVerifyImage();
                break;
            case R.id.btn_send: // 邮件
                changePassByEmail();
                break;
            case R.id.ver_text_get_code: // 获取验证码
                fetchPhoneCode();
                break;
            case R.id.ver_btn_send: // 手机
                changePassByPhone();
                break;
            default:
                break;
        }
    }


    private void showPhoneTab() {
        verifyChannelRG.clearCheck();
        verifyChannelRG.check(R.id.radio_btn_verify_phone);
        emailTab.setVisibility(View.GONE);
        phoneTab.setVisibility(View.VISIBLE);
    }


    private void showEmailTab() {
        verifyChannelRG.clearCheck();
        verifyChannelRG.check(R.id.radio_btn_verify_email);
        emailTab.setVisibility(View.VISIBLE);
        phoneTab.setVisibility(View.GONE);
    }


    private void changePassByEmail() {
        String email = emailEditText.getText().toString().trim();
        // A bad email or image code focuses the field, shows a toast and returns before any thread
        // or dialog is started.
        if(!Validation.emailCheck(email)){
            emailEditText.requestFocus();
            showMessage(getString(R.string.please_input_email_error));
            return;
        }

        String verify = verifyCodeEditText.getText().toString().trim();
        if(!Validation.verifyForgetCheck(verify)){
            verifyCodeEditText.requestFocus();
            showMessage(getString(R.string.please_input_verify_error));
            return;
        }


        // Only the email is encrypted; the image code and t are sent as they are. t must be the
        // imageTime of the image the user read the code from.
        RSACodeHelper mRsaHelp = new RSACodeHelper();
        mRsaHelp.initKey();
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("email", mRsaHelp.encrypt(email));
        jsonParams.put("code",  verify);
        jsonParams.put("t", imageTime);
        // The reply reaches handleMessage under WHATE_SEND_EMIAL.
        syncThread = new StringSyncThread(handler,"/accounts/forgot/encode", WHATE_SEND_EMIAL, jsonParams);
        syncThread.execute(EnumMethodType.POST);
        // Opened after the thread starts; handleMessage dismisses it once the reply arrives.
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
    }


    private void changePassByPhone() {
        // This flag is the only check here; the phone number, code and password are sent as typed,
        // apart from trimming.
        if (!changePassBtnEnable) {
            showMessage(getString(R.string.please_input_code));
            return;
        }
        String phone = phoneView.getText().toString().trim();
        String verifyCode = phoneCodeView.getText().toString().trim();
        String pass = newPassView.getText().toString().trim();

        RSACodeHelper mRsaHelp = new RSACodeHelper();
        mRsaHelp.initKey();
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        // The phone number and the new password are encrypted; the SMS code goes as typed.
        jsonParams.put("mobile", mRsaHelp.encrypt(phone));
        jsonParams.put("code",  verifyCode);
        jsonParams.put("password", mRsaHelp.encrypt(pass) );

        syncThread = new StringSyncThread(handler,"/mobile/modifypass", WHATE_CHANG_PASS_BY_PHONE, jsonParams);
        syncThread.execute(EnumMethodType.POST);
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
    }


    private void fetchPhoneCode() {
        String phone = phoneView.getText().toString().trim();
        // An invalid number stops here with a toast and leaves changePassBtnEnable unchanged.
        if(!Validation.mobileCheck(phone)){
            showMessage( getString(R.string.please_write_right_phone_num));
            return;
        }

        RSACodeHelper mRsaHelp = new RSACodeHelper();
        mRsaHelp.initKey();
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("mobile", mRsaHelp.encrypt(phone));
        jsonParams.put("from",  "forget");
        syncThread = new StringSyncThread(handler,"/mobile/send", WHATE_FETCH_PHONE_CODE, jsonParams);
        syncThread.execute(EnumMethodType.POST);
        // Cleared once the request is sent, so changePassByPhone stays blocked until this fetch
        // succeeds and onFetchCodeSuccess sets it again.
        changePassBtnEnable = false;
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
    }



}
