/*
 * Fetches video data by vid from a play API and turns the JSON into Playlist and VideoInfo
 * objects. fetchDetail runs requestDetail on a background task and posts the result, which may be
 * null, to CallbackHandler as message 0 for the stored DetailCallback. VideoApiClosure makes the
 * partner variant of the same request and posts a list of VideoSource as message 1 for
 * playlistCallback. getVideoInfo is synchronous: it checks a small cache first and makes a
 * blocking request on a miss. Each callback field holds one callback, so each fetchDetail call
 * replaces the callback set by the previous one.
 */
package com.duowan.vhuya.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.vhuya.util.HttpUtils;
import com.duowan.vhuya.c.Playlist;
import com.duowan.vhuya.c.Playlist.PlaylistItem;
import com.duowan.vhuya.c.Playlist.Stream;
import com.duowan.vhuya.c.Playlist.Uploader;
import com.duowan.vhuya.c.VideoInfo;
import com.duowan.vhuya.c.VideoSource;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi {
	private static VideoApi instance;

	// Lets VideoApiClosure reach the private request.
	static Playlist requestDetail(VideoApi api, String vid, boolean isAipai) {
		return api.requestDetail(vid, isAipai);
	}

	/**
	 * Checks once without the lock and again under the class lock, so only one thread constructs
	 * the instance.
	 */
	public static VideoApi getInstance() {
		if (instance == null) {
			synchronized (VideoApi.class) {
				if (instance == null) {
					instance = new VideoApi();
				}
			}
		}
		return instance;
	}

	private VideoApi() {
		super();
	}

	private VideoInfoCache cache = new VideoInfoCache();
	private DetailCallback detailCallback;
	private PlaylistCallback playlistCallback;
	// Delivers request results to the callbacks; holds the api only softly.
	CallbackHandler handler = new CallbackHandler(this);

	/**
	 * Created by the no-argument Handler constructor while VideoApi is constructed, so messages
	 * are handled on the Looper of the thread that first called getInstance.
	 */
	class CallbackHandler extends Handler {
		private SoftReference<VideoApi> apiRef = null;

		public CallbackHandler(VideoApi api) {
			apiRef = new SoftReference<VideoApi>(api);
		}

		@Override
		public void handleMessage(Message msg) {
			// drop the message once the api is gone
			if (apiRef == null || apiRef.get() == null) {
				return;
			}

			switch (msg.what) {
			// msg.obj is the Playlist from requestDetail, null when the request or parsing failed.
			case 0:// detail result
				if (detailCallback != null) {
					detailCallback.onDetail((Playlist) msg.obj);
				}
				break;
			case 1:// playlist result
				if (playlistCallback != null) {
					playlistCallback.onPlaylist((List<VideoSource>) msg.obj);
				}
				break;

			default:
				break;
			}
		}
	}

	public void fetchDetail(final String vid, final DetailCallback callback) {
		// Stored before the task starts, so the result goes to whichever callback was set last
		// when the message is handled.
		this.detailCallback = callback;
		HttpUtils.execute(new Runnable() {
			@Override
			public void run() {
				Playlist playlist = requestDetail(vid, false);
				// post message
				handler.obtainMessage(0, playlist).sendToTarget();
			}
		});
	}

	public interface DetailCallback {
		public void onDetail(Playlist playlist);
	}

	/**
	 * Query is vid, r=play/video, plus partner=aipai when isAipai; the "result" object is parsed
	 * only when the top-level code is 1, and any other code, an empty body or an exception returns
	 * null.
	 */
	private Playlist requestDetail(String vid, boolean isAipai) {
		Playlist playlist = null;
		HttpURLConnection conn = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			// pass vid to this api
			params.put("vid", vid);
			params.put("r", "play/video");// currently static
			if (isAipai) {
				params.put("partner", "aipai");
			}
			URL url = new URL("http://playapi.example/index.php?" + HttpUtils.buildQuery(params));
			conn = HttpUtils.openConnection(url, "GET");
			String  result =  HttpUtils.readBody(conn);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				if (code == 1) {
					JSONObject jobj = json.getJSONObject("result");
					playlist = parseDetail(jobj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return playlist;
	}

	/**
	 * Every key is optional. Items are sorted by definition, with numeric values in ascending
	 * order and "yuanhua" last, e.g. "yuanhua", "720", "480" becomes 480, 720, yuanhua.
	 */
	private Playlist parseDetail(JSONObject json) throws JSONException {
		Playlist playlist = new Playlist();

		if (json.has("cover")) {
			playlist.setCover(json.getString("cover"));
		}
		if (json.has("code")) {
			JSONObject jobj = json.getJSONObject("code");
			Uploader source = parseSource(jobj);
			playlist.setUploader(source);
		}
		if (json.has("items")) {
			JSONArray jarr = json.getJSONArray("items");
			List<PlaylistItem> items = parseItems(jarr);
			if (items.size() > 0) {
				Collections.sort(items, new Comparator<PlaylistItem>() {
					@Override
					public int compare(PlaylistItem s1, PlaylistItem s2) {
						/*
						 * "yuanhua" sorts last; other values are compared as numbers.
						 */
						String p1 = s1.getDefinition();
						String p2 = s2.getDefinition();
						// Equal strings give 0, and numeric definitions are compared by the
						// difference of their parsed int values.
						return p1.equals(p2) ? 0 : p1.equals("yuanhua") ? 1 : p2.equals("yuanhua") ? -1 : Integer.parseInt(p1)
								- Integer.parseInt(p2);
					}
				});
			}
			playlist.setItems(items);
		}
		return playlist;
	}

	/**
	 * Maps swf to name, html to avatar and url to profileUrl; an absent key leaves that setter
	 * uncalled.
	 */
	private Uploader parseSource(JSONObject json) throws JSONException {
		Uploader source = new Uploader();
		if (json.has("swf")) {
			source.setName(json.getString("swf"));
		}
		if (json.has("html")) {
			source.setAvatar(json.getString("html"));
		}
		if (json.has("url")) {
			source.setProfileUrl(json.getString("url"));
		}
		return source;
	}

	/**
	 * Keeps the array order; sorting happens afterwards in parseDetail.
	 */
	private List<PlaylistItem> parseItems(JSONArray jarr) throws JSONException {
		List<PlaylistItem> items = new ArrayList<PlaylistItem>();
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject json = jarr.getJSONObject(i);
			PlaylistItem item = parseItem(json);
			items.add(item);
		}
		return items;
	}

	/**
	 * Copies each present key as a string into the setter chosen here, e.g. "vid" into title and
	 * "bitrate" into sourceUrl, so readers of a PlaylistItem must follow this mapping.
	 */
	private PlaylistItem parseItem(JSONObject json) throws JSONException {
		PlaylistItem item = new PlaylistItem();

		if (json.has("transcode_id")) {
			item.setId(json.getString("transcode_id"));
		}
		if (json.has("vid")) {
			item.setTitle(json.getString("vid"));
		}
		if (json.has("video_name")) {
			item.setSubtitle(json.getString("video_name"));
		}
		if (json.has("task_id")) {
			item.setTaskId(json.getString("task_id"));
		}
		if (json.has("task_name")) {
			item.setTaskName(json.getString("task_name"));
		}
		if (json.has("status")) {
			item.setTags(json.getString("status"));
		}
		if (json.has("can_play")) {
			item.setCategory(json.getString("can_play"));
		}
		if (json.has("format")) {
			item.setDescription(json.getString("format"));
		}
		if (json.has("definition")) {
			item.setDefinition(json.getString("definition"));
		}
		if (json.has("size")) {
			item.setViews(json.getString("size"));
		}
		if (json.has("width")) {
			item.setLikes(json.getString("width"));
		}
		if (json.has("height")) {
			item.setComments(json.getString("height"));
		}
		if (json.has("duration")) {
			item.setShares(json.getString("duration"));
		}
		if (json.has("bitrate")) {
			item.setSourceUrl(json.getString("bitrate"));
		}
		if (json.has("cover")) {
			item.setThumbnail(json.getString("cover"));
		}
		if (json.has("md5")) {
			item.setStatus(json.getString("md5"));
		}
		if (json.has("path")) {
			item.setExtra(json.getString("path"));
		}
		// The nested transcode object becomes the item's Stream, whose urls VideoApiClosure picks
		// from.
		if (json.has("transcode")) {
			JSONObject jobj = json.getJSONObject("transcode");
			Stream stream = parseTranscode(jobj);
			item.setStream(stream);
		}
		return item;
	}

	private Stream parseTranscode(JSONObject json) throws JSONException {
		Stream stream = new Stream();

		if (json.has("transcode_id")) {
			stream.setName(json.getString("transcode_id"));
		}
		if (json.has("video_name")) {
			stream.setQuality(json.getString("video_name"));
		}
		if (json.has("size")) {
			stream.setCodec(json.getString("size"));
		}
		if (json.has("width")) {
			stream.setContainer(json.getString("width"));
		}
		if (json.has("height")) {
			stream.setBitrate(json.getString("height"));
		}
		if (json.has("duration")) {
			stream.setResolution(json.getString("duration"));
		}
		if (json.has("path")) {
			stream.setFrameRate(json.getString("path"));
		}
		// URLs keep their array order.
		if (json.has("urls")) {
			List<String> urls = new ArrayList<String>();
			JSONArray jarr = json.getJSONArray("urls");
			for (int i = 0; i < jarr.length(); i++) {
				urls.add(jarr.getString(i));
			}
			stream.setUrls(urls);
		}
		return stream;
	}

	public interface PlaylistCallback {
		void onPlaylist(List<VideoSource> videoSources);
	}

	/**
	 * Returns a cached hit without network I/O. On a miss it requests r=play/baseinfo, and any
	 * non-empty body is parsed and cached without checking a code field. It returns null on an
	 * empty body or when parsing fails.
	 */
	public VideoInfo getVideoInfo(String vid) {
		VideoInfo videoInfo = cache.findByVid(vid);
		if (videoInfo != null) {
			return videoInfo;
		}

		HttpURLConnection conn = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			// pass vid to this api
			params.put("vid", vid);
			params.put("r", "play/baseinfo");
			URL url = new URL("http://playapi.example/index.php?" + HttpUtils.buildQuery(params));
			conn = HttpUtils.openConnection(url, "GET");
			String result = HttpUtils.readBody(conn);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				videoInfo = parseVideoInfo(json);
				cache.put(videoInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return videoInfo;
	}

	private VideoInfo parseVideoInfo(JSONObject json) throws JSONException {
		VideoInfo videoInfo = new VideoInfo();

		if (json.has("vid")) {
			videoInfo.setVid(json.getString("vid"));
		}
		if (json.has("video_id")) {
			videoInfo.setVideoId(json.getString("video_id"));
		}
		if (json.has("title")) {
			videoInfo.setTitle(json.getString("title"));
		}
		if (json.has("channel_id")) {
			videoInfo.setChannelId(json.getString("channel_id"));
		}
		if (json.has("source_name")) {
			videoInfo.setSourceName(json.getString("source_name"));
		}
		return videoInfo;
	}

	/**
	 * Holds at most 10 entries and evicts by insertion order, not by last use. Two concurrent
	 * misses for the same vid can both insert it. Both methods are synchronized because
	 * getVideoInfo runs on several background tasks.
	 */
	private static class VideoInfoCache {
		final int maxSize = 10;
		List<VideoInfo> entries = new ArrayList<VideoInfo>();

		synchronized void put(VideoInfo info) {
			if (entries.size() >= maxSize) {
				entries.remove(0);
			}
			entries.add(info);
		}

		synchronized VideoInfo findByVid(String vid) {
			for (VideoInfo videoInfo : entries) {
				// Entries parsed without a vid never match.
				if (videoInfo.getVid() != null && videoInfo.getVid().equals(vid)) {
					return videoInfo;
				}
			}
			return null;
		}
	}
}
