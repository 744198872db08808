/*
 * Resolves one host through one HTTP DNS server for a given request id, falls back to the system
 * resolver when that fails, and records what happened in a per-request JSON stats object.
 * runRequest fetches the reply and parseResponse decodes it, writing IPs and ISP tags into the
 * manager's DNS cache. tryLocalResolve asks the scheduler whether the rid is already claimed
 * before calling resolveSystemDns. Whenever new addresses reach the cache, threads waiting on the
 * shared token are woken with notifyAll. The stats are handed to the manager's stats collector
 * last, so every key must be written before that call.
 */
package com.bradaza;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BradaZaRequest {
	private String host;
	private String httpDnsIp;
	private BradaZa manager;
	//一次dns查询的状态报告
	JSONObject stats;
	private int requestId;
	/**
	 * Consulted by tryLocalResolve so that only one fallback system lookup per registered rid goes
	 * ahead.
	 */
	private RequestScheduler scheduler;
	
	BradaZaRequest(BradaZa manager, String host, String httpDnsIp, int rid, RequestScheduler scheduler) {
		this.host = host;
		this.httpDnsIp = httpDnsIp;
		this.manager = manager;
		// Fresh per instance, so each server request reports its own keys (httpRes, msg, httpDns,
		// httpCost, getApiRes, getApiCost and cdn, as they apply).
		this.stats = new JSONObject();
		this.setRequestId(rid);
		this.scheduler = scheduler;
	}
	
	/**
	 * Returns true only when the reply yields usable addresses: status 1 with at least one IP kept
	 * by the cache, or status 2 with a successful CDN resolution. Every other outcome returns
	 * false, so runRequest moves on to the system lookup.
	 */
	private boolean parseResponse(String xml) {
		String res = "res_success";
		String msg = "0";
		try {
			// Expected fields are an int status, a message array (IP strings, or the CDN payload
			// for status 2) and an optional results.result object holding user_isp, user_ip and
			// dns_isp.
			JSONObject root = new JSONObject(xml);
			int status = root.getInt("status");
			if( status == 1) {
				JSONArray jsonIpArray = root.getJSONArray("message");
				ArrayList<String> ips = new ArrayList<String>();
				String ipres; 
				for (int i = 0; i < jsonIpArray.length(); i++) {
					ipres =jsonIpArray.getString(i);
					ips.add(ipres);
				}
				
				// Tag passed to the cache when dns_isp is absent.
				String ispName = "ISP_UNKNWON";
				JSONObject jsonResults = root.optJSONObject("results"); 
			    if(jsonResults != null) {
			    	JSONObject jsonResult = jsonResults.optJSONObject("result");
			    	if(jsonResult != null) {
			    		// user_isp only changes the manager-wide ISP name, and only when it
			    		// contains one of the four known substrings; otherwise the manager keeps
			    		// its previous value.
			    		String user_isp = jsonResult.optString("user_isp", null);
			    		if (user_isp != null) {
			    			Log.i(DnsHttpClient.TAG, "user_isp="+user_isp);
				    		if (user_isp.contains("DianXin")) {
				    			manager.setIspName("ISP_DianXin");
				    			Log.i(DnsHttpClient.TAG, "user_isp=CTL");
				    		} else if (user_isp.contains("JiaoYuWang")) {
				    			manager.setIspName("ISP_JiaoYuWang");
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_EDU");
				    		} else if (user_isp.contains("LianTong")) {
				    			manager.setIspName("ISP_LianTong");
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_CNC");
				    		} else if (user_isp.contains("YiDong")) {
				    			manager.setIspName("ISP_YiDong");
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_CMC");
				    		}
			    		}
			    		String user_ip = jsonResult.optString("user_ip", null);
						if (user_ip != null) {
							manager.getDnsCache().setUserIp(user_ip);
						}
						// Unlike user_isp, dns_isp chooses the tag stored with these IPs in the
						// cache; for example, a dns_isp containing LianTong is stored as
						// ISP_LianTong.
						String dns_isp = jsonResult.optString("dns_isp", null);
						if (dns_isp != null) {
							//未识别的运营商保留原始名称
							ispName = dns_isp;
			    			Log.i(DnsHttpClient.TAG, "dns_isp="+dns_isp);
				    		if (dns_isp.contains("DianXin")) {
				    			Log.i(DnsHttpClient.TAG, "dns_isp=CTL");
				    			ispName = "ISP_DianXin";
				    		} else if (dns_isp.contains("JiaoYuWang")) {
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_EDU");
				    			ispName = "ISP_JiaoYuWang";
				    		} else if (dns_isp.contains("LianTong")) {
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_CNC");
				    			ispName = "ISP_LianTong";
				    		} else if (dns_isp.contains("YiDong")) {
				    			Log.i(DnsHttpClient.TAG, "user_isp=ISP_CMC");
				    			ispName = "ISP_YiDong";
				    		}
						}
			    	}
			    }
				
				// The true flag and the ISP tag mark these as HTTP DNS results, while the system
				// lookup passes false. The returned count becomes httpRes as text (3 becomes "3"),
				// and zero means no usable IP.
				int ips_size = manager.getDnsCache().updateHostIps(host, ips, true, ispName);
				if(ips_size > 0) {
					res = Integer.valueOf(ips_size).toString();
					stats.put("httpRes", res);
					stats.put("msg", msg);
					//if one replied, cancel other reply.
					return true;
				} else {
					//all msg contain empty ip or shit data
					Log.i(DnsHttpClient.TAG, "handleHttpJson shit message, status field is 1, but no valid ip in messages filed");
					return false;
				}
			} else if(status == 0) {
				// The server's error text replaces the default msg of "0".
				msg = root.getString("message");
				Log.i(DnsHttpClient.TAG, "handleHttpJson fail, err msg =" + msg + "rid=" + this.getRequestId());
				res = "res_fail";
			} else if (status == 2) {
				// The message array is serialised back to a string for the CDN resolver, and its
				// payload is stored under cdn whether or not it succeeds.
				BradazaCdn.CdnResult cdn_res = BradazaCdn.resolve(requestId, root.getJSONArray("message").toString(), host);
				stats.put("cdn", cdn_res.payload);
				if (cdn_res.success) {
					res = Integer.valueOf(cdn_res.ipCount).toString();
					stats.put("httpRes", res);
					stats.put("msg", msg);
					return true;
				} else {
					Log.i(DnsHttpClient.TAG, "cann't resolve host via CDN, errmsg=" + cdn_res.payload);
					return false;
				}
			}
		} catch (JSONException e) {
			msg = "res_json_exception";
			e.printStackTrace();
			res = "res_fail";
		} 
		// Shared exit for status 0, unrecognised status values and JSON errors, so httpRes and msg
		// are present in those cases.
		try {
			stats.put("httpRes", res);
			stats.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Blocking lookup through the platform resolver. On success it stores the addresses with the
	 * non-HTTP flag and returns true; on UnknownHostException it returns false. Both paths record
	 * getApiRes and the elapsed milliseconds as getApiCost. The declared JSONException can only
	 * come from stats.put.
	 */
	private boolean resolveSystemDns() throws JSONException {
		boolean has_new_info = false;
		long getApiBegin = System.currentTimeMillis();
		try {
			InetAddress[] addr = InetAddress.getAllByName(host);
			if(addr.length > 0) {
				ArrayList<String> ips = new ArrayList<String>();
				for(InetAddress a : addr) {
					ips.add(a.getHostAddress()) ;
				}
				manager.getDnsCache().updateHostIps(host, ips, false, "ISP_UNKOWN");
				has_new_info = true;
				Log.i(DnsHttpClient.TAG, "finish gethostbyname: name="+this.host+" addr="+addr.toString());
				stats.put("getApiRes", Integer.valueOf(ips.size()).toString());
				long getApiCost = System.currentTimeMillis();
				stats.put("getApiCost", getApiCost-getApiBegin);
			}
		} catch (UnknownHostException e) {
			Log.i(DnsHttpClient.TAG, "InetAddress.getByName exception, name="+this.host);
			e.printStackTrace();
			stats.put("getApiRes", "UnknownHostException");
			long getApiCost = System.currentTimeMillis();
			stats.put("getApiCost", getApiCost-getApiBegin);
		}
		return has_new_info;
	}
	
	/**
	 * Runs on a pool thread. A null reply is recorded as unres_timeout, and only a request flagged
	 * cancelOther then tries the system lookup. A non-null reply that gives no addresses always
	 * tries it. Either fallback still passes the scheduler's claim check.
	 */
	public void runRequest(Integer token, boolean cancelOther) {
		boolean has_new_info = false;
		long begin = System.currentTimeMillis();
		Log.i(DnsHttpClient.TAG, "BradaZaRequest.run begin, time="+System.currentTimeMillis()+" tid="+Thread.currentThread().getId() + " rid =" + getRequestId()+ " httpDns="+this.httpDnsIp);
		String xml;
		// The host name travels as the dns query parameter.
		xml = DnsHttpClient.request(this.httpDnsIp, "?dns="+this.host, null);
		
		try {
			if (xml == null) {
				stats.put("httpRes", "unres_timeout");
				stats.put("msg", "0");
				if(cancelOther) {
					has_new_info = tryLocalResolve();
				}
			} else {
				Log.i(DnsHttpClient.TAG, "res: "+xml+" host="+this.host+" httpdns="+this.httpDnsIp+" rid="+this.getRequestId());
				has_new_info = this.parseResponse(xml);
				//stats end, no matter httpdns, local dns or shit result
				stats.put("httpDns", this.httpDnsIp);
				long end = System.currentTimeMillis();
				stats.put("httpCost", end-begin);
				if (!has_new_info) {
					has_new_info = tryLocalResolve();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// notifyAll requires holding the token's monitor. Waiters are woken only when this request
		// put new addresses in the cache.
		if(has_new_info) {
			synchronized(token) {
				Log.i(DnsHttpClient.TAG, "BradaZaRequest.run notify , time="+System.currentTimeMillis());
				token.notifyAll();
			}
		}
		// Stats are attached even on failure, but the collector ignores them once the rid's record
		// has been flushed.
		this.manager.getStats().addDetail(this.getRequestId(), stats);
		BradazaCdn.cleanupExpired();
	}

	/**
	 * isAssigned claims the rid atomically, so only the first fallback caller for a rid registered
	 * through sendWithTimeout runs the lookup. A rid with no registered state counts as already
	 * claimed and is skipped.
	 */
	private boolean tryLocalResolve() throws JSONException {
		if (scheduler.isAssigned(requestId)) {
			Log.i(DnsHttpClient.TAG, "gethostbyname for rid "+ requestId + "is assigned, so return now");
			return false;
		}
		return resolveSystemDns();
	}
	
	/**
	 * Entry point for the scheduler's timeout entry. It runs the system lookup without the claim
	 * check and wakes token waiters on success. Its stats are not forwarded to the collector, and
	 * rid is used only in the log line.
	 */
	public void resolveAndNotify(Object token, int rid) {
		Log.i(DnsHttpClient.TAG, "assigned gethostbyname for rid "+rid);
		try {
			if (resolveSystemDns()) {
				synchronized(token) {
					Log.i(DnsHttpClient.TAG, "BradaZaRequest.run notify , time="+System.currentTimeMillis());
					token.notifyAll();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
}
