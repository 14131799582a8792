/*
 * Lazy singleton holding one OkHttpClient with 15-second connect, read and write timeouts and the
 * cookie interceptor, so all callers share one connection pool.
 */
package com.solviro.reader.net;

import com.solviro.reader.net.interceptor.AddCookiesInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client of the API requests; it sends the session cookie.
 */
public class OkHttpHelper {

	private static OkHttpHelper instance;

	private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.writeTimeout(15, TimeUnit.SECONDS)
			.addInterceptor(new AddCookiesInterceptor())
			.build();

	/**
	 * synchronized so that two first calls on different threads cannot build two clients.
	 */
	public static synchronized OkHttpHelper getInstance() {
		if (instance == null) {
			instance = new OkHttpHelper();
		}
		return instance;
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}
}
