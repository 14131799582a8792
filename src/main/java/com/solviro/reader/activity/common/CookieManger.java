package com.solviro.reader.activity.common;

import android.content.Context;

import com.solviro.reader.application.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar that sends the app's session (ReaderApplication.getHttpCookies) with each
 * request. The session is kept by the login calls, so replies don't change it here.
 */
public class CookieManger implements CookieJar {

    public CookieManger(Context context) {
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String pair : ReaderApplication.getInstance().getHttpCookies().split(";")) {
            Cookie cookie = Cookie.parse(url, pair.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
