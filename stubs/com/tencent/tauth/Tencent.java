// Stand-in for the QQ Connect SDK's Tencent: a plain stand-in for QQ sign-in and sharing. There is no QQ here: a login
// is answered at once as signed in, with an access token and open id of the stand-in's own (the same on each login of
// this app); shares are answered as cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final QQToken token = new QQToken();
    private final String appId;
    private final String packageName;

    private Tencent(String appId, String packageName) {
        this.appId = appId;
        this.packageName = packageName;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getPackageName());
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** No QQ app to sign in with: the stand-in signs in as its own user and answers as QQ's login screen would. */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        String openId = UUID.nameUUIDFromBytes((appId + "/" + packageName).getBytes()).toString().replace("-", "");
        String accessToken = UUID.nameUUIDFromBytes(("token/" + openId).getBytes()).toString().replace("-", "");
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", accessToken).put("expires_in", "7776000"));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
        }
        return 0;
    }

    public void logout(Context context) {
        token.clear();
    }

    /** No QQ screen was started, so no result is ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
