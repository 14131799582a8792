// Stand-in for the old Weibo SDK's WeiboAuth: a plain stand-in for Weibo sign-in; there is no Weibo here, so authorizing is answered as cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void authorize(WeiboAuthListener listener, int type) {
        listener.onCancel();
    }
}
