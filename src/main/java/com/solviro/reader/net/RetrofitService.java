/*
 * Three generic request shapes that take a full url on each call, because @Url overrides the base
 * url, and that return the raw body text as an Observable.
 */
package com.solviro.reader.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests of the MVP models (BaseNetModel): absolute urls, body returned as text.
 */
public interface RetrofitService {

	/**
	 * Each map entry becomes one query parameter.
	 */
	@GET
	Observable<String> get(@Url String url, @QueryMap Map<String, String> params);

	/**
	 * Entries are sent as a url-encoded form body.
	 */
	@FormUrlEncoded
	@POST
	Observable<String> post(@Url String url, @FieldMap Map<String, String> params);

	/**
	 * The multipart body is sent as given, for file uploads.
	 */
	@POST
	Observable<String> postFile(@Url String url, @Body MultipartBody body);
}
