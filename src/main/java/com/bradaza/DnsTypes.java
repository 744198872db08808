/*
 * Static facade. Enabling, resolution and the cache-info query go to the BradaZa singleton, while
 * setCacheTtl changes CacheTtl's shared default for every ISP without an override.
 */
package com.bradaza;

import java.util.ArrayList;

public class DnsTypes {

    public static class DnsResult {
        public boolean success;
        public ArrayList<String> ips;
        public String isp;
    }


    public static void setEnabled(boolean enabled) {
        BradaZa.getInstance().setIspEnabled(enabled);
    }

    /**
     * Delegates to the BradaZa singleton and passes time and flag through unchanged.
     */
    public static DnsResult resolve(String domain, long time, int flag) {
        return BradaZa.getInstance().getByName(domain, time, flag);
    }

    public static void setCacheTtl(long ttl) {
        CacheTtl.setDefaultTtl(ttl);
    }

    /**
     * Returns whatever getCacheInfo reports.
     */
    public static String getCurrentIp() {
        return BradaZa.getInstance().getCacheInfo();
    }

}
