package com.solviro.reader.common.thread;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.net.OkHttpHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests on the shared client (which sends the session cookie). Each returns the body
 * text, or null when the request fails. With saveCookies the reply's Set-Cookie pairs become the
 * session (login).
 */
public class HttpUtils {

	public static String doGet(String url, boolean saveCookies) {
		return execute(new Request.Builder().url(url).get().build(), saveCookies);
	}

	/**
	 * params are added to the query string.
	 */
	public static String doGet(String url, Map<String, Object> params) {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return execute(new Request.Builder().url(builder.build()).get().build(), false);
	}

	public static String doPost(String url, Map<String, Object> params) {
		return doPost(url, params, false);
	}

	/**
	 * A form POST of params (may be null).
	 */
	public static String doPost(String url, Map<String, Object> params, boolean saveCookies) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				form.add(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return execute(new Request.Builder().url(url).post(form.build()).build(), saveCookies);
	}

	/**
	 * A multipart POST: File values are sent as files, the others as text fields.
	 */
	public static String uploadFile(String url, Map<String, Object> params) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof File) {
					File file = (File) value;
					body.addFormDataPart(entry.getKey(), file.getName(),
							RequestBody.create(MediaType.parse("application/octet-stream"), file));
				} else {
					body.addFormDataPart(entry.getKey(), String.valueOf(value));
				}
			}
		}
		try {
			return execute(new Request.Builder().url(url).post(body.build()).build(), false);
		} catch (IllegalStateException e) {
			// a multipart body needs at least one part
			return null;
		}
	}

	/**
	 * The host's IP address, or null when it does not resolve.
	 */
	public static String getInetAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (IOException e) {
			return null;
		}
	}

	private static String execute(Request request, boolean saveCookies) {
		try {
			Response response = OkHttpHelper.getInstance().getOkHttpClient().newCall(request).execute();
			try {
				if (saveCookies) {
					saveCookies(response.headers("Set-Cookie"));
				}
				if (!response.isSuccessful()) {
					return null;
				}
				return response.body().string();
			} finally {
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps the name=value part of each Set-Cookie header, joined by ";". A reply without cookies
	 * leaves the session as it is.
	 */
	private static void saveCookies(List<String> setCookies) {
		StringBuilder cookies = new StringBuilder();
		for (String setCookie : setCookies) {
			if (cookies.length() > 0) {
				cookies.append(";");
			}
			cookies.append(setCookie.split(";", 2)[0].trim());
		}
		if (cookies.length() > 0) {
			ReaderApplication.getInstance().setCookiesStr(cookies.toString());
		}
	}
}
