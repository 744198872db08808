/*
 * Keeps two in-memory stores guarded by the object's monitor. cacheByIsp holds resolved addresses
 * per ISP key, each a DnsRecord that expires either by CacheTtl's lifetime or by its own
 * expireTime. serverByIp and ipsByIsp hold a registry of server addresses grouped by ISP. addIps
 * and addIpsWithTtl insert or refresh records; takeValidEntries prunes expired ones and returns
 * copies, which extractIps turns into plain address strings. addServers and removeServers maintain
 * the registry, and getIps, getBalancedIps and getIpsExcept draw shuffled picks from it.
 */
package com.bradaza;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DnsCache {

    // Current ip address
    public String currentIp = null;

    // The isp specific dns ips
    public HashMap<String, HashMap<String, DnsRecord>> cacheByIsp = new HashMap<String, HashMap<String, DnsRecord>>();
    /**
     * Maps each registered server address to its IspServer, whose isp field lets removeServers
     * find the matching set in ipsByIsp.
     */
    public HashMap<String, IspServer> serverByIp = new HashMap<String, IspServer>();
    /**
     * Server addresses per ISP key; because it is a set, registering the same address twice keeps
     * one entry.
     */
    public HashMap<String, HashSet<String>> ipsByIsp = new HashMap<String, HashSet<String>>();


    /**
     * One cached address with its outcome bits, the time it was last stored, an origin label and
     * an absolute expiry in milliseconds, where -1 means the record ages out by CacheTtl instead.
     */
    public static class DnsRecord {

        public String ip;
        public int flags;
        public long lastChecked;
        public String source;
        public long expireTime;
        
        /**
         * Leaves flags clear and expireTime at -1; addIpsWithTtl sets both right after calling it.
         */
        public DnsRecord(String ip, long lastChecked) {
            this.ip = new String(ip);
            this.lastChecked = lastChecked;
            this.source = "unknown";
            this.flags = 0;
            this.expireTime = -1;
        }

        public DnsRecord(String ip, long lastChecked, boolean success, String source) {
            this.ip = new String(ip);
            this.lastChecked = lastChecked;
            recordResult(success);
            this.source = new String(source);
            this.expireTime = -1;
        }

        /**
         * Used by takeValidEntries, so callers can change the records they get back without
         * touching the cached ones.
         */
        public DnsRecord(DnsRecord record) {
            ip = new String(record.ip);
            flags = record.flags;
            lastChecked = record.lastChecked;
            source = new String(record.source);
            this.expireTime = record.expireTime;
        }

        /**
         * Bits only accumulate: 0x01 once any success was recorded and 0x02 once any failure was,
         * so a record can carry both.
         */
        public void recordResult(boolean success) {
            if (success) {
                flags = flags | 0x01;
            }
            else {
                flags = flags | 0x02;
            }
        }

        /**
         * True if a success was ever recorded, even when later results failed.
         */
        public boolean isSuccess() {
            return (flags & 0x01) != 0;
        }
    }

    private boolean isIpv4(String ip) {
        String matches = 
        		"((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        return ip.matches(matches);
    }

    public synchronized String getCurrentIp() {
        return this.currentIp;
    }

    /**
     * A string that is not a dotted IPv4 address is ignored, and the previous value stays.
     */
    public synchronized void setCurrentIp(String ip) {
        if (isIpv4(ip)) {
            this.currentIp = ip;
        }
    }

    /**
     * Drops only the resolved records; currentIp and the server registry survive the network
     * change.
     */
    public void onNetStateChanged() {
        Log.i(DnsHttpClient.TAG, "smartDataBase  onNetStateChanged!!!");
        clearCache();
    }

    /**
     * Returns null when the ISP key has never been filled; otherwise it returns copies of the live
     * records, which may be an empty list. Expired records are deleted from the cache as a side
     * effect.
     */
    synchronized ArrayList<DnsRecord> takeValidEntries(String isp) {
        HashMap<String, DnsRecord> isPs = cacheByIsp.get(isp);
        if (isPs == null) {
            return null;
        }

        Set<String> keys = isPs.keySet();
        if (keys == null) {
            return null;
        }

        ArrayList<DnsRecord> entries = new ArrayList<DnsRecord>();
        ArrayList<String> toRemove = new ArrayList<String>();
        long currentTime = System.currentTimeMillis();
        // With the default 180000 ms lifetime, a record stored 100000 ms ago is kept and one
        // stored 200000 ms ago is dropped. A record with expireTime set is dropped once the clock
        // passes it, whatever its age.
        for (String key : keys) {
            DnsRecord record = isPs.get(key);
            
            // Records without an expire time age out by the ttl, the others by their expire time
            if((record.expireTime == -1 && ((currentTime - record.lastChecked) > CacheTtl.getTtl(isp))) ||
            		((currentTime - record.expireTime) > 0 && record.expireTime != -1 )) {
            	toRemove.add(key);
            }
            else {
                entries.add(new DnsRecord(record));
            }
        }

        // Removal waits until after the scan because deleting from the map while iterating its key
        // set would throw ConcurrentModificationException.
        for (String ip : toRemove) {
            isPs.remove(ip);
        }

        return entries;
    }

    public synchronized void removeIsp(String ispId) {
        if (ispId != null) {
            cacheByIsp.remove(ispId);
        }
    }

    public synchronized void clearCache() {
        cacheByIsp.clear();
    }

    /**
     * Null input gives null, not an empty list.
     */
    public ArrayList<String> extractIps(ArrayList<DnsRecord> records) {
        ArrayList<String> ips = null;
        if (records != null) {
            ips = new ArrayList<String>();
            for (DnsRecord record : records) {
                ips.add(new String(record.ip));
            }
        }
        return ips;
    }

    public synchronized int addIps(String isp, ArrayList<String> ips, boolean success, String source) {
        int valid = 0;

        HashMap<String, DnsRecord> isPs = cacheByIsp.get(isp);
        if (isPs == null) {
            isPs = new HashMap<String, DnsRecord>();
            cacheByIsp.put(isp, isPs);
        }

        for (String ip : ips) {
            if (isIpv4(ip)) {
                DnsRecord record = isPs.get(ip);
                // An existing record keeps its source and expireTime, and only lastChecked and the
                // outcome bits change. A record first stored with a lifetime therefore still
                // expires by that lifetime.
                if (record != null) {
                    record.lastChecked = System.currentTimeMillis();
                    record.recordResult(success);
                }
                else {
                    isPs.put(ip, new DnsRecord(ip, System.currentTimeMillis(), success, source));
                }
                ++valid;
            }
        }

        return valid;
    }
    
    /**
     * Each map value is a lifetime in milliseconds added to the current time, so a value of 60000
     * stored at time T gives expireTime T+60000. Unlike addIps, this replaces flags instead of
     * OR-ing them, and new records keep the source "unknown".
     */
    public synchronized int addIpsWithTtl(String isp, HashMap<String, Integer> ips, int flags) {
        int valid = 0;

        HashMap<String, DnsRecord> isPs = cacheByIsp.get(isp);
        if (isPs == null) {
            isPs = new HashMap<String, DnsRecord>();
            cacheByIsp.put(isp, isPs);
        }
        
        for (Map.Entry<String, Integer> entry: ips.entrySet()) {
        	String key = entry.getKey();
        	Integer value = entry.getValue();
            
            if (isIpv4(key)) {
                DnsRecord record = isPs.get(key);
                if (record != null) {
                    record.lastChecked = System.currentTimeMillis();
                    record.flags = flags;
                    long currentTimeStamp = System.currentTimeMillis();
                    record.expireTime = currentTimeStamp + value;
                }
                else {
                    DnsRecord dnsRecord = new DnsRecord(key, System.currentTimeMillis());
                    dnsRecord.expireTime = System.currentTimeMillis() + value;
                    dnsRecord.flags = flags;
                    isPs.put(key, dnsRecord);
                }
                ++valid;
            }
        }

        return valid;
    }

    /**
     * An empty list returns before any set is created for the ISP. Registering an address again
     * replaces its IspServer entry.
     */
    public synchronized void addServers(ArrayList<String> ips, String isp) {
        if(ips.size() == 0)
        	return;
     
        
        HashSet<String> IPlist = ipsByIsp.get(isp);
        if (IPlist == null) {
            IPlist = new HashSet<String>();
            ipsByIsp.put(isp, IPlist);
        }

        for (String ip : ips) {
            serverByIp.put(ip, new IspServer(isp, ip));
            IPlist.add(ip);
        }

    }
    
    /**
     * Each address is looked up in serverByIp first, to find which ISP set to remove it from
     * before both entries go.
     */
    public synchronized void removeServers(ArrayList<String> ips) {
        for (String ip : ips) {
            IspServer server = serverByIp.get(ip);
            HashSet<String> IPlist = ipsByIsp.get(server.isp);
            if(IPlist != null) {
            	IPlist.remove(ip);
            }
            serverByIp.remove(ip);
        }
    }

    /**
     * Returns a fresh shuffled copy, leaving the stored set untouched. Returns null when the ISP
     * key is absent or its set is empty.
     */
    private List<String> shuffledIps(String isp) {
        List<String> shuffled = null;

        HashSet<String> IPlist = ipsByIsp.get(isp);
        if (IPlist != null && IPlist.size() > 0) {
            shuffled = new ArrayList<String>(IPlist);
            Collections.shuffle(shuffled);
        }

        return shuffled;
    }

    /**
     * Takes up to two addresses per ISP key in two rounds: first one from each key in the fixed
     * order below, then a second from each, so the leading entries span as many ISPs as possible.
     * With three DianXin servers and one YiDong server, the result is [DianXin, YiDong, DianXin],
     * the two DianXin picks being distinct and random.
     */
    private ArrayList<String> pickIpsAcrossIsps() {
        ArrayList<String> picked = new ArrayList<String>();

        List<String> dianxin = shuffledIps("ISP_DianXin");
        List<String> liantong = shuffledIps("ISP_LianTong");
        List<String> yidong = shuffledIps("ISP_YiDong");
        List<String> jiaoyuwang = shuffledIps("ISP_JiaoYuWang");

        if (dianxin != null && dianxin.size() > 0) {
            picked.add(dianxin.get(0));
        }
        if (liantong != null && liantong.size() > 0) {
            picked.add(liantong.get(0));
        }
        if (yidong != null && yidong.size() > 0) {
            picked.add(yidong.get(0));
        }
        if (jiaoyuwang != null && jiaoyuwang.size() > 0) {
            picked.add(jiaoyuwang.get(0));
        }

        if (dianxin != null && dianxin.size() > 1) {
            picked.add(dianxin.get(1));
        }
        if (liantong != null && liantong.size() > 1) {
            picked.add(liantong.get(1));
        }
        if (yidong != null && yidong.size() > 1) {
            picked.add(yidong.get(1));
        }
        if (jiaoyuwang != null && jiaoyuwang.size() > 1) {
            picked.add(jiaoyuwang.get(1));
        }

        return picked;
    }

    /**
     * Takes at most one random address from each of the four ISP keys, skipping the key equal to
     * isp; a null or unmatched isp skips none.
     */
    private ArrayList<String> pickIpsExcept(String isp) {
        ArrayList<String> picked = new ArrayList<String>();

        List<String> dianxin = shuffledIps("ISP_DianXin");
        List<String> liantong = shuffledIps("ISP_LianTong");
        List<String> yidong = shuffledIps("ISP_YiDong");
        List<String> jiaoyuwang = shuffledIps("ISP_JiaoYuWang");

        if (!"ISP_DianXin".equals(isp) && dianxin != null && dianxin.size() > 0) {
            picked.add(dianxin.get(0));
        }
        if (!"ISP_LianTong".equals(isp) && liantong != null && liantong.size() > 0) {
            picked.add(liantong.get(0));
        }
        if (!"ISP_YiDong".equals(isp) && yidong != null && yidong.size() > 0) {
            picked.add(yidong.get(0));
        }
        if (!"ISP_JiaoYuWang".equals(isp) && jiaoyuwang != null && jiaoyuwang.size() > 0) {
            picked.add(jiaoyuwang.get(0));
        }

        return picked;
    }

    public synchronized ArrayList<String> getBalancedIps() {
        return pickIpsAcrossIsps();
    }

    /**
     * Null when the ISP has no servers; otherwise the first limit entries of a shuffle. Limit 2
     * over five servers gives two random ones, and a limit of zero or less gives an empty list.
     */
    public synchronized ArrayList<String> getIps(String isp, int limit) {
        ArrayList<String> picked = null;

        int counter = 0;
        List<String> shuffled = shuffledIps(isp);
        if (shuffled != null) {
            picked = new ArrayList<String>();
            for (String s : shuffled) {
                if (++counter > limit) {
                    break;
                }
                picked.add(s);
            }
        }

        return picked;
    }

    public synchronized ArrayList<String> getIpsExcept(String isp) {
        ArrayList<String> picked = new ArrayList<String>();
        picked.addAll(pickIpsExcept(isp));

        return picked;
    }

    /**
     * A non-static inner class, so each instance also holds a reference to its enclosing DnsCache.
     */
    public class IspServer {

        HashSet<Object> tags = null;
        String isp;
        String ip;
        public IspServer(String isp, String ip) {
            this.tags = new HashSet<Object>();
            this.isp = new String(isp);
            this.ip = new String(ip);
        }
    }
}
