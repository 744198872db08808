/*
 * Extends Rsp.Variables with a list of VideosItem entries; every VideosItem field, including
 * video_play_sum and duration, is kept as a String.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumDisplayVideosVar extends Rsp.Variables {
	public ArrayList<VideosItem> list;

	public static class VideosItem {
		public String video_cover;
		public String video_play_sum;
		public String duration;
		public String video_title;
		public String url;
		public String uptime;
	}
}
