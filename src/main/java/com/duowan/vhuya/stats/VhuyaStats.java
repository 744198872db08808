/*
 * Reports video load and play events to two HTTP statistics endpoints. The first successful init
 * creates one process-wide instance, and the static onVideoLoading and onVideoPlaying entry points
 * do nothing until then, or when vid is empty. Each report looks up the vid through VideoApi on a
 * background task from HttpUtils.execute. It then sends one web-stat request and one play-stat
 * request, both tagged with statType. playCount is reset by every loading report, so only the
 * first play after each load is reported.
 */
package com.duowan.vhuya.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duowan.vhuya.util.HttpUtils;
import com.duowan.vhuya.c.VideoInfo;
import com.duowan.vhuya.video.VideoApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class VhuyaStats {

	/**
	 * Set only by the first init call with a non-empty statType; later init calls are ignored,
	 * including their statType.
	 */
	private static VhuyaStats instance;
	private final Context context;
	private final String statType;
	/**
	 * Counts onVideoPlaying calls since the last onVideoLoading; reportPlaying sends only while it
	 * is still 0.
	 */
	private int playCount;

	private VhuyaStats(Context context, String statType) {
		// Keeps the application context, which getUserId needs later for SharedPreferences, rather
		// than the caller's context.
		this.context = context.getApplicationContext();
		this.statType = statType;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; the empty-statType check
	 * runs only on the call that would create it.
	 */
	public static synchronized void init(Context context, String statType) {
		if (instance == null) {
			if (TextUtils.isEmpty(statType)) {
				throw new IllegalArgumentException("appId can not be empty.");
			}
			instance = new VhuyaStats(context, statType);
		}
	}

	public static void onVideoLoading(String vid) {
		if (instance != null && !TextUtils.isEmpty(vid)) {
			instance.reportLoading(vid);
		}
	}

	public static void onVideoPlaying(String vid) {
		if (instance != null && !TextUtils.isEmpty(vid)) {
			instance.reportPlaying(vid);
		}
	}

	private void reportLoading(final String vid) {
		// Resetting here re-arms play reporting, e.g. load, play, play, load, play sends two play
		// reports.
		playCount = 0;
		final VideoApi api = VideoApi.getInstance();
		HttpUtils.execute(new Runnable() {
			@Override
			public void run() {
				// On a cache miss this is a blocking network request, which is why it runs inside
				// the background task; a null result sends nothing.
				VideoInfo videoInfo = api.getVideoInfo(vid);
				if (videoInfo != null) {
					sendWebStat(videoInfo, "webduowanvideoload");
					sendPlayStat(videoInfo, "play/load");
				}
			}
		});
	}

	private void reportPlaying(final String vid) {
		// only the first play after loading is reported
		if (playCount++ > 0) {
			return;
		}
		final VideoApi api = VideoApi.getInstance();
		HttpUtils.execute(new Runnable() {
			@Override
			public void run() {
				VideoInfo videoInfo = api.getVideoInfo(vid);
				if (videoInfo != null) {
					sendWebStat(videoInfo, "webduowanvideo");
					sendPlayStat(videoInfo, "play/do");
				}
			}
		});
	}

	/**
	 * Sends vid, channelId, statType as type, action as r and the current millis, then reads and
	 * discards the body; any exception is printed and swallowed, and the connection is
	 * disconnected either way.
	 */
	private void sendPlayStat(final VideoInfo videoInfo, String action) {
		HttpURLConnection conn = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("vid", videoInfo.getVid());
			params.put("channelId", videoInfo.getChannelId());
			params.put("type", statType);
			params.put("r", action);
			params.put("time", String.valueOf(System.currentTimeMillis()));
			URL url = new URL("http://playstats.example/index.php?" + HttpUtils.buildQuery(params));
			conn = HttpUtils.openConnection(url, "GET");
			HttpUtils.readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Same request pattern as sendPlayStat to a second endpoint, adding the title and the
	 * persisted user id; action is "webduowanvideoload" for loads and "webduowanvideo" for plays.
	 */
	private void sendWebStat(final VideoInfo videoInfo, String action) {
		HttpURLConnection conn = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("vid", videoInfo.getVid());
			params.put("vname", videoInfo.getTitle());
			params.put("channel", videoInfo.getChannelId());
			params.put("time", String.valueOf(System.currentTimeMillis()));
			params.put("ui", getUserId());
			params.put("laiyuanv3", statType);
			params.put("act", action);
			URL url = new URL("http://stats.example/c.gif?" + HttpUtils.buildQuery(params));
			conn = HttpUtils.openConnection(url, "GET");
			HttpUtils.readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Synchronized so that two background tasks cannot each create and store a different id; the
	 * first call stores the decimal string of a random double in [0,1) under "ui", and later calls
	 * return that stored value.
	 */
	private synchronized String getUserId() {
		SharedPreferences sp = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
		String id = sp.getString("ui", null);
		if (id == null) {
			id = String.valueOf(new Random().nextDouble());
			sp.edit().putString("ui", id).commit();
		}
		return id;
	}

}
