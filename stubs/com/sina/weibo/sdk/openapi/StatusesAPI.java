// Stand-in for the old Weibo SDK's StatusesAPI: a plain stand-in; there is no Weibo server here, so posting fails.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    /** Posts a status; lat and lon are the place, as decimal text. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not available"));
    }
}
