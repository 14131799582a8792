/*
 * Runs phone-number sign-up in two steps: request an SMS code, then submit phone, code and
 * password. Both requests run on background threads that report back through the inherited
 * handler. handleMessage picks the matching success or failure branch by the message code, then
 * closes the progress dialog that each request opened. The flags sendCodeSucceed and the agreement
 * checkbox together decide whether the register button is enabled. A 60-second countdown blocks
 * asking for another code too soon.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseFragmentActivity implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Passed to setResult after a successful sign-up, so the calling screen can tell this result
     * apart.
     */
    public static final int RESULT_CODE_REGISTER_PHONE = 1001;

    /**
     * One dialog is shared by both requests; each request opens a new one, and handleMessage
     * dismisses it once any reply arrives.
     */
    private ProgressDialog pd;
    private StringSyncThread syncRegisterThread;
    /**
     * Set to true only once a code request succeeds, and never reset afterwards; sendRegister
     * refuses to submit until it is true.
     */
    private boolean sendCodeSucceed = false;

    private EditText phoneNumView;
    private String phoneNum;
    private EditText codeNumView;
    private String codeNum;
    private EditText passView;
    private String password;

    private TextView fetchPhoneCodeBtn;
    private TextView registerSendBtn;

    private CheckBox checkBox;

    private View layout_ageement;
    private TextView textView_agreement;

    /**
     * Request codes given to the sync threads; handleMessage switches on them to route each JSON
     * reply.
     */
    private static final int WHAT_FETCH_CODE = 1;
    private static final int WHAT_REGISTER_SEND = 2;

    /**
     * Kept in a field so it can be cancelled on destroy or replaced when another code is sent.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(true);

        setContentView(R.layout.activity_register_phone);


        View rootView = findViewById(R.id.root);

        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, getString(R.string.register_phone));
        initViews();


    }

    private void initViews() {
        phoneNumView = (EditText) findViewById(R.id.register_phone);
        codeNumView = (EditText) findViewById(R.id.register_verify);
        passView = (EditText) findViewById(R.id.register_pass);
        fetchPhoneCodeBtn = (TextView) findViewById(R.id.register_get_code);
        registerSendBtn = (TextView) findViewById(R.id.register_btn);

        checkBox = (CheckBox) findViewById(R.id.checkbox_agree);
        textView_agreement = (TextView) findViewById(R.id.textView_agreement);
        textView_agreement.getPaint().setAntiAlias(true);//抗锯齿
        textView_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        layout_ageement = findViewById(R.id.layout_agreement);

        fetchPhoneCodeBtn.setOnClickListener(this);
        registerSendBtn.setOnClickListener(this);

        layout_ageement.setOnClickListener(this);
        textView_agreement.setOnClickListener(this);
        // The register button starts disabled; it is enabled only when a code has been sent and
        // the agreement is checked.
        setRegisterSendBtnAble(false, "");
    }

    /**
     * An empty or null label falls back to the default "注册" text, so callers pass "" to keep the
     * standard label.
     */
    private void setRegisterSendBtnAble(boolean isEnabled, String btnText) {
        registerSendBtn.setEnabled(isEnabled);
        registerSendBtn.setText(StringUtil.strIsNull(btnText) ? "注册" : btnText);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stops the request held in syncThread (the code request) when the user dismisses the
        // progress dialog.
        cancelThread(syncThread);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from writing to the button after the screen is
        // gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after the screen is destroyed are dropped and reported as unhandled.
        if (onDestory)
            return false;
        // The thread delivers the raw response body as a String; the boolean "result" field
        // decides success or failure below.
        String jsonStr = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(jsonStr);

        switch (msg.what) {
            case WHAT_FETCH_CODE:
                if (JsonUtil.getBoolean(json, "result"))
                    onFetchCodeSuccess();
                else
                    onFetchCodeFailed(json);
                break;
            case WHAT_REGISTER_SEND:
                if (JsonUtil.getBoolean(json, "result"))
                    onRegisterSendSuccess(json);
                else
                    onRegisterSendFailed(json);
                break;
        }

        // Dismissed after either branch, so a failed request also clears the dialog.
        pd.dismiss();
        return true;
    }

    private void onFetchCodeSuccess() {
        // Sending a code only enables registering if the agreement box is already ticked.
        setRegisterSendBtnAble(checkBox.isChecked(), "");
        sendCodeSucceed = true;
        fetchPhoneCodeBtn.setClickable(false);
        fetchPhoneCodeBtn.setText("60秒");
        // Replaces any running countdown so two timers never write to the same button.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, e.g. 45000 ms remaining gives "还有45秒".
                fetchPhoneCodeBtn.setText("还有" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // When the 60 seconds run out, the button becomes clickable again with its
                // original label.
                setFetchPhoneCodeBtnEnable();
            }
        };
        countDownTimer.start();
        showMessage("验证码已发送，请注意查收");
    }

    private void setFetchPhoneCodeBtnEnable() {
        fetchPhoneCodeBtn.setText(R.string.register_get_code);
        fetchPhoneCodeBtn.setClickable(true);
    }

    private void onFetchCodeFailed(JSONObject json) {
        String message = JsonUtil.getString(json,
                "message");
        // The server's message is shown when present; otherwise a generic hint about checking the
        // number is used.
        if (StringUtil.strIsNull(message))
            message = "验证码获取失败，请检查手机号是否正确";
        showError(message);
    }

    private void onRegisterSendSuccess(JSONObject json) {
        showMessage("注册成功");
        // Stores the login data from the reply before returning, so the user is already signed in.
        setNormLogin(json);
        setResult(RESULT_CODE_REGISTER_PHONE);

        String userId = JsonUtil.getString(json, "userId");
        // Reports the new account's userId to the TalkingData analytics SDK as a registration
        // event.
        TalkingDataAppCpa.onRegister(userId);

        finish();
    }

    private void onRegisterSendFailed(JSONObject json) {
        String message = JsonUtil.getString(json,
                "message");
        if (StringUtil.strIsNull(message))
            message = "注册失败，请检查验证码、手机号是否正确，密码是否符合要求";
        showError(message);
    }

    private void showMessage(String msg) {
        Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showError(String message) {
        // Falls back to "操作失败！" when no message text is given.
        showMessage(StringUtil.strIsNull(message) ? "操作失败！" : message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                fetchVerifyCode();
                break;
            case R.id.layout_agreement:
                // Tapping the agreement row toggles the box, and the button is then enabled only
                // if the box is checked and a code was sent.
                checkBox.setChecked(!checkBox.isChecked());
                setRegisterSendBtnAble(checkBox.isChecked() && sendCodeSucceed ? true : false, "");
                break;
            case R.id.textView_agreement:// 注册协议
                Intent intent = new Intent();
                // Opens the agreement page in LotteryActivity, which reads the "loadUrl" and
                // "title" extras.
                intent.putExtra("loadUrl", Constants.ANDROID_URL_AGREEMENT);
                intent.putExtra("title", "注册协议");
                intent.setClass(RegisterPhoneActivity.this, LotteryActivity.class);
                startActivity(intent);
                break;
            case R.id.register_btn:
                sendRegister();
                break;
            default:
                break;
        }
    }

    //请求发送手机验证码
    private void fetchVerifyCode() {
        String phone = phoneNumView.getText().toString().trim();
        // Only a number that passes mobileCheck is sent; anything else shows a hint and makes no
        // request.
        if (!Validation.mobileCheck(phone)) {
            showMessage(getString(R.string.please_write_right_phone_num));
        } else {
            //获取秘钥RSA
            RSACodeHelper rsaCodeHelper = new RSACodeHelper();
            rsaCodeHelper.initKey();
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", rsaCodeHelper.encrypt(phone));
            // Tags the code request as being for sign-up.
            params.put("from", "sign");
            // The result comes back to handleMessage under WHAT_FETCH_CODE; it is stored in
            // syncThread so onCancel can stop it.
            syncThread = new StringSyncThread(handler, "/mobile/send",
                    WHAT_FETCH_CODE, params);
            syncThread.execute(EnumMethodType.POST);
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
        }
    }

    // 注册
    private void sendRegister() {
        // A code must have been requested successfully first, even if the user typed one in.
        if (!sendCodeSucceed) {
            showMessage(getString(R.string.please_get_code_first));
            return;
        }

        phoneNum = phoneNumView.getText().toString().trim();
        codeNum = codeNumView.getText().toString().trim();
        password = passView.getText().toString().trim();

        // Checks run in order (code present, then phone, then password), and only the first
        // failure is shown.
        if (StringUtil.strIsNull(codeNum)) {
            showMessage(getString(R.string.please_input_code));
        } else if (!Validation.telCheck(phoneNum)) {
            showMessage(getString(R.string.validate_phone_failed));
        } else if (!Validation.pwdCheck(password)) {
            showMessage(getString(R.string.validate_pwd_failed));
        } else {
            Map<String, Object> params = new HashMap<>();
            //获取秘钥RSA
            RSACodeHelper rsaCodeHelper = new RSACodeHelper();
            rsaCodeHelper.initKey();
            // The mobile number and password are sent RSA-encrypted, while the SMS code is sent as
            // plain text.
            params.put("mobile", rsaCodeHelper.encrypt(phoneNum));
            params.put("password", rsaCodeHelper.encrypt(password));
            params.put("code", codeNum);
            // LoginSyncThread replies under WHAT_REGISTER_SEND, which routes to
            // onRegisterSendSuccess or onRegisterSendFailed.
            syncRegisterThread = new LoginSyncThread(handler, "/accounts2/register/encode",
                    WHAT_REGISTER_SEND, params);
            syncRegisterThread.execute(EnumMethodType.POST);
            // Makes the fetch-code button clickable again right after submitting, so a new code
            // can be asked for if sign-up fails.
            setFetchPhoneCodeBtnEnable();
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), "发送请求中，请稍后。");
        }
    }

}
