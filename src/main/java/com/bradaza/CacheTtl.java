/*
 * Supplies a cache lifetime in milliseconds: the key's override from hostTtls when present,
 * otherwise the shared default, which starts at 180000 and can be replaced at runtime.
 */
package com.bradaza;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CacheTtl {

    public static AtomicLong defaultTtl = new AtomicLong(180000); // 3minutes
    public static HashMap<String, Long> hostTtls = new HashMap<String, Long>();

    public static void setDefaultTtl(long defaultTtl) {
        CacheTtl.defaultTtl.set(defaultTtl);
    }

    public synchronized static long getTtl(String isp) {
        Long ttl = hostTtls.get(isp);
        return ttl != null ? ttl : CacheTtl.defaultTtl.get();
    }
}
