/*
 * An AsyncTask that resolves a URL, may answer from a local string cache, and otherwise issues one
 * HTTP request chosen by the first execute argument. onPostExecute then delivers the result string
 * to a Handler as a Message. Subclasses change the transport by overriding doGet, doPost or
 * doPostFile. The constructors chain, so any field not passed keeps its default: what, arg1 and
 * arg2 are 0, params is null, useCache is false and cacheHours is 24.
 */
package com.solviro.reader.common.thread;

import android.os.AsyncTask;
import android.os.Handler;

import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.service.web.CheckClient;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.util.Map;

/**
 * HTTP请求线程
 * 
 */
public class StringSyncThread extends AsyncTask<EnumMethodType, Void, String> {

	private static final String TAG = "StringSyncThread";
	protected Handler handler;                 //消息句柄
	protected String relUrl;                   //请求的URL地址
	protected int what;                        //Handler ID
	protected int arg1;
	protected int arg2;
	protected Map<String, Object> params;      //POST请求参数
	/**
	 * Read in doInBackground, so setCacheHours only takes effect if called before execute.
	 */
	protected int cacheHours = 24;		                   //cache失效小时数
	protected boolean useCache;                 //是否启用Cache

	/**
	 * 构造函数
	 */
	public StringSyncThread(Handler handler, String relUrl, boolean useCache) {
		this.handler = handler;
		this.relUrl = relUrl;
		this.useCache = useCache;
	}
	
	public StringSyncThread(Handler handler, String relUrl) {
		this(handler, relUrl, false);
	}

	public StringSyncThread(Handler handler, String relUrl, Map<String, Object> params) {
		this(handler, relUrl);
		this.params = params;
	}

	public StringSyncThread(Handler handler, String relUrl, int what) {
		this(handler, relUrl);
		this.what = what;
	}
	
	public StringSyncThread(Handler handler, String relUrl, int what, boolean useCache) {
		this(handler, relUrl);
		this.what = what;
		this.useCache = useCache;
	}

	public StringSyncThread(Handler handler, String relUrl, int what, Map<String, Object> params) {
		this(handler, relUrl, what);
		this.params = params;
	}

	public StringSyncThread(Handler handler, String relUrl, int what, int arg1) {
		this(handler, relUrl, what);
		this.arg1 = arg1;
	}
	
	public StringSyncThread(Handler handler, String relUrl, int what, int arg1, boolean useCache) {
		this(handler, relUrl, what);
		this.arg1 = arg1;
		this.useCache = useCache;
	}
	
	public StringSyncThread(Handler handler, String relUrl, int what, int arg1, int arg2) {
		this(handler, relUrl, what, arg1);
		this.arg2 = arg2;
	}
	
	public StringSyncThread(Handler handler, String relUrl, int what, int arg1, int arg2, boolean useCache) {
		this(handler, relUrl, what, arg1);
		this.arg2 = arg2;
		this.useCache = useCache;
	}

	public StringSyncThread(Handler handler, String relUrl, int what, int arg1, Map<String, Object> params) {
		this(handler, relUrl, what, params);
		this.arg1 = arg1;
	}

	public StringSyncThread(Handler handler, String relUrl, int what,
			int arg1, int arg2, Map<String, Object> params) {
		this(handler, relUrl, what, arg1, params);
		this.arg2 = arg2;
	}
	
	
	public void setCacheHours(int cacheHours) {
		this.cacheHours = cacheHours;
	}
	

	/**
	 * 发送请求
	 */
	@Override
	protected String doInBackground(EnumMethodType... methods) {
		// 请求的URL地址为空，直接返回
		String resultStr = null;
		// A null or empty relUrl returns null without a request, and onPostExecute still sends a
		// message with a null obj.
		if (StringUtil.strIsNull(relUrl))
			return resultStr;
		String url;
		// Absolute URLs are used as given; anything else is appended to the base, so "book/list"
		// becomes Constants.ANDROID_REQUEST_URL followed by "book/list".
		if (relUrl.startsWith("http")) {
			url = relUrl;
		} else {
			url = Constants.ANDROID_REQUEST_URL + relUrl;
		}
		if (useCache) {
			// 本地的Cache在有效期内，直接使用不发送请求
			resultStr = StringHelper.loadCacheString(url, cacheHours);
			if (StringUtil.strNotNull(resultStr)) {
				System.out.println("--->有cache");
				return resultStr;
			}
		}
		LogUtil.logd(TAG, "url=" + url);
		EnumMethodType method;// 请求方式
		// Calling execute() with no arguments means GET.
		if (methods == null || methods.length == 0) {
			method = EnumMethodType.GET;
		} else {
			method = methods[0];
		}
		if (!url.startsWith("http")) {
			url = Constants.ANDROID_REQUEST_URL + url;
		}
		long start = System.currentTimeMillis();// 请求开始时间
		// Reset so that a method other than the three below returns an empty string, not a cached
		// value or null.
		resultStr = "";
		if (method == EnumMethodType.POST) {
			resultStr = doPost(url);
		} else if (method == EnumMethodType.GET) {
			resultStr = doGet(url);
		} else if (method == EnumMethodType.POST_FILE) {
			resultStr = doPostFile(url);
		}
		long end = System.currentTimeMillis();// 请求结束时间
		LogUtil.logd(TAG, "请求耗时=" + (end - start) + "毫秒, result:" + resultStr);
		if (ConfigService.getBooleanValue("config_debug")) {
		}
		return resultStr;
	}
	
	/**
	 * POST and GET both go through CheckClient, with the same params map passed either way.
	 */
	public String doPost(String url) {
		return new CheckClient().sendRequest(EnumMethodType.POST, url, params);
	}

	public String doPostFile(String url) {
		return HttpUtils.uploadFile(url, params);
	}
	
	public String doGet(String url) {
		return new CheckClient().sendRequest(EnumMethodType.GET, url, params);
	}

	
	/**
	 * 请求结束后，将结果放入到Message对象中
	 */
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; handler must be non-null. The message carries what, arg1 and
		// arg2, with obj set to the result string, which may be null or empty.
		handler.obtainMessage(what, arg1, arg2, result).sendToTarget();
	}

}
