// Stand-in for the old Weibo SDK's StatusesAPI: there is no Weibo server here. With a valid token, a post is answered
// as Weibo answers one, with the posted status built from the text given; without one it fails with WeiboException.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class StatusesAPI {

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Posts a status; lat and lon are the place, as decimal text. */
    public void update(String content, String lat, String lon, RequestListener listener) {
        if (accessToken == null || !accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException("invalid_access_token"));
            return;
        }
        try {
            listener.onComplete(new JSONObject()
                    .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
                    .put("id", String.valueOf(lastId.incrementAndGet()))
                    .put("text", content)
                    .toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
