/*
 * Resolves host names to IP lists for callers through a single process-wide instance that owns a
 * DnsCache, a StatsReporter and a RequestScheduler. getByName clamps the timeout, answers from the
 * cache when it can, and otherwise picks a network-based or a default path. That path hands the
 * query to the scheduler and then blocks on a per-host lock object for up to the timeout. After
 * waking it reads the cache again, so the answer is whatever the sent queries stored there in the
 * meantime. A released flag blocks ISP list edits and lookups once set.
 */
package com.bradaza;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class BradaZa {
	private DnsCache dnsCache;
	private StatsReporter stats;
	private DnsThreadPool requestQueue;
	private IspWatcher ispWatcher = null;
	private AtomicReference<Context> appContext = new AtomicReference<Context>(null);
	
	public HashSet<String> hosts = new HashSet<String>();
	
	/**
	 * Checked by addIspHosts, removeIspHosts and getByName; when true they either do nothing or
	 * return an error result.
	 */
	private AtomicBoolean released;
	private RequestScheduler networkMonitor;
	/**
	 * Starts at 1; each getByName call that passes the connectivity check takes the next value as
	 * its request id for stats and scheduling.
	 */
	private AtomicInteger requestIds;
	/**
	 * Maps each host to the Integer stored by the first putIfAbsent; later requests for that host
	 * get the same object back and so synchronize and wait on it, whatever their own rid is.
	 */
	ConcurrentMap<String, Integer> hostLocks = new ConcurrentHashMap<String, Integer>();
	
	private AtomicReference<String> ispName;
	private AtomicBoolean ispEnabled;
	
	private static BradaZa instance = null;
	
	/**
	 * Registering with BradazaCdn gives its static resolvers the cache through getBradaZa(); the
	 * stats reporter and scheduler are then created and started inside this constructor.
	 */
	private BradaZa() {
		setDnsCache(new DnsCache());
		setRequestQueue(new DnsThreadPool());
		released = new AtomicBoolean(false);
		requestIds = new AtomicInteger(1);
		ispName = new AtomicReference<String>("ISP_UNKNWON");
		ispEnabled = new AtomicBoolean(false);

		BradazaCdn.setBradaZa(this);
		
		setStats(new StatsReporter(this));
		getStats().startFlushing();
		networkMonitor = new RequestScheduler(this);
		networkMonitor.start();
		ispWatcher = new IspWatcher(this);
	}
	
	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized BradaZa getInstance()
    {
        if(instance == null)
            instance = new BradaZa();
        return instance;
    }


	/**
	 * getAndSet means only an actual off-to-on or on-to-off change does work; repeating the
	 * current value is a no-op.
	 */
	public void setIspEnabled(boolean enabled) {
		if (enabled && !ispEnabled.getAndSet(true)) {
			ArrayList<String> ispHosts = new ArrayList<String>();

			ispHosts.addAll(Arrays.asList(DnsHttpClient.YIDONG_SERVERS));
			addIspHosts(ispHosts, "ISP_YiDong");
			
			ispHosts.clear();
			ispHosts.addAll(Arrays.asList(DnsHttpClient.DIANXIN_SERVERS));
			addIspHosts(ispHosts, "ISP_DianXin");
			
			ispHosts.clear();
			ispHosts.addAll(Arrays.asList(DnsHttpClient.LIANTONG_SERVERS));
			addIspHosts(ispHosts, "ISP_LianTong");
			
			ispHosts.clear();
			ispHosts.addAll(Arrays.asList(DnsHttpClient.JIAOYUWANG_SERVERS));
			addIspHosts(ispHosts, "ISP_JiaoYuWang");
		} else if (!enabled && ispEnabled.getAndSet(false)) {
			// Disabling passes only indexes 0 and 1 of three server arrays and index 0 of the
			// fourth to removeIspServers.
			ArrayList<String> ispHosts = new ArrayList<String>();
			ispHosts.add(DnsHttpClient.YIDONG_SERVERS[0]);
			ispHosts.add(DnsHttpClient.YIDONG_SERVERS[1]);
			ispHosts.add(DnsHttpClient.DIANXIN_SERVERS[0]);
			ispHosts.add(DnsHttpClient.DIANXIN_SERVERS[1]);
			ispHosts.add(DnsHttpClient.LIANTONG_SERVERS[0]);
			ispHosts.add(DnsHttpClient.LIANTONG_SERVERS[1]);
			ispHosts.add(DnsHttpClient.JIAOYUWANG_SERVERS[0]);
			removeIspHosts(ispHosts);
		}
	}

	public void setIspName(String newIspName) {
		ispName.set(newIspName);
	}

	public void addIspHosts(ArrayList<String> hostList, String isp) {
		if (!released.get()) {
			getDnsCache().addIspServers(hostList, isp);
		}
	}

	public void removeIspHosts(ArrayList<String> hostList) {
		if (!released.get()) {
			getDnsCache().removeIspServers(hostList);
		}
	}

	public String getCacheInfo() {
		return getDnsCache().getInfo();
	}
	
	/**
	 * For a cache hit with two IPs this yields "{DNS_RES: success=true iplist.size=2
	 * errmsg=succeed}".
	 */
	private String formatResult(DnsQuery.DnsResult result) {
		String res = "{DNS_RES: success=" + result.success;
		if (result.ipList != null) {
			res = res + " iplist.size=" + result.ipList.size();
		}
		if (result.errMsg != null) {
			res = res + " errmsg=" + result.errMsg;
		}
		res = res + "}";
		return res;
	}
	
	/**
	 * Returns -1 with an overload message when the ISP servers take nothing (sendToAll at most 0)
	 * and the backup send is also negative; otherwise returns 0 after the wait.
	 */
	private int resolveByIsp(String host, String ispByNetwork, int rid, long timeout, DnsQuery.DnsResult result) {
		hostLocks.putIfAbsent(host, rid);
		Integer hostLock = hostLocks.get(host);
		synchronized (hostLock) {
			ArrayList<String> ispIps = getDnsCache().getIspServers(ispByNetwork, 3);
			// The timeout is registered with the scheduler before any server send, while the host
			// lock is still held.
			networkMonitor.sendWithTimeout(host, rid, hostLock, timeout);
			if(networkMonitor.sendToAll(ispIps, host, rid, hostLock, 3) <= 0) {
				ArrayList<String> backupSrvs = getDnsCache().getBackupServers();
				if (networkMonitor.sendToAll(backupSrvs, host, rid, hostLock, 7) < 0) {
					result.success = false;
					result.errMsg = "smartdnsdk is overload";
					return -1;
				}				
			} 
			
			try {
				// wait releases the host lock while sleeping and returns after timeout ms unless
				// the lock object is notified first; an interrupt restores the flag and records
				// its message, but the method still returns 0.
				hostLock.wait(timeout);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				Thread.currentThread().interrupt();
				result.errMsg = "InterruptedException";
			}
		}// host lock
		return 0;
	}
	
	/**
	 * Branches on the count returned by sending to the configured ISP's servers: at most 0 falls
	 * back to backup servers, exactly 1 sends one combined server now and schedules the rest, more
	 * than 1 schedules the whole combined list.
	 */
	private int resolveByDefault(String host, int rid, String ispByConfig, long timeout, DnsQuery.DnsResult result) {
		hostLocks.putIfAbsent(host, rid);
		Integer hostLock = hostLocks.get(host);
		synchronized (hostLock) {
			networkMonitor.sendWithTimeout(host, rid, hostLock, timeout);
			ArrayList<String> cmbpServers = getDnsCache().getCombinedServers(ispByConfig);
			ArrayList<String> ispIps = getDnsCache().getIspServers(ispByConfig, 2);
			ArrayList<String> backupSrvs = getDnsCache().getBackupServers();
			int cap = networkMonitor.sendToAll(ispIps, host, rid, hostLock, 2);
			if (cap <= 0) {
				// Here only an exact -1 from the backup send counts as overload, unlike the
				// negative check in resolveByIsp.
				if (networkMonitor.sendToAll(backupSrvs, host, rid, hostLock, 7) == -1) {
					result.success = false;
					result.errMsg = "smartdnsdk is overload";
					return -1;
				}	
				
			} else if (cap == 1) {
				if (networkMonitor.sendToAll(cmbpServers, host, rid, hostLock, 1) == 1) {
					// Drops the head entry before the remaining combined servers are handed to
					// scheduleSend.
					cmbpServers.remove(0);
					networkMonitor.scheduleSend(cmbpServers, host, rid, hostLock);
				}
			} else if (cap > 1) {
				networkMonitor.scheduleSend(cmbpServers, host, rid, hostLock);
			}
			try {
				hostLock.wait(timeout);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				Thread.currentThread().interrupt();
				result.errMsg = "InterruptedException";
			} catch (Exception e){
				e.printStackTrace();
				Log.i(DnsHttpClient.TAG, "exception:" + e.toString());
			}
		} // host lock
		return 0;
	}
	
	public DnsQuery.DnsResult getByName(String host, long timeout, int dns_type) {
		long start = 0;
		// Clamps the timeout into 2000..5000 ms, e.g. 1000 becomes 2000 and 8000 becomes 5000.
		if (timeout < 2000) {
			timeout = 2000;
		} else if (timeout > 5000) {
			timeout = 5000;
		}
		DnsQuery.DnsResult result = new DnsQuery.DnsResult();
		result.success = false;
		result.ipList = null;
		result.errMsg = "unknow";
		
		if (released.get()) {
			result.errMsg = "BradaZa has been released now";
		} else {
			start = System.currentTimeMillis();			
			Log.i(DnsHttpClient.TAG, "getByName begin, host=" + host + " time=" + start);

			DnsHttpClient.NetworkType networkType = DnsHttpClient.getNetworkType(appContext.get());
			if (networkType == DnsHttpClient.NetworkType.NETTYPE_DISCONNECTED) {
				result.success = false;
				result.errMsg = "network disconnected";	
				Log.i(DnsHttpClient.TAG, "getByName end, host=" + host + " cost=" + (System.currentTimeMillis() - start) + " " + formatResult(result));

			} else {
				int rid = requestIds.getAndAdd(1);
				getStats().startRecord(rid, (int) timeout, host);

				// bit 1 of dns_type bypasses the local cache
				if ((dns_type & 1) != 0) {
					getDnsCache().invalidate(host);
				}
				
				ArrayList<DnsCache.DnsRecord> cachedDnsRecords = null;
				
				// A non-empty cache hit returns at once and is recorded with a fixed cost of 10
				// instead of the elapsed time.
				if ((dns_type & 1) == 0) {
					cachedDnsRecords = getDnsCache().getRecords(host);

					if (cachedDnsRecords != null && !cachedDnsRecords.isEmpty()) {
						result.ipList = getDnsCache().toIpList(cachedDnsRecords);
						result.success = true;
						result.errMsg = "succeed";
						
						getStats().endRecord(rid, "res_success", "res_local_cache", 10);
						Log.i(DnsHttpClient.TAG, "getByName end, host=" + host + " cost=" + (System.currentTimeMillis() - start) + " " + formatResult(result));

						return result;
					}
				}
				// use the ispName from config as default
				String ispByConfig = ispName.get();
				String ispByNetwork = DnsHttpClient.getIsp(appContext.get());
				
				int status;
				// WiFi, an unknown network type or an unrecognised carrier uses the configured ISP
				// name; otherwise the carrier detected from the network drives resolution.
				if (networkType == DnsHttpClient.NetworkType.NETTYPE_WIFI || networkType == DnsHttpClient.NetworkType.NETTYPE_UNKNOW
						|| ispByNetwork.equals("ISP_UNKNWON")) {
					status = resolveByDefault(host, rid, ispByConfig, timeout, result);
				} else {
					status = resolveByIsp(host, ispByNetwork, rid, timeout, result);
				}
				
				// Resolution writes into the cache rather than into result, so the cache is read
				// again after the wait.
				cachedDnsRecords = getDnsCache().getRecords(host);
				if (cachedDnsRecords != null && !cachedDnsRecords.isEmpty()) {
					result.ipList = getDnsCache().toIpList(cachedDnsRecords);
					result.success = true;
					result.errMsg = "succeed";
					// The first record's origin picks the stats label; scheduler state for the
					// host is cleared only for HTTP-sourced answers.
					if (cachedDnsRecords.get(0).isFromHttp()) {
						getStats().endRecord(rid, "res_success", "res_http", System.currentTimeMillis() - start);
						if (result.ipList.size() >= 1) {
							networkMonitor.clearHost(host);
						}
					} else {
						getStats().endRecord(rid, "res_success", "res_getApi", System.currentTimeMillis() - start);
					}
				} else {
					// A status of -1 keeps the overload message set by the resolver; status 0 with
					// an empty cache is reported as a timeout.
					if (status == 0) {
						result.success = false;
						result.errMsg = "timeout";
						getStats().endRecord(rid, "unres_timeout", "res_http", 10);
					}
				}			

				Log.i(DnsHttpClient.TAG, "getByName end, host=" + host + " cost=" + (System.currentTimeMillis() - start) + " " + formatResult(result));
			}
		}
		return result;
	}
	
	public DnsCache getDnsCache() {
		return dnsCache;
	}

	public void setDnsCache(DnsCache dnsCache) {
		this.dnsCache = dnsCache;
	}

	StatsReporter getStats() {
		return stats;
	}

	private void setStats(StatsReporter stats) {
		this.stats = stats;
	}

	public DnsThreadPool getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(DnsThreadPool requestQueue) {
		this.requestQueue = requestQueue;
	}
}
