/*
 * Saves and restores a Weibo Oauth2AccessToken as three keys (uid, token and expiry time) in its
 * own private preferences file. The write uses apply(), so it reaches disk in the background.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Nothing is written in this case, so any token saved earlier stays in place.
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime())
				.apply();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A token is returned even when nothing was saved; its uid and token are then empty
		// strings and its expiry is 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		// The key is named expires_in but holds the value of getExpiresTime, so the write and the
		// read must keep using the same key.
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}
}
