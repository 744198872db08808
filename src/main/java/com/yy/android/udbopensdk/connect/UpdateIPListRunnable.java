/*
 * Refreshes the cached server address lists for the "wifi" and "mobile" network types from an HTTP
 * endpoint. For each type, run fetches SocketConnect.releaseUrl with a type query and extracts
 * "ip:port" entries with getIPListFromJson. It converts those entries to IPinfo, and only if at
 * least one converts does it store them in ServerIpConnectTask.ipCache and save the raw response
 * through CurrentIpStore. A failure for one type is logged, and the other type is still tried.
 */
package com.yy.android.udbopensdk.connect;

import android.util.Log;

import com.yy.android.store.CurrentIpStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateIPListRunnable implements Runnable{
	private final String TAG="UpdataIPRunnable";
	@Override
	public void run() {
		Log.d(TAG,"start");
		String[] types = new String[]{"wifi", "mobile"};
		for(String type:types) {
			try {
				String result = getDataByHttp(SocketConnect.releaseUrl+"?type="+type);
				// A null body means the request failed, so the existing cache for this type is
				// kept.
				if(result==null){
					continue;
				}
				HashSet<String> iplist=getIPListFromJson(result);
				ArrayList<IPinfo> infolist=new ArrayList<IPinfo>();
				for(String serverip:iplist){
					IPinfo info=IPinfo.getIPinfo(serverip);
					if(info!=null){
						infolist.add(info);
					}
				}
				// An empty result leaves the previous cached list and stored response in place
				// rather than clearing them.
				if(infolist.size()>0){
					ServerIpConnectTask.ipCache.put(type, infolist);
					CurrentIpStore.save(type,result);
					Log.d(TAG,"save "+result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG,"end");
	}

	/**
	 * Returns the response body with line breaks removed, or null on any failure. Failures include
	 * a 30-second connect or read timeout, and an error status that makes getInputStream throw.
	 */
	public  String getDataByHttp(String httpUrl){
		HttpURLConnection conn = null;
		try {
			URL url = new URL(httpUrl);

			conn = (HttpURLConnection) url
					.openConnection();
			 conn.setDoInput(true);
	         conn.setDoOutput(false);
	         // 不允许使用缓存
	         conn.setUseCaches(false);
	         conn.setConnectTimeout(30000);
	         conn.setReadTimeout(30000);
	         conn.setRequestMethod("GET");
	         conn.setRequestProperty("Connection", "Keep-Alive");
	         conn.setRequestProperty("Charset", "UTF-8");
	         // 获得返回
	         InputStream is = conn.getInputStream();
	         BufferedReader in = new BufferedReader(new InputStreamReader(is));
	         try {
	        	 StringBuffer sb = new StringBuffer();
	        	 String line = null;
	        	 while((line = in.readLine())!=null){
	        		 sb.append(line);
	        	 }
	        	 return sb.toString();
	         } finally {
	        	 in.close();
	         }
		} catch (Exception e) {
			Log.e(TAG, "getDataByHttp failed: " + httpUrl, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		

	}
	
	/**
	 * Expects an object with a boolean isSuccess and a data array of objects with an ip field.
	 * Only ip strings longer than one character that contain ':' are kept, and duplicates
	 * collapse. A false isSuccess or a JSON error yields an empty set.
	 */
	private HashSet<String> getIPListFromJson(String result) {
		HashSet<String> hs=new HashSet<>();
		try {
			JSONObject d=new JSONObject(result);
			boolean isSuccess = d.getBoolean("isSuccess");
			if(isSuccess) {
				JSONArray a=d.getJSONArray("data");
				for(int i=0;i<a.length();i++){
					JSONObject p = a.optJSONObject(i);
					String key=p.optString("ip");
					if(key!=null && key.length() > 1 && key.contains(":")){
						hs.add(key);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
}
