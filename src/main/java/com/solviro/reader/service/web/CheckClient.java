/*
 * Sends one blocking HTTP request through OkHttp and returns the response body as text. A path
 * that does not start with http is appended to Constants.ANDROID_REQUEST_URL. POST sends a
 * URL-encoded form with a "v" version header, and POST_FILE sends a multipart form. Every other
 * method sends a GET whose params are added to the query string by attachHttpGetParams.
 * DNSUtils.useDNS is read on each call to pick between the shared client and this instance's
 * custom-DNS client, and because execute() blocks, callers must stay off the Android main thread.
 */
package com.solviro.reader.service.web;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.net.OkHttpHelper;
import com.solviro.reader.net.interceptor.AddCookiesInterceptor;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DNSUtils;
import com.solviro.reader.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CheckClient {

    private final static String TAG = "CheckClient";

    public CheckClient() {
        super();
    }

    /**
     * Shared client from OkHttpHelper, used whenever DNSUtils.useDNS is false.
     */
    private OkHttpClient okHttpClient = OkHttpHelper.getInstance()
            .getOkHttpClient();
    /**
     * Built once per CheckClient, resolving hosts through OkHttpDns and adding the
     * AddCookiesInterceptor; used only when DNSUtils.useDNS is true.
     */
    private OkHttpClient okHttpClientDNS = new OkHttpClient.Builder()
            .dns(OkHttpDns.getInstance(ReaderApplication.getContext())).addInterceptor(new AddCookiesInterceptor()).build();


    public String sendRequest(EnumMethodType method, String method_url) throws IOException {
        // Null params give an empty form for POST and leave the URL unchanged for GET.
        return sendRequest(method, method_url, null);
    }

    public String sendRequest(EnumMethodType method, String method_url, Map<String, Object> params) {
        String url = null;
        if (method_url.startsWith("http")) {
            url = method_url;
        } else {
            url = Constants.ANDROID_REQUEST_URL + method_url;
        }

        String responseStr = null;
        LogUtil.logd(TAG, "url=" + url);
        try {
            Request.Builder requestBuilder = null;

            if (method == EnumMethodType.POST) {
                requestBuilder = new Request.Builder().url(url);
                FormBody.Builder requestBodyBuilder = new FormBody.Builder();

                // Each value is sent as its toString(); a null value throws inside the per-key
                // try, so only that key is dropped and the remaining keys are still sent.
                if (params != null && params.size() > 0) {
                    Iterator<String> iterator = params.keySet().iterator();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        try {
                            LogUtil.logd(TAG, String.format("param : key=%s, value=%s", key, params.get(key)));
                            Object object = params.get(key);
                            requestBodyBuilder.add(key, object.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                RequestBody requestBody = requestBodyBuilder.build();
                ReaderApplication.getInstance();
                // Only the form POST carries this version header; POST_FILE and GET requests go
                // without it.
                requestBuilder.addHeader("v", "" + ReaderApplication.getVersionCode());
                requestBuilder.post(requestBody);
            } else if (method == EnumMethodType.POST_FILE) {

                requestBuilder = new Request.Builder().url(url);
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                if (params != null && params.size() > 0) {
                    Iterator<String> iterator = params.keySet().iterator();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        try {
                            LogUtil.logd(TAG, String.format("param : key=%s, value=%s", key, params.get(key)));
                            Object object = params.get(key);
                            // File values become binary parts named after the file; other values
                            // have key and value URL-encoded in UTF-8 first, so "a b" is sent as
                            // "a+b".
                            if (object instanceof File) {
                                File file = (File) object;
                                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                                String fileName = file.getName();
                                requestBodyBuilder.addFormDataPart(key, fileName,
                                        fileBody);
                            } else {
                                String enKey = URLEncoder.encode(key, "utf-8");
                                String enValue = URLEncoder.encode(String.valueOf(object), "utf-8");
                                requestBodyBuilder.addFormDataPart(enKey, enValue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                requestBuilder.post(requestBodyBuilder.build());

            } else {
                // Any method other than POST and POST_FILE, including null, lands here.
                String _url = attachHttpGetParams(url, params);

                requestBuilder = new Request.Builder().url(_url);
                requestBuilder.get();

            }
            Response response = null;
            if (DNSUtils.useDNS) {
                response = okHttpClientDNS.newCall(requestBuilder.build()).execute();
                LogUtil.logd(TAG, "okHttp 使用自定义DNS");
            } else
                response = okHttpClient.newCall(requestBuilder.build()).execute();
            // The body is read before the status check, so a non-2xx reply still returns its body
            // text; only an IOException leaves responseStr null.
            responseStr = response.body().string();
            if (response.isSuccessful()) {
                LogUtil.logi(TAG, responseStr);
            } else {
                LogUtil.logi(TAG, "response error:" + responseStr);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * 把参数拼接在URL
     */
    private static String attachHttpGetParams(String url, Map<String, Object> params) {
        if (url == null)
            url = "";
        else if (params != null) {
            Iterator<String> keys = params.keySet().iterator();
            Iterator<Object> values = params.values().iterator();
            StringBuilder sb = new StringBuilder();
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            // Keys and values come from two iterators over the same map, so each pair stays
            // aligned; only values are encoded, and a null value leaves value null, so the text
            // null is appended.
            for (int i = 0; i < params.size(); i++) {
                String value = null;
                try {
                    value = URLEncoder.encode(values.next().toString(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb.append(keys.next()).append("=").append(value);
                if (i != params.size() - 1) {
                    sb.append("&");
                }

            }
            url += sb.toString();
        }
        return url;
    }
}
