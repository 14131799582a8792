/*
 * Builds Retrofit instances that share one on-disk OkHttp cache, caching Retrofit per base URL and
 * OkHttp clients per max-age in seconds. init creates the Cache, the zero-age client, and the
 * shared Gson and RxJava2 factories, then registers a Retrofit for the default request URL; the
 * factories are set before that step because building Retrofit reads them. getRetrofit returns the
 * stored Retrofit for a host and creates one on first use, while getNewRetrofit builds a fresh
 * client and Retrofit on each call and stores neither.
 */
package com.solviro.reader.net;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.net.interceptor.CacheInterceptor;
import com.solviro.reader.util.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitCacheHelper {

    private static RetrofitCacheHelper instance;

    /**
     * The second check inside the lock keeps two threads that both saw null from each creating an
     * instance.
     */
    public static RetrofitCacheHelper getInstance() {
        if (instance == null) {
            synchronized (RetrofitCacheHelper.class) {
                if (instance == null) {
                    instance = new RetrofitCacheHelper();
                }
            }
        }
        return instance;
    }

    public RetrofitCacheHelper() {
        init();
    }

    /**
     * Keyed by max-age in seconds; key 0 holds the client without cache interceptors.
     */
    private SparseArray<OkHttpClient> okHttpMap;
    private Map<String, Retrofit> retrofitMap;
    private GsonConverterFactory gsonConverterFactory;
    private RxJava2CallAdapterFactory rxJava2CallAdapterFactory;

    /* 缓存相关 */
    private Cache cache ;
    private File cacheDirectory;
    private static final String CACHE_NAME = "OKHttp_cache";
    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 1024 * 1024 * 10;
    private static final int MAX_AGE = 1 * 60;
    private static final int MAX_STALE = 1 * 60;

    /**
     * 初始化 retrofit
     */
    private void init() {
        okHttpMap = new SparseArray<>();
        /* 缓存相关 */
        cacheDirectory = new File(ReaderApplication.getInstance().getUserSdCardPath(), CACHE_NAME);
        cache = new Cache(cacheDirectory, CACHE_SIZE);

        // Creates the zero-age client ahead of time; the return value is discarded because the
        // client stays in okHttpMap.
        getOkHttpClient();
        gsonConverterFactory = GsonConverterFactory.create(new GsonBuilder().create());
        rxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create();
        retrofitMap = new HashMap<>();
        retrofitMap.put(Constants.ANDROID_REQUEST_URL, getRetrofitNewInstance(Constants.ANDROID_REQUEST_URL));
    }

    /**
     * 获取OkHttpClient
     */
    private void getOkHttpClient() {
        getOkHttpClient(0);
    }

    /**
     * 获取OkHttpClient
     *  从缓存或者新建一个对应缓存时间的okHttp
     * @param maxAgeSec 缓存time second
     */
    private OkHttpClient getOkHttpClient(int maxAgeSec) {

        // SparseArray returns null for a missing key, which triggers creation and storage of a
        // client for that age.
        OkHttpClient okHttpClient = okHttpMap.get(maxAgeSec);
        if(okHttpClient == null) {
            okHttpClient = getOkHttpClientNewInstance(maxAgeSec);
            okHttpMap.put(maxAgeSec, okHttpClient);
        }

        return okHttpClient;
    }


    /**
     * 获取OkHttpClient
     *  获取一个okHttp，不进行任何添加或保存
     * @param maxAgeSec 缓存time second
     */
    private OkHttpClient getOkHttpClientNewInstance(int maxAgeSec) {
        // Every client shares the same Cache object, with 15-second connect, read and write
        // timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .cache(cache);
        //添加缓存需要设置添加 网络拦截器 和 应用拦截器
        if(maxAgeSec>0) {
            CacheInterceptor interceptor = new CacheInterceptor(maxAgeSec);
            builder.addNetworkInterceptor(interceptor);
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    private Retrofit getRetrofitNewInstance(String host) {
        return getRetrofitNewInstance(host, 0);
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *  使用缓存的对应缓存时间的OkHttpClient
     * @param host 请求抬头len
     * @return Retrofit
     * @param maxAgeSec 缓存 time second
     */
    private Retrofit getRetrofitNewInstance(String host, int maxAgeSec) {
        return getRetrofitNewInstance(host, maxAgeSec, getOkHttpClient(maxAgeSec));
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *  不进行任何添加或保存
     * @param host 请求抬头len
     * @return Retrofit
     * @param maxAgeSec 缓存 time second
     */
    private Retrofit getRetrofitNewInstance(String host, int maxAgeSec, OkHttpClient okHttpClient) {
        if (!host.endsWith("/")) {
            host += "/";
        }

        return new Retrofit.Builder().baseUrl(host)
                .client(okHttpClient)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJava2CallAdapterFactory)
                .build();
    }


    /**
     * 获取Retrofit
     *
     * @return Retrofit
     */
    public Retrofit getRetrofit() {
        return getRetrofit(0);
    }

    /**
     * 获取Retrofit
     * 缓存Retrofit
     *
     * @param maxAgeSec 缓存 time second
     * @return Retrofit
     */
    public Retrofit getRetrofit(int maxAgeSec) {
        return getRetrofit(Constants.ANDROID_REQUEST_URL, maxAgeSec);
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *
     * @param host 请求抬头len
     * @return Retrofit
     */
    public Retrofit getRetrofit(String host) {
        return getRetrofit(host, 0);
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *  缓存相同Host的Retrofit
     * @param host 请求抬头len
     * @return Retrofit
     * @param maxAgeSec 缓存 time second
     */
    public Retrofit getRetrofit(String host, int maxAgeSec) {
        // The key is the host as passed, before the slash is added, so "x" and "x/" are separate
        // entries; maxAgeSec only matters on a host's first call, and later calls get that first
        // Retrofit whatever age they pass.
        Retrofit ret = retrofitMap.get(host);
        if (ret == null) {
            ret = getRetrofitNewInstance(host, maxAgeSec);
            retrofitMap.put(host, ret);
            System.out.println("--->没有找到 " + host + " 对应retrofit，新建并缓存");
        } else {
            System.out.println("--->找到 " + host + " 对应retrofit，直接返回");
        }
        return ret;
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *  不进行任何添加或保存
     * @param host 请求抬头len
     * @return Retrofit
     */
    public Retrofit getNewRetrofit(String host) {
        return getNewRetrofit(host, 0);
    }

    /**
     * 获取指定前缀链接(host)的Retrofit
     *  不进行任何添加或保存
     * @param host 请求抬头len
     * @return Retrofit
     * @param maxAgeSec 缓存 time second
     */
    public Retrofit getNewRetrofit(String host, int maxAgeSec) {
        // The 0 goes to an overload that ignores its age argument; the age takes effect through
        // the fresh OkHttp client built here.
        return getRetrofitNewInstance(host, 0, getOkHttpClientNewInstance(maxAgeSec));
    }


}
