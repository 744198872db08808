/*
 * Extends Rsp.Variables with a list of RecommendForum, each a fid, name and icon.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetRecommendForumListVar extends Rsp.Variables {
	public ArrayList<RecommendForum> list;

	public static class RecommendForum {
		public int fid;
		public String name;
		public String icon;
	}
}
