/*
 * Changes the logged-in user's password. onClick checks the network, then the three fields in
 * order, stopping at the first problem and focusing the offending field where one is empty. After
 * confirming the login, it encrypts all three values and posts them to
 * /accounts/modifyPassword/encode on a LoginSyncThread. handleMessage receives the reply,
 * dismisses the progress dialog and either finishes the screen or shows the error.
 */
package com.solviro.reader.activity.userinfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText         passwordText, passwordNewText, passwordRepeatText;
    private ProgressDialog   pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_user_password);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(root, toolBar, getString(R.string.user_info_password));
        findViewById(R.id.button).setOnClickListener(this);
        passwordText = (EditText) findViewById(R.id.password);
        passwordNewText = (EditText) findViewById(R.id.password_new);
        passwordRepeatText = (EditText) findViewById(R.id.password_repeat);
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so with no connection none of the fields are validated.
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            showError(getString(R.string.network_fail));
        } else {
            // Passwords are read untrimmed, unlike the fields on the phone screens, so surrounding
            // spaces are sent as typed.
            String password = passwordText.getText().toString();
            if (StringUtil.strIsNull(password)) {
                passwordText.requestFocus();
                showError("请输入旧密码");
                return;
            }

            String passwordNew = passwordNewText.getText().toString();
            if (StringUtil.strIsNull(passwordNew)) {
                showError("请输入新密码");
                passwordNewText.requestFocus();
                return;
            }

            String passwordRepeat = passwordRepeatText.getText().toString();
            if (StringUtil.strIsNull(passwordRepeat)) {
                passwordRepeatText.requestFocus();
                showError("请输入确认密码");
                return;
            }

            // The mismatch is tested only after all three fields are non-empty; a new value of abc
            // with an empty confirmation reports the missing confirmation, not the mismatch.
            if (!passwordNew.equals(passwordRepeat)) {
                showError("两次新密码输入不一致");
                return;
            }
            // When the inherited isLogin check fails, the user is told to log in and is logged out
            // instead of a request being sent.
            if (!isLogin()) {
                Toast.makeText(ReaderApplication.getContext(), R.string.login_before_change_password, Toast.LENGTH_LONG).show();
                ReaderApplication.getInstance().logout(true);
                return;
            }
            RSACodeHelper helper = new RSACodeHelper();
            helper.initKey();

            Map<String, Object> paramsMap = new HashMap<String, Object>();
            // All three values are encrypted with one helper, including the repeat, which the
            // server receives too.
            paramsMap.put("password",  helper.encrypt(password));
            paramsMap.put("password_new", helper.encrypt(passwordNew));
            paramsMap.put("password_repeat", helper.encrypt(passwordRepeat));
            syncThread = new LoginSyncThread(handler, "/accounts/modifyPassword/encode", paramsMap);
            syncThread.execute(EnumMethodType.POST);
            // This dialog is indeterminate and can be cancelled by the user, unlike the
            // three-argument form used on the phone screens.
            pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.loading_wait),
                    true, true);
        }
    }

    private void showError(String errorMessage) {
        // Null messages are dropped without a toast.
        if (errorMessage != null) {
            Toast.makeText(ReaderApplication.getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only one request kind is sent from this screen, so the reply is handled without checking
        // msg.what.
        String str = (String) msg.obj;
        JSONObject jsonObject = JsonUtil.getJSONObject(str);
        // pd is null only if no request has been sent, hence the guard.
        if (pd != null)
            pd.dismiss();
        String message = JsonUtil.getString(jsonObject, "message");
        String code = JsonUtil.getString(jsonObject, "code");
        if (JsonUtil.getBoolean(jsonObject, "result")) {
            Toast.makeText(ReaderApplication.getContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Code ac-62 forces a logout with the login-required message; other failures show the
            // server text, or a fixed fallback when it is empty.
            if ("ac-62".equals(code)) {
                Toast.makeText(ReaderApplication.getContext(), R.string.login_before_change_password, Toast.LENGTH_LONG).show();
                ReaderApplication.getInstance().logout(true);
            } else {
                if (StringUtil.strIsNull(message)) {
                    message = "密码修改失败";
                }
                Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }
}
