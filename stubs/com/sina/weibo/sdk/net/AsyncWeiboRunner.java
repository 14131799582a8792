// Stand-in for the old Weibo SDK's AsyncWeiboRunner: there is no Weibo server here. The one request the app makes, the
// OAuth2 token request for an authorization code, is answered with a token and uid of the stand-in's own (the same for
// the same code); any other request fails with WeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AsyncWeiboRunner {

    public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        String code = params.get("code");
        if (!url.endsWith("/oauth2/access_token") || !"authorization_code".equals(params.get("grant_type"))
                || code == null || code.isEmpty()) {
            listener.onWeiboException(new WeiboException("Weibo is not available: " + url));
            return;
        }
        try {
            listener.onComplete(new JSONObject()
                    .put("access_token", UUID.nameUUIDFromBytes(("token/" + code).getBytes()).toString().replace("-", ""))
                    .put("expires_in", 157679999)
                    .put("uid", String.valueOf(UUID.nameUUIDFromBytes(("uid/" + code).getBytes()).getMostSignificantBits() >>> 24))
                    .toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
