/*
 * Lazy singleton that builds one Retrofit on OkHttpHelper's client and turns RetrofitService into
 * a working implementation. The scalars converter delivers replies as plain strings, and calls
 * return RxJava 2 Observables.
 */
package com.solviro.reader.net;

import com.solviro.reader.util.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit on the shared OkHttp client, for the MVP models.
 */
public class RetrofitHelper {

	private static RetrofitHelper instance;

	/**
	 * The trailing '/' is needed because Retrofit rejects a base url whose path does not end in
	 * '/'.
	 */
	private final Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(Constants.ANDROID_REQUEST_URL + "/")
			.client(OkHttpHelper.getInstance().getOkHttpClient())
			.addConverterFactory(ScalarsConverterFactory.create())
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.build();

	public static synchronized RetrofitHelper getInstance() {
		if (instance == null) {
			instance = new RetrofitHelper();
		}
		return instance;
	}

	/**
	 * Each call returns a new proxy, but every proxy uses the same Retrofit and client.
	 */
	public RetrofitService createService() {
		return retrofit.create(RetrofitService.class);
	}
}
