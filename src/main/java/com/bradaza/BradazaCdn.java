/*
 * Resolves a host through one of two CDN HTTP lookup services, chosen by matching the domain
 * against suffix patterns, and stores the returned IPs in the shared BradaZa cache. Per-request-id
 * RateRecords in a static map, guarded by the class lock, space repeated calls for one id about a
 * second apart. A finished request turns later calls for that id into no-ops. Each resolver
 * fetches a response, parses it into an IP-to-ttl map, calls putHostIps and reports the outcome as
 * a JSON string in a CdnResult; a success marks the request id finished.
 */
package com.bradaza;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BradazaCdn {

	/**
	 * payload carries the JSON outcome string; ipCount stays 0 unless a resolver stored at least
	 * one IP.
	 */
	public static class CdnResult {
		public boolean success;
    	public String payload;
    	public int ipCount;
    	
    	public CdnResult(boolean _success, String _payload) {
    		success = _success;
    		payload = _payload;
    		ipCount = 0;
    	}
	};
	
	/**
	 * timestamp is the creation time used for expiry, blocked is set once the request has
	 * finished, and timestamps holds slot times used to space repeated calls.
	 */
	public static class RateRecord {
		public long timestamp;
		public boolean blocked;
		HashSet<Long> timestamps;
		
		RateRecord(long ts) {
			this.timestamp = 0;
			this.blocked = false;
			this.timestamp = ts;
			timestamps = new HashSet<Long>();
		}
	};
	
	/**
	 * Set by the BradaZa constructor; the resolvers reach the DNS cache only through this
	 * reference.
	 */
	private static BradaZa bradaZa = null;
	/**
	 * Every shown read or write of this plain HashMap happens under the BradazaCdn.class lock.
	 */
	public static  HashMap<Integer, RateRecord> requestRecords;
	public static AtomicInteger callCounter;
	
	
	static {
		requestRecords = new HashMap<Integer, RateRecord>();
		callCounter =  new AtomicInteger(0);
	}
	

	public static String getCdnVendor(String domain) {
		String cdnVendor = "unknown";
		// The [\s|\S]{0,} wrappers match any text, so matches() succeeds when the domain contains
		// one of the listed suffixes anywhere; the first pattern is tried first.
		String wangsuReg = "[\\s|\\S]{0,}(wscdns\\.com|lxdns\\.com|cdn20\\.com|cdn30\\.com|ourplat\\.net|wsdvs\\.com|wsglb0\\.com|wswebcdn\\.com|wswebpic\\.com)[\\s|\\S]{0,}";
		String kuawangReg = "[\\s|\\S]{0,}(cloudcdn\\.net)[\\s|\\S]{0,}";
		if (domain.matches(wangsuReg)) {
			cdnVendor = "wangsu";
		} else if (domain.matches(kuawangReg)) {
			cdnVendor = "kuaiwang";
		}
		return cdnVendor;
	}
	
	
	/**
	 * Runs only when callCounter is a non-zero multiple of 11, drops records created more than 60
	 * s ago, and resets the counter to the number of records left.
	 */
	public static void cleanupExpired() {
		long now = System.currentTimeMillis();
		int counter = callCounter.get();
		if (counter % 11 == 0 && counter != 0) {
			synchronized (BradazaCdn.class) {
				Iterator<Map.Entry<Integer, RateRecord>> recordIter = requestRecords.entrySet().iterator();
				while (recordIter.hasNext())
				{
					Map.Entry<Integer, RateRecord> record = recordIter.next();
					if (now - record.getValue().timestamp > 60 * 1000) {
						recordIter.remove();
						Log.i("bradaza", "BradazaCdn clear out of data");
					}
				}
				callCounter.set(requestRecords.size());
			}
		}
	}
	
	/**
	 * The first call for a rid creates its record with wait 1000, so it skips the sleep and
	 * returns true. A later call measures from the earliest slot time: a record made at t=0 and a
	 * call at t=300 give wait 300, add slot 1000, sleep 700 ms, then return false if the request
	 * finished meanwhile.
	 */
	public static boolean waitForSlot(int rid) {
		long now = 0;
		long wait = 0;
		synchronized (BradazaCdn.class) {
			now = System.currentTimeMillis();
			RateRecord record = requestRecords.get(rid);
			if (record == null) {
				wait = 1000;
				record = new RateRecord(now);
				record.timestamps.add(now);
				requestRecords.put(rid, record);
				
			} else {
				long timeSlot = Collections.min(record.timestamps);
				wait = now - timeSlot;
				if (wait < 1000 && wait > 0) {
					// Only a gap strictly between 0 and 1000 adds a slot; a gap of 0 still sleeps
					// the full second.
					record.timestamps.add(timeSlot + 1000);
				}
			}
		}
		if (wait < 1000) {
			try {
				Thread.sleep(1000 - wait);
			} catch (InterruptedException e) {
				Log.i("bradaza", "BradazaCdn sleep exception:" + e.toString());
				e.printStackTrace();
			}
			return !isFinished(rid);
		}
		return true;
	}
	
	
	/**
	 * Makes isFinished true for this rid, so callers that slept in waitForSlot afterwards return
	 * false.
	 */
	public static void markFinished(int rid) {
		synchronized (BradazaCdn.class) {
			RateRecord record = requestRecords.get(rid);
			if (record != null) {
				record.blocked = true;
			}
		}
	}
	
	
	/**
	 * A rid with no record, such as one removed by cleanupExpired, counts as finished.
	 */
	public static boolean isFinished(int rid) {
		synchronized (BradazaCdn.class) {
			RateRecord record = requestRecords.get(rid);
			if (record == null || record.blocked) {
				return true;
			}			
			return false;
		}
	}
	
	
	@SuppressLint("NewApi") 
	public static class GlbResolver {
		/**
		 * Chooses which of the two service endpoints buildUrl uses; flipped whenever a request
		 * returns no content.
		 */
		static AtomicBoolean primaryActive;
		static final Integer ttlDefault = 89000;
		static {
			primaryActive = new AtomicBoolean(true);
		}
		
		public static String buildUrl(String host) {
			return primaryActive.get()? "http://111.1.38.138/httpdns?dn=" + host : "http://112.25.11.133/httpdns?dn=" + host;
		}
		
		/**
		 * Expects a JSON array whose first object has an "address" string of comma-separated IPs.
		 * The value "NULL" means the host is not served there. Each IP is stored with ttlDefault,
		 * and success requires putHostIps to report more than zero stored.
		 */
		public static CdnResult resolve(int rid, String host) {
			Log.i(DnsHttpClient.TAG, "CDN process, GLB reslove start");
			CdnResult cdnRes = new CdnResult(false, "unknown");
			JSONObject root = new JSONObject();
			HashMap<String, Integer> ipList;
			long start = System.currentTimeMillis();
			String url = buildUrl(host);
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("ContentType", "text/html;charset=utf-8");
			Log.i(DnsHttpClient.TAG, "CDN process, GLB reslove url" + url);
			String content = DnsHttpClient.request(url, "", headers);
			try {
				if (content == null) {	
					root.put("httpRes", "unres_timeout");
					root.put("cdnType", "CNC");
					Log.i(DnsHttpClient.TAG, "CDN process, GLB timeout");
					cdnRes.payload = root.toString();
					primaryActive.set(primaryActive.get() ? false : true);
				}
				else {
					Log.i(DnsHttpClient.TAG, "CDN process, GLB res=" + content);
					root.put("cdnType", "GLB");
					root.put("httpCost", (System.currentTimeMillis() - start));
					JSONObject jObject = new JSONArray(content).getJSONObject(0);
					String addrList = jObject.getString("address").trim();
					if (addrList != null) {
						if (addrList.equals("NULL")) {
							root.put("httpRes", "res_fail");
							root.put("msg", "host is not GLB host");
						} else {
							// For "a,,b" the empty middle item is skipped, giving two entries.
							String[] ips = addrList.split(",");
							ipList = new HashMap<String, Integer>();
							for (String ip : ips) {
								if (!ip.isEmpty()) {
									ipList.put(ip, ttlDefault);
								}
							}
							int ipCnt = BradazaCdn.getBradaZa().getDnsCache().putHostIps(host, ipList, 4);
							if (ipCnt > 0) {
								root.put("httpRes", "res_success");
								root.put("msg", ipCnt);
								cdnRes.success = true;
								cdnRes.payload = root.toString();
								cdnRes.ipCount = ipCnt;
								markFinished(rid);
							}
							else {
								root.put("httpRes", "res_fail");
								root.put("msg", "no valid ip");
								cdnRes.success = false;
								cdnRes.payload = root.toString();
							}
						}
					}
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
					root.put("httpRes", "res_fail");
					root.put("msg", "exception:" + e.toString());
					cdnRes.success = false;
					cdnRes.payload = root.toString();
				} catch (JSONException e1) {
					cdnRes.success = false;				
				}
			} 
			Log.i(DnsHttpClient.TAG, "CDN process, GLB reslove end");
			return cdnRes;
		}
	}

	
	@SuppressLint("NewApi") 
	public static class CncResolver {
		/**
		 * The client IP parameter is a fixed private-range value rather than the device's address.
		 */
		public static String buildUrl(String host) {
			return "http://58.215.139.22?ws_domain=" + host + "&ws_cli_IP=192.168.0.1";
		}
		
		public static CdnResult resolve(int rid, String host) {
			Log.i(DnsHttpClient.TAG, "CDN process, CNC reslove start");

			CdnResult cdnRes = new CdnResult(false, "unknown");
			JSONObject root = new JSONObject();
			HashMap<String, Integer> ipList;
			long start = System.currentTimeMillis();
			String url = buildUrl(host);
			HashMap<String, String> headers = new HashMap<String, String>();
			// Sends the queried host as the Host header so the service answers for it.
			headers.put("Host", host);
			
			String content = DnsHttpClient.request(url, "", headers);
			try {
				if (content == null) {	
					root.put("httpRes", "unres_timeout");
					root.put("cdnType", "CNC");
					Log.i(DnsHttpClient.TAG, "CDN process, CNC timeout");
					cdnRes.payload = root.toString();
				}
				else {
					Log.i(DnsHttpClient.TAG, "CDN process for rid " + rid + " CNC res=" + content);

					root.put("cdnType", "CNC");
					root.put("httpCost", (System.currentTimeMillis() - start));
					content = content.trim();

					// the first column of each line is stored with the second column (seconds) as its ttl
					String[] recordRows = content.split("\n");
					ipList = new HashMap<String, Integer>();
					for (String record : recordRows) {
						String[] items = record.split(" ");
						ArrayList<String> ll = new ArrayList<String>();
						for (String item : items) {
							if (!item.isEmpty()) {
								ll.add(item);
							}
						}

						// Lines with fewer than two columns are skipped, and a ttl of 0 is not
						// stored. Seconds are turned into ms, e.g. "a 60" becomes a with 60000. A
						// non-numeric second column throws and is caught as res_fail.
						if ( ll.size() >= 2) {
							int ttl = Integer.valueOf(ll.get(1));
							if (ttl != 0) {
								ipList.put(ll.get(0), 1000 * Integer.valueOf(ll.get(1)));
							}
						}
					}
					int ipCnt = BradazaCdn.getBradaZa().getDnsCache().putHostIps(host, ipList, 8);
					if (ipCnt > 0) {
						root.put("httpRes", "res_success");
						root.put("msg", ipCnt);
						cdnRes.success = true;
						cdnRes.payload = root.toString();
						cdnRes.ipCount = ipCnt;
						markFinished(rid);
					}
					else {
						root.put("httpRes", "res_fail");
						root.put("msg", "no valid ip");
						cdnRes.success = false;
						cdnRes.payload = root.toString();
					}
					
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
					root.put("httpRes", "res_fail");
					root.put("msg", "exception:" + e.toString());
					cdnRes.success = false;
					cdnRes.payload = root.toString();
				} catch (JSONException e1) {
					cdnRes.success = false;
				}				
			} 
			Log.i(DnsHttpClient.TAG, "CDN process, CNC reslove end");
			return cdnRes;
		}
		
	}
	
	
	public static BradaZa getBradaZa() {
		return bradaZa;
	}

	public static void setBradaZa(BradaZa bradaZa) {
		BradazaCdn.bradaZa = bradaZa;
	}

	/**
	 * Without a vendor match no request is made and the default failed result with payload
	 * "unknown" is returned.
	 */
	public static CdnResult resolve(int rid, String domain, String host) {
		Log.i(DnsHttpClient.TAG, "CDN process, domain=" + domain + " host =" + host);
		CdnResult cdnRes = new CdnResult(false, "unknown");
		String vendor = BradazaCdn.getCdnVendor(domain);
		// Reference comparison works here because getCdnVendor returns these same string literals,
		// which Java interns.
		if (vendor == "wangsu") {
			if (BradazaCdn.waitForSlot(rid)) {
				cdnRes = CncResolver.resolve(rid, host);
			} else {
				// When waitForSlot refuses, the request id already finished, so the call reports
				// success with a {"msg":"CSO"} payload and makes no request.
				cdnRes.success = true;
				try {
					JSONObject root = new JSONObject();
					root.put("msg", "CSO");
					cdnRes.payload = root.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}  
				Log.i("bradaza", "already query ip info of host(" + host + ") from cdn for request id(" + rid + "), so do nothing now");
			}
		} else if (vendor == "kuaiwang") {
			if (BradazaCdn.waitForSlot(rid)) {
				cdnRes = GlbResolver.resolve(rid, host);
			} else {
				cdnRes.success = true;
				try {
					JSONObject root = new JSONObject();
					root.put("msg", "CSO");
					cdnRes.payload = root.toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}  
				Log.i("bradaza", "already query ip info of host(" + host + ") from cdn for request id(" + rid + "), so do nothing now");
			}
			
		} else {
			Log.i(DnsHttpClient.TAG, "CDN process, unknow CDN Vendor=" + domain + " host=" + host);
		}	
		return cdnRes;
	}
}
