// Stand-in for Alibaba Cloud's HTTPDNS service: resolves host names in the background through the JDK (InetAddress) and caches the answers.
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {

    /** How long an answer stays fresh. */
    private static final long TTL_MS = 10 * 60 * 1000;

    private static class Entry {
        final String ip;
        final long expires;

        Entry(String ip, long expires) {
            this.ip = ip;
            this.expires = expires;
        }
    }

    private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();
    private final Set<String> resolving = new HashSet<String>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean expiredIpEnabled;

    HttpDnsService() {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    /** When on, an expired answer is still handed out while a fresh one is fetched. */
    public void setExpiredIPEnabled(boolean enabled) {
        expiredIpEnabled = enabled;
    }

    /**
     * The cached address of the host, or null when there is none yet (or only an expired one and
     * expired answers are off); a missing or expired answer is fetched in the background.
     */
    public String getIpByHostAsync(String host) {
        Entry entry = cache.get(host);
        boolean fresh = entry != null && entry.expires > System.currentTimeMillis();
        if (!fresh) {
            resolveLater(host);
        }
        return entry != null && (fresh || expiredIpEnabled) ? entry.ip : null;
    }

    private void resolveLater(final String host) {
        synchronized (resolving) {
            if (!resolving.add(host)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String ip = InetAddress.getByName(host).getHostAddress();
                    cache.put(host, new Entry(ip, System.currentTimeMillis() + TTL_MS));
                } catch (UnknownHostException e) {
                    // stays unresolved; the caller falls back to the system resolver
                } finally {
                    synchronized (resolving) {
                        resolving.remove(host);
                    }
                }
            }
        });
    }
}
