/*
 * Rebuilds every outgoing request with its Cookie header set to the application's current cookie
 * string, replacing any Cookie header the request already had.
 */
package com.solviro.reader.net.interceptor;

import com.solviro.reader.application.ReaderApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the session: Cookie = ReaderApplication.getHttpCookies().
 */
public class AddCookiesInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request().newBuilder()
				.header("Cookie", ReaderApplication.getInstance().getHttpCookies()).build());
	}
}
