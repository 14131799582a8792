package com.solviro.reader.net.interceptor;

import com.solviro.reader.application.ReaderApplication;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Offline, requests are answered from the cache only; online, responses are marked cacheable
 * for maxAgeSec seconds. Works as application and as network interceptor.
 */
public class CacheInterceptor implements Interceptor {

	private final int maxAgeSec;

	public CacheInterceptor() {
		this(60);
	}

	public CacheInterceptor(int maxAgeSec) {
		this.maxAgeSec = maxAgeSec;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		boolean online = ReaderApplication.getInstance().isNetworkConnected();
		if (!online) {
			request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
		}
		Response response = chain.proceed(request);
		if (!online) {
			return response;
		}
		return response.newBuilder().removeHeader("Pragma")
				.header("Cache-Control", "public, max-age=" + maxAgeSec).build();
	}
}
