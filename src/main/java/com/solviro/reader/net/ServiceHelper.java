package com.solviro.reader.net;

import com.solviro.reader.util.Constants;

/**
 * Static entry points. The shorter overloads fill in the default host and a max age of 0, then
 * defer to the three-argument methods.
 */
public class ServiceHelper {

    /**
     * 获取默认的 BaseApiService
     *
     * @return BaseApiService
     */
    public static BaseApiService getBaseApiService() {
        // Ends in getApiService(host, service, maxAgeSec) with the default host and max age 0, so
        // it returns whatever that method returns.
        return getApiService(BaseApiService.class);
    }

    /**
     * 获取指定前缀链接(默认BASE_URL)指定Service
     *
     * @param service Service
     * @param <T>     Service 泛型
     * @return Service
     */
    public static <T> T getApiService(Class<T> service) {
        return getApiService(Constants.ANDROID_REQUEST_URL, service);
    }

    /**
     * 获取指定前缀链接(host)指定Service
     *
     * @param host    请求抬头len
     * @param service Service
     * @param <T>     Service 泛型
     * @return Service
     */
    public static <T> T getApiService(String host, Class<T> service) {
        return getApiService(host, service, 0);
    }

    /**
     * 获取指定前缀链接(host)指定Service
     *
     * @param host      请求抬头len
     * @param service   Service
     * @param <T>       Service 泛型
     * @param maxAgeSec 缓存 time second
     * @return 目前始终返回 null
     */
    public static <T> T getApiService(String host, Class<T> service, int maxAgeSec) {
        return null;
    }

    /**
     * 获取默认的 BaseApiService
     *
     * @return BaseApiService
     */
    public static BaseApiService getBaseApiServiceNewClient() {
        // Ends in the three-argument getApiServiceNewClient with the default host and max age 0,
        // so it returns whatever that method returns.
        return getApiServiceNewClient(BaseApiService.class);
    }

    /**
     * 获取指定前缀链接(默认BASE_URL)指定Service
     *
     * @param service Service
     * @param <T>     Service 泛型
     * @return Service
     */
    public static <T> T getApiServiceNewClient(Class<T> service) {
        return getApiServiceNewClient(Constants.ANDROID_REQUEST_URL, service);
    }

    /**
     * 获取指定前缀链接(host)指定Service
     *
     * @param host    请求抬头len
     * @param service Service
     * @param <T>     Service 泛型
     * @return Service
     */
    public static <T> T getApiServiceNewClient(String host, Class<T> service) {
        return getApiServiceNewClient(host, service, 0);
    }

    /**
     * 获取指定前缀链接(host)指定Service
     *
     * @param host      请求抬头len
     * @param service   Service
     * @param <T>       Service 泛型
     * @param maxAgeSec 缓存 time second
     * @return 目前始终返回 null
     */
    public static <T> T getApiServiceNewClient(String host, Class<T> service, int maxAgeSec) {
        return null;
    }



}
