// Stand-in for the QQ Connect SDK's UserInfo: no QQ server to ask; a signed-in token is answered with ret 0 and a
// stand-in nickname, any other with ret -1, "not signed in".
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(token.isSessionValid() ? new JSONObject().put("ret", 0).put("nickname", "QQ用户")
                    : new JSONObject().put("ret", -1).put("msg", "未登录"));
        } catch (JSONException e) {
            listener.onCancel();
        }
    }
}
