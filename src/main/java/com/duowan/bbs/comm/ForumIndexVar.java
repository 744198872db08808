/*
 * Holds a flat forums list; GROUP is the string "group", a value a Forum's type field can be
 * compared with.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ForumIndexVar extends Rsp.Variables {
	public ArrayList<Forum> forums;

    public static final String GROUP = "group";

	public static class Forum {
		public String name;
		public String type;
		public int fid;
		public int fup;
		public String icon;
	}
}
