// Stand-in for the old Weibo SDK's Oauth2AccessToken.
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    /** Epoch ms. */
    private long expiresTime;

    /** From a token reply {"access_token", "expires_in" (seconds), "uid"}; null without a token. */
    public static Oauth2AccessToken parseAccessToken(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Oauth2AccessToken accessToken = new Oauth2AccessToken();
            accessToken.token = object.optString("access_token", null);
            accessToken.uid = object.optString("uid", null);
            accessToken.expiresTime = System.currentTimeMillis() + object.optLong("expires_in") * 1000;
            // A reply without access_token gives null here, while the SDK's parser returns a token
            // whose access token is empty.
            return accessToken.token == null ? null : accessToken;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
