// Stand-in for the old Weibo SDK's AsyncWeiboRunner: a plain stand-in; there is no Weibo server here, so each request fails.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not available: " + url));
    }
}
