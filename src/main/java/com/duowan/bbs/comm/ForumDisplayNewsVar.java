/*
 * Extends Rsp.Variables with a list of NewsItem entries, each a title and link.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumDisplayNewsVar extends Rsp.Variables {
	public ArrayList<NewsItem> list;

	public static class NewsItem {
		public String title;
		public String link;
	}
}
