/*
 * Lazily builds one shared HTTPDNS service, guarded by double-checked locking, that pre-resolves
 * five subdomains of the site domain and may serve expired IPs. It also keeps a static DNS on/off
 * flag that getInstanace does not consult, and reads a configured fallback IP.
 */
package com.solviro.reader.util;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * DNS的工具
 */

public class DNSUtils {
    private static final String TAG = "DNSUtils";


    /**
     * volatile lets the double-checked read outside the lock see only a fully configured service.
     */
    private static volatile HttpDnsService httpDns;
    public static boolean useDNS;

    /**
     * The second null check inside the lock stops two racing threads from both running
     * initHttpDns.
     */
    public static HttpDnsService getInstanace() {
        if (httpDns == null) {
            synchronized (DNSUtils.class) {
                if (httpDns == null) {
                    initHttpDns();
                }
            }
        }

        return httpDns;
    }

    public static boolean isUseDNS() {
        return useDNS;
    }

    public static void setUseDNS(boolean useDNS) {
        DNSUtils.useDNS = useDNS;
    }

    /**
     * httpDns is assigned only after setup, so readers never get a half-configured service; being
     * public, a direct call replaces any existing instance.
     */
    public static void initHttpDns() {
        LogUtil.logd(TAG, "初始化httpDNS");
        HttpDnsService service = HttpDns.getService(ReaderApplication.getContext(), "YOUR_HTTPDNS_ACCOUNT_ID");

        String sourceDomain = Constants.SITE_DOMAIN;
        ArrayList<String> list = new ArrayList<>(Arrays
                .asList(new String[]{"apk." + sourceDomain, "spend." + sourceDomain,
                        "barrage." + sourceDomain, "review." + sourceDomain, "app." + sourceDomain}));
        service.setPreResolveHosts(list);

        // Allows the service to hand back cached IPs past their expiry.
        service.setExpiredIPEnabled(true);
        httpDns = service;
    }


    public final static String getRealIP() {
        // Returns the config_real_ip value from ConfigService, passing a fixed address as the
        // default.
        return ConfigService.getStringValue("config_real_ip","203.0.113.10");
    }
}
