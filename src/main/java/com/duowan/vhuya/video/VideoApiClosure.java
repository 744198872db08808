/*
 * Runnable that makes the partner detail request and turns each item into a VideoSource labelled
 * by its definition, with the URL picked at random from the item's stream URLs. vid and api must
 * be set before run. The list, which is empty when the request fails, is posted to api.handler as
 * message 1.
 */
package com.duowan.vhuya.video;

import com.duowan.vhuya.c.Playlist;
import com.duowan.vhuya.c.Playlist.PlaylistItem;
import com.duowan.vhuya.c.VideoSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class VideoApiClosure implements Runnable {
	String vid; 
	VideoApi api;

	@Override
	public void run() {
		List<VideoSource> videoSources = new ArrayList<VideoSource>();
		Playlist detail = VideoApi.requestDetail(api, vid, true);
		if (detail != null) {
			List<PlaylistItem> items = detail.getItems();
			for (PlaylistItem item : items) {
				VideoSource vs = new VideoSource();
				List<String> urls = item.getStream().getUrls();// aipai给出的URL。
				// Needs each item to carry a stream with at least one URL; nextInt(size) picks an
				// index in [0, size), e.g. 0 to 2 for three URLs.
				int randomInt = new Random().nextInt(urls.size());
				String url = urls.get(randomInt);
				vs.setLabel(item.getDefinition());
				vs.setUrl(url);
				videoSources.add(vs);
			}
		}
		// Posted even when detail is null, so the callback receives an empty list.
		api.handler.obtainMessage(1, videoSources).sendToTarget();
	}
}
