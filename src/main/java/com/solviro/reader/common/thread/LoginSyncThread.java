/*
 * A StringSyncThread that sends its GET and POST requests through HttpUtils with the flag set to
 * true, the case its log lines tag as saving cookies. Uploads and result delivery are inherited
 * unchanged.
 */
package com.solviro.reader.common.thread;

import android.os.Handler;

import com.solviro.reader.util.LogUtil;

import java.util.Map;

public class LoginSyncThread extends StringSyncThread {
	
	/**
	 * An instance field holding the runtime class name, so a subclass logs under its own name.
	 */
	String TAG = getClass().getSimpleName();

	public LoginSyncThread(Handler handler, String relUrl) {
		super(handler, relUrl);
	}

	public LoginSyncThread(Handler handler, String relUrl, int what, Map<String, Object> params) {
		super(handler, relUrl, what, params);
	}

	public LoginSyncThread(Handler handler, String relUrl, int what) {
		super(handler, relUrl, what);
	}

	public LoginSyncThread(Handler handler, String relUrl, Map<String, Object> params) {
		super(handler, relUrl, params);		
	}
	

	@Override
	public String doPost(String url) {
		LogUtil.logd(TAG, "doPost and Save Cookies");
		// params is the map inherited from the constructor; it is null when a constructor without
		// params was used.
		return HttpUtils.doPost(url, params, true);
	}

	@Override
	public String doGet(String url) {
		LogUtil.logd(TAG, "doGet and Save Cookies");
		return HttpUtils.doGet(url, true);
	}
	
	

}
