/*
 * Extends the settings dialog with phone, password and code fields for binding a phone number,
 * plus a get-code label that requests a verification code. A valid number is sent to the server in
 * a background request. Its reply, handled in a callback, either starts a 60-second countdown on
 * the label or shows the server's error message. The countdown's end time is kept, so stopping the
 * dialog cancels the timer and starting it again resumes with the time that is left. OK hands the
 * three raw field texts to the bind-phone listener; the dialog itself sends nothing for binding.
 */
package com.solviro.reader.activity.home.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneDialog extends BaseSettingDialog implements BaseSettingDialog.OnOkClickListener, View.OnClickListener {
    public interface OnBindPhoneOkClickListener {
        public void clickBindPhoneOk(String phone, String password, String code);
    }

    private OnBindPhoneOkClickListener onBindPhoneOkClickListener;

    public void setOnBindPhoneOkClickListener(OnBindPhoneOkClickListener onBindPhoneOkClickListener) {
        this.onBindPhoneOkClickListener = onBindPhoneOkClickListener;
    }

    private View customView;
    private EditText editText_phone;
    private EditText editText_password;
    private EditText editText_code;

    private TextView textView_getCode;

    public TextView getTextView_getCode() {
        return textView_getCode;
    }

    protected BindPhoneDialog(Context context) {
        super(context);
        init(context);
    }

    protected BindPhoneDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Runs after the base constructor has built the frame, so setCustomView has a panel to add
     * into; the base OK button is routed to clickOk here.
     */
    private void init(Context context) {
        customView = View.inflate(context, R.layout.dialog_custom_bind_phone, null);
        editText_phone = (EditText) customView.findViewById(R.id.editText_phone);
        editText_password = (EditText) customView.findViewById(R.id.editText_password);
        editText_code = (EditText) customView.findViewById(R.id.editText_code);

        textView_getCode = (TextView) customView.findViewById(R.id.textView_get_code);
        textView_getCode.setOnClickListener(this);

        setOnOkClickListener(this);
        setCustomView(customView);

        setTitle("绑定手机");
        setTopBackground(R.drawable.dialog_top_bg_green);
        setIcon(R.drawable.sn_bindphone_top);
    }

    @Override
    public void clickOk() {
        // Nothing happens without a listener; the texts are passed on untrimmed and unchecked.
        if (null != onBindPhoneOkClickListener && null != customView && null != editText_phone && null != editText_password && null != editText_code) {
            String phone = editText_phone.getText().toString();
            String password = editText_password.getText().toString();
            String code = editText_code.getText().toString();
            onBindPhoneOkClickListener.clickBindPhoneOk(phone, password, code);
        }
    }

    private ProgressDialog pd;
    private boolean sendBtnEnable;
    private CountDownTimer countDownTimer;
    private long countDownEnd;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_get_code:
                // Trimmed before checking, so leading or trailing spaces do not count toward the
                // required 11 characters.
                String phone  = editText_phone.getText().toString().trim();
                if (Validation.mobileCheck(phone) && phone.length() == 11) {
                    RSACodeHelper rsaCodeHelper = new RSACodeHelper();
                    rsaCodeHelper.initKey();
                    Map<String, Object> params = new HashMap<String, Object>();
                    // The number is sent only after passing through RSACodeHelper.encrypt, using a
                    // helper freshly initialised just above.
                    params.put("mobile", rsaCodeHelper.encrypt(phone));
                    params.put("from", "sign");
                    // The Handler is created on the click's thread, so the reply callback runs on
                    // that same thread and can update the views; msg.obj is read as the response
                    // body string.
                    new StringSyncThread(new Handler(new Handler.Callback() {
                        public
                        @Override
                        boolean handleMessage(Message msg) {
                            String jsonStr = (String) msg.obj;
                            System.out.println("--->信息：" + jsonStr);
                            JSONObject json = JsonUtil.getJSONObject(jsonStr);
                            if (JsonUtil.getBoolean(json, "result")) {
                                onFetchCodeSuccess();
                            } else {
                                showError(json);
                            }
                            // The progress dialog is dismissed after both success and failure.
                            pd.dismiss();
                            return true;
                        }
                    }), "/mobile/send", params).execute(EnumMethodType.POST);
                    sendBtnEnable = true;
                    // Shown right after the request starts, and it stays up until the reply
                    // arrives.
                    pd = ProgressDialog.show(getContext(), getContext().getString(R.string.dialog_title), "发送请求中，请稍后。");
                }else {
                    showMessage(getContext().getString(R.string.please_write_right_phone_num));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码成功后执行的操作
     */
    private void onFetchCodeSuccess() {
        // The label is made unclickable and countDownEnd is stored before the timer starts, so
        // that onStart can later work out the remaining time from it.
        sendBtnEnable = true;
        textView_getCode.setClickable(false);
        textView_getCode.setText("60秒");
        countDownEnd = System.currentTimeMillis() + 60000;
        startCountDown(60000);
    }

    private void startCountDown(long millis) {
        // Runs millis (60000 for a new code) with a tick every 1000 ms. Integer division shows
        // whole seconds, so 59800 ms left displays "还有59秒".
        countDownTimer = new CountDownTimer(millis, 1000) {
            public
            @Override
            void onTick(long millisUntilFinished) {
                textView_getCode.setText("还有" + millisUntilFinished / 1000 + "秒");
            }

            public
            @Override
            void onFinish() {
                setFetchPhoneCodeBtnEnable();
            }
        }.start();
    }

    /**
     * Falls back to a generic failure text when the reply has no usable message field.
     */
    private void showError(JSONObject json) {
        String message = JsonUtil.getString(json, "message");
        if (StringUtil.strNotNull(message)) {
            showMessage(message);
        } else {
            showMessage("获取验证码失败");
        }
    }

    /**
     * Also used by the countdown's onFinish to restore the label's text and its clickability.
     */
    public void setFetchPhoneCodeBtnEnable() {
        if (null != textView_getCode) {
            textView_getCode.setText(R.string.register_get_code);
            textView_getCode.setClickable(true);
        }
    }

    private void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A countdown stopped with the dialog goes on with the time it has left.
        if (null == countDownTimer && countDownEnd > 0) {
            // countDownEnd is never cleared, so a reopen after the end time clamps to 0. For
            // example, 70 seconds after a fetch, 60000 − 70000 becomes 0, and the timer finishes
            // at once and restores the label.
            startCountDown(Math.max(0, countDownEnd - System.currentTimeMillis()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling the field lets onStart tell that the timer has to be recreated.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
