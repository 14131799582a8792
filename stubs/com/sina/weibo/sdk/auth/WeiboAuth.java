// Stand-in for the old Weibo SDK's WeiboAuth: a plain stand-in for Weibo sign-in. There is no Weibo here: authorizing
// is answered at once as signed in, with an authorization code of the stand-in's own (the same for this app's key).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {

    private final String appKey;
    private final String packageName;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.packageName = context.getPackageName();
    }

    /** Answers as Weibo's sign-in page would on the redirect: the code, to be exchanged for a token. */
    public void authorize(WeiboAuthListener listener, int type) {
        Bundle values = new Bundle();
        values.putString("code", UUID.nameUUIDFromBytes((appKey + "/" + packageName).getBytes()).toString().replace("-", ""));
        listener.onComplete(values);
    }
}
