/*
 * Phone-number sign-in in two steps. fetchVerifyCode POSTs the RSA-encrypted mobile number to ask
 * for a code. login then sends the encrypted number and that code on a LoginSyncThread, and a
 * static Handler passes the reply to a listener kept in a static field. The plain number is saved
 * to config as "email" as soon as the login request starts. destroy cancels the thread and clears
 * the static listener.
 */
package com.solviro.reader.mvp.model;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ILoginContact;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginModel extends ILoginContact.ILoginModel {

    /**
     * Static so the static MyHandler can reach it. Every instance shares it, so the listener of
     * the latest login call gets the reply.
     */
    private static INetCallBack<JSONObject> callBack;
    private LoginSyncThread syncThread;

    @Override
    public void fetchVerifyCode(String mobile, String from, INetCallBack<JSONObject> listener) {

        Map<String, String> params = new HashMap<>();

        // A new helper is made and initKey is called on it before each encrypt.
        RSACodeHelper rsaCodeHelper = new RSACodeHelper();
        rsaCodeHelper.initKey();
        params.put("mobile", rsaCodeHelper.encrypt(mobile));

        // from is sent as given, without encryption.
        params.put("from", from);

        doPost("/mobile/send", params, listener);
    }

    @Override
    public void login(String mobile, String verifyCode, INetCallBack<JSONObject> listener) {
        //设置回调
        UserLoginModel.callBack = listener;

        Map<String, Object> params = new HashMap<>();

        RSACodeHelper rsaCodeHelper = new RSACodeHelper();
        rsaCodeHelper.initKey();
        params.put("mobile", rsaCodeHelper.encrypt(mobile));
        // Only the mobile number is encrypted; the verification code is sent as typed.
        params.put("code", verifyCode);

        syncThread = new LoginSyncThread(new MyHandler(), "/accounts/login1", 122, params);
        syncThread.execute(EnumMethodType.POST);
        // Runs right after the request starts, so the number is stored even if the login later
        // fails.
        ConfigService.saveValue("email", mobile);
    }

    @Override
    public void cancel() {
        if (syncThread != null) {
            syncThread.cancel(true);
            syncThread = null;
        }
    }

    @Override
    public void destroy(){
        super.destroy();
        cancel();
        // Clears the shared listener whichever instance set it, so replies to any pending login
        // are dropped after this.
        UserLoginModel.callBack = null;
    }

    /**
     * Static, so it holds no reference to the model. Because it uses the no-argument Handler
     * constructor, it is bound to the Looper of the thread that calls login.
     */
    private static class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;

            JSONObject json = JsonUtil.getJSONObject(result);

            if (callBack != null) {
                // A reply that does not parse as JSON is reported as a fixed failure message.
                // Otherwise the boolean "result" field decides between success with the whole JSON
                // and failure with its "message" text.
                if (json == null) {
                    callBack.onFail("服务器连接失败");
                } else {
                    if (JsonUtil.getBoolean(json, "result")) {
                        //登录成功
                        callBack.onSuccess(json);
                    } else {
                        //登录失败
                        callBack.onFail(JsonUtil.getString(json, "message"));
                    }
                }
            }
        }
    }
}
