/*
 * Signs in with a third-party access token by running a POST on a LoginSyncThread and passing its
 * reply through a static Handler to the listener. The listener is kept in a static field so the
 * static nested Handler can reach it, which means the latest login call on any instance decides
 * who is notified. destroy cancels the thread and clears the shared listener only while this
 * instance still owns it.
 */
package com.solviro.reader.mvp.model;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ThirdPartyLoginContact;
import com.solviro.reader.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyLoginModel extends ThirdPartyLoginContact.IThirdPartyLoginModel{

    /**
     * Shared by all instances and read by MyThirdHandler when the reply arrives.
     */
    private static INetCallBack<JSONObject> callBack;
    private LoginSyncThread syncThread;
    /**
     * This instance's own listener, kept so destroy can tell whether the static field still
     * belongs to it.
     */
    private INetCallBack<JSONObject> ownCallBack;

    @Override
    public void login(EnumThirdpartType type, String accessToken, INetCallBack<JSONObject> listener) {
        //设置回调
        ThirdPartyLoginModel.callBack = listener;
        ownCallBack = listener;

        Map<String, Object> params = new HashMap<>();
        // The type is sent as the enum's getValue result, not as the enum itself.
        params.put("type", type.getValue());
        params.put("accessToken", accessToken);

        syncThread = new LoginSyncThread(new MyThirdHandler(), "/accounts/third/part/login", 754, params);
        syncThread.execute(EnumMethodType.POST);
    }

    @Override
    public void cancel() {
        if (syncThread != null) {
            syncThread.cancel(true);
            // Dropping the reference after cancelling makes a later cancel or destroy do nothing.
            syncThread = null;
        }
    }

    @Override
    public void destroy(){
        super.destroy();
        cancel();
        // Another instance may have called login since; clearing only a matching listener lets
        // that instance still receive its reply.
        if (ThirdPartyLoginModel.callBack == ownCallBack) {
            ThirdPartyLoginModel.callBack = null;
        }
        ownCallBack = null;
    }

    /**
     * Static, so the Handler holds no reference to the model. Because it uses the no-argument
     * Handler constructor, it is bound to the Looper of the thread that calls login.
     */
    private static class MyThirdHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {

            // The message object is cast to String, so a payload of any other type throws
            // ClassCastException.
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
