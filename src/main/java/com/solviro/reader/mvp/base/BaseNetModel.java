/*
 * Base for network-backed models: one RetrofitService is built at construction and its get, post
 * and multipart postFile calls are wrapped here. Each request method first ignores an empty URL
 * and prefixes a relative one with Constants.ANDROID_REQUEST_URL. It then runs the request on the
 * io scheduler and delivers results on the Android main thread. The Observer overloads pass the
 * raw string to the caller's subscriber. The INetCallBack overloads subscribe their own Observer,
 * register its Disposable through the inherited addDisposable, parse the text with
 * JsonUtil.getJSONObject and report failures as the exception message.
 */
package com.solviro.reader.mvp.base;

import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.net.RetrofitHelper;
import com.solviro.reader.net.RetrofitService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @ClassName: BaseNetModel
 * @Description:Model层基类 主要操作网络请求
 *
 */

public abstract class BaseNetModel extends BaseModel {


    /**
     * Exposes the service made in the constructor so subclasses can call RetrofitService methods
     * that the helpers below do not wrap.
     */
    public RetrofitService getService() {
        return service;
    }

    //获取retrofit操作单例
    private RetrofitService service;

    private Gson gson;


    /**
     * The service is ready before any request helper runs, because a subclass constructor always
     * runs after this one.
     */
    public BaseNetModel() {
        service = RetrofitHelper.getInstance().createService();
        gson = new Gson();

    }

    /**
     * Returns json mapped onto the given class by Gson; Gson gives null for a null or empty json
     * string.
     */
    public <T> T convertBean(String json,Class<T> bean) {
        JSONObject obj = new JSONObject();
        gson.fromJson(obj.toString(), bean);
        return gson.fromJson(json, bean);
    }

    /**
     * 网络请求get方法
     *
     * @param url
     * @param params
     * @param subscriber
     */
    public void doGet(String url, Map<String, String> params, Observer<String> subscriber) {
        // A null or empty url makes the call do nothing: the subscriber is never subscribed and
        // gets no onSubscribe, onError or onComplete.
        if (!TextUtils.isEmpty(url)) {
            // Only the prefix is tested, so http and https URLs pass unchanged; "book/list"
            // becomes Constants.ANDROID_REQUEST_URL followed directly by "book/list", with no
            // slash added.
            if (!url.startsWith("http")) {
                url = Constants.ANDROID_REQUEST_URL + url;
            }
            Observable<String> observable = service.get(url, params);
            // subscribeOn runs the HTTP call on the io pool and observeOn moves every event to the
            // main thread, so the subscriber may touch views; the Disposable is not kept here, so
            // cancelling is the subscriber's job.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * 网络请求post方法
     *
     * @param url
     * @param params
     * @param subscriber
     */
    public void doPost(String url, Map<String, String> params, Observer<String> subscriber) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = Constants.ANDROID_REQUEST_URL + url;
            }
            Observable<String> observable = service.post(url, params);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * 网络请求post方法
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void doPost(String url, Map<String, String> params, final INetCallBack<JSONObject> callBack) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = Constants.ANDROID_REQUEST_URL + url;
            }
            Observable<String> observable = service.post(url, params);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // The subscription is handed to addDisposable from BaseModel; this
                            // class keeps no other reference to it.
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            // A null callBack is allowed: the request still runs and its result is
                            // dropped.
                            if (callBack != null) {
                                // The body arrives as raw text and is converted by
                                // JsonUtil.getJSONObject before the callback sees it.
                                callBack.onSuccess(JsonUtil.getJSONObject(s));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (callBack != null) {
                                // Only the message is passed on, and Throwable.getMessage can
                                // return null, so onFail must accept null.
                                callBack.onFail(e.getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * 网络请求post方法，上传文件
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void doPostFile(String url, Map<String, Object> params, final INetCallBack<JSONObject> callBack) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = Constants.ANDROID_REQUEST_URL + url;
            }
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // params must not be null because its entries are iterated directly; entries with a
            // null key are skipped.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (key != null) {
                    if (val instanceof File) {
                        File file = (File) val;
                        RequestBody bodyPart = RequestBody.create(MediaType.parse("*/*"), file);
                        builder.addFormDataPart(key, file.getName(), bodyPart);
                    } else {
                        // Any other value is sent as text through String.valueOf, so a null value
                        // is sent as "null" and an Integer 3 as "3".
                        builder.addFormDataPart(key, String.valueOf(val));
                    }
                }
            }
            Observable<String> observable = service.postFile(url, builder.build());
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            if (callBack != null) {
                                callBack.onSuccess(JsonUtil.getJSONObject(s));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (callBack != null) {
                                callBack.onFail(e.getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * 网络请求get方法
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void doGet(String url, Map<String, String> params, final INetCallBack<JSONObject> callBack) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = Constants.ANDROID_REQUEST_URL + url;
            }
            // Same flow as the callback doPost, except that the request goes through service.get.
            Observable<String> observable = service.get(url, params);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            Log.e("flag", "-------------当前拉取的数据为：" + s);
                            if (callBack != null) {
                                callBack.onSuccess(JsonUtil.getJSONObject(s));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (callBack != null) {
                                callBack.onFail(e.getMessage());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * CallSuper forces overrides to reach BaseModel.destroy; this class adds no teardown of its
     * own.
     */
    @CallSuper
    @Override
    public void destroy() {
        super.destroy();
    }
}
