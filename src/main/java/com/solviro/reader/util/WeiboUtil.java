package com.solviro.reader.util;

/**
 * The app's registration with Sina Weibo (key, secret and the redirect address of its sign-in).
 */
public class WeiboUtil {

	public static String getAppKey() {
		return "YOUR_WEIBO_APP_KEY";
	}

	public static String getAppSecret() {
		return "YOUR_WEIBO_APP_SECRET";
	}

	public static String getRedirectUrl() {
		return "https://api.weibo.com/oauth2/default.html";
	}
}
