/*
 * Weibo authorization callback that trades the returned authorization code for an access token
 * with an asynchronous POST and stores the token when it is valid. The constructor fills static
 * request fields from WeiboUtil, so each new instance overwrites the values every instance will
 * send. A chapterId of 0 sets the redirect URL; any other value sets the scope instead.
 */
package com.solviro.reader.application.thirdpart.iml;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solviro.reader.util.AccessTokenKeeper;
import com.solviro.reader.util.WeiboUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class MyWeiboAuthListener implements WeiboAuthListener {
	public static String APP_KEY = "";
    public static String APP_SECRET="";
    private static String OAUTH2_ACCESS_TOKEN_URL ="";
    public static String REDIRECT_URL = "";
    public static String SCOPE = "";


	private Activity mActivity;

	public MyWeiboAuthListener(Activity activity, int chapterId) {
		super();
		this.mActivity = activity;

        APP_KEY = WeiboUtil.getAppKey();
        APP_SECRET = WeiboUtil.getAppSecret();
		// A nonzero chapterId sets only SCOPE, so REDIRECT_URL keeps whatever value an earlier
		// instance left in it.
		if (chapterId == 0) {
			REDIRECT_URL = WeiboUtil.getRedirectUrl();
		} else {
			SCOPE = "get_user_info";
		}

		OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";
	}

	/**
	 * 取消新浪微博授权 
	 */
	@Override
	public void onCancel() {

	}

	/**
	 * 新浪微博授权完成, 异步收兵官网得到AccessToken
	 */
	@Override
	public void onComplete(Bundle bundle) {

		// Reads the authorization code from the SDK bundle and exchanges it straight away,
		// together with the app secret.
		String mAuthCode = bundle.getString("code");
		fetchTokenAsync(mAuthCode, APP_SECRET);
	}

	/**
	 * 新浪微博授权出现异常
	 */
	@Override
	public void onWeiboException(WeiboException arg0) {
		Toast.makeText(mActivity, "微博授权失败", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Builds an OAuth2 authorization_code grant; the SDK runs the request off the caller's thread
	 * and reports back to the listener below.
	 */
	public void fetchTokenAsync(String authCode, String secret) {
		WeiboParameters requestParams = new WeiboParameters();
		requestParams.put("client_id", APP_KEY);
		requestParams.put("client_secret", secret);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", authCode);
		requestParams.put("redirect_uri", REDIRECT_URL);
		AsyncWeiboRunner.requestAsync(OAUTH2_ACCESS_TOKEN_URL, requestParams, "POST", new RequestListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
				Toast.makeText(mActivity, "微博授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(String jsonData) {
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(jsonData);
				// Only a token with a valid session is saved; any other reply is dropped without
				// telling the user.
				if (mAccessToken != null && mAccessToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(mActivity.getApplicationContext(),
							mAccessToken);
				}
			}
		});
	}

}
