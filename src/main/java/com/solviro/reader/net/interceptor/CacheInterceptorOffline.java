package com.solviro.reader.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor that keeps fetched responses (images) usable from the cache for a week, so
 * they still show offline.
 */
public class CacheInterceptorOffline implements Interceptor {

	private static final int MAX_AGE_SEC = 7 * 24 * 60 * 60;

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request()).newBuilder().removeHeader("Pragma")
				.header("Cache-Control", "public, max-age=" + MAX_AGE_SEC).build();
	}
}
