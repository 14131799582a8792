/*
 * Resolves host names for OkHttp by asking an HTTPDNS service for an IP, and falls back to
 * Dns.SYSTEM when it returns none. One shared instance is created lazily with double-checked
 * locking on a volatile field.
 */
package com.solviro.reader.service.web;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static final Dns SYSTEM = Dns.SYSTEM;

    private HttpDnsService httpdns;

    private static volatile OkHttpDns instance = null;

    private OkHttpDns(Context context) {
        httpdns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
    }


    /**
     * Only the first caller's context builds the service; context arguments on later calls are
     * ignored.
     */
    public static OkHttpDns getInstance(Context context) {
        if (instance == null) {
            synchronized (OkHttpDns.class) {
                if (instance == null) {
                    instance = new OkHttpDns(context);
                }
            }
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        String ip = httpdns.getIpByHostAsync(hostname);
        Log.d("OkHttpDns", "hostname" + hostname + "  ip:" + ip);
        List<InetAddress> inetAddresses = null;
        if (ip != null) {
            // The returned value is an IP literal, so getAllByName parses it without a further
            // name lookup.
            inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
            Log.e("OkHttpDns", "inetAddresses:" + inetAddresses);

        }else{
            inetAddresses = Dns.SYSTEM.lookup(hostname);
        }

        return inetAddresses;
    }
}
