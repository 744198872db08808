/*
 * Keeps one JSON stats record per request id and posts expired records to the report endpoint.
 * startRecord creates a record holding the rid, timeout, host and start time. addDetail appends
 * each per-server detail to a reqs_detail array, and endRecord adds the outcome and total cost. A
 * five-second timer started by startFlushing sends and removes records older than 15 seconds,
 * after which later updates for that rid are ignored.
 */
package com.bradaza;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class StatsReporter {
	public final String reportUrl = "http://vr.dnsreport.example/dns.jpg";
	BradaZa manager;
	/**
	 * Only accessed under this object's monitor, since SparseArray is not thread-safe.
	 */
	SparseArray<JSONObject> statsByRid;
	Timer flushTimer;
	TimerTask flushTask;
	StatsReporter(BradaZa manager) {
		this.manager = manager;
		statsByRid = new SparseArray<JSONObject>();
		this.flushTimer = new Timer();
		this.flushTask = new TimerTask(){
			@Override
			public void run() {
				flushExpired();
			}
		};
	}
	
	public void startRecord(int rid, int tmout, String host) {
		JSONObject stats = new JSONObject();
		try {
			stats.put("rid", rid);
			stats.put("rtmout", tmout);
			stats.put("host", host);
			stats.put("platform", "android");
			stats.put("uuid", DnsHttpClient.uuid.get());
			stats.put("version", "1.3.0");
			stats.put("beginMs", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		synchronized(this) {
			// When the rid is not above the largest existing key, append falls back to put, so an
			// existing record for the rid is replaced.
			statsByRid.append(rid, stats);
		}
	}
	
	public void startFlushing() {
		this.flushTimer.schedule(this.flushTask, 100, 5000);
	}
	
	/**
	 * req_cost runs from beginMs to now; for example, a record begun at 1000 and ended at 1350
	 * gives 350.
	 */
	public synchronized void endRecord(int rid, String errMsg, String resPath, long cost) {
		JSONObject stats = statsByRid.get(rid);
		if (stats == null) {
			return ;
		}else {
			try {
				stats.put("result", errMsg);
				stats.put("resPath", resPath);
				if (stats.has("beginMs")) {
					stats.put("req_cost", System.currentTimeMillis() - stats.getLong("beginMs"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//查询某个接口时，记录其相关信息，汇总
	public synchronized void addDetail(int rid, JSONObject detail) {
		JSONObject stats = statsByRid.get(rid);
		if(stats == null) {
			return ;
		} else {
			try {
				// The detail is copied by round-tripping it through its string form, so later
				// changes to the caller's object do not reach the stored record.
				JSONObject d = new JSONObject(detail.toString());
				JSONArray details;
				if (stats.has("reqs_detail")) {
					details = (JSONArray)stats.get("reqs_detail");
				} else {
					details = new JSONArray();
					stats.put("reqs_detail", details);
				}
			
				details.put(d);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public void flushExpired() {
		HashSet<JSONObject> stats = new HashSet<JSONObject>();
		synchronized(this) {
			long now = System.currentTimeMillis();
			HashSet<Integer> rids = new HashSet<Integer>();
			JSONObject obj ;
			for(int i = 0; i < statsByRid.size(); ++i) {
				obj = statsByRid.valueAt(i);
				int rid = statsByRid.keyAt(i);
				long beginMs;
				try {
					beginMs = obj.getLong("beginMs");
					// A record is due once it is more than 15000 ms old; a record without beginMs
					// throws and stays in the map.
					if (beginMs != 0 && now - beginMs > 15*1000l) {
						stats.add(obj);
						rids.add(rid);
					} else {
						continue;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (Integer rid : rids) {
				statsByRid.remove(rid);
			}
		}
		
		// Reports are sent after the lock is released, so slow network calls do not block
		// recording.
		for (JSONObject obj : stats) {
			DnsHttpClient.request(reportUrl, "stats="+obj.toString());
		}
	}
}
