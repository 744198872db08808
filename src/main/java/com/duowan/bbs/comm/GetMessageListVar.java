/*
 * Extends Rsp.Variables with a noticelist of SystemMessage entries.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetMessageListVar extends Rsp.Variables {
	public ArrayList<SystemMessage> noticelist;

	public static class SystemMessage {
		public final static String TYPE_SYSTEM = "system";

		public int id;
		public String type;
		/**
		 * Gson fills isRead from the JSON key "new", which cannot be a Java field name.
		 */
		@SerializedName("new")
		public int isRead;
		public long dateline;
		public String note;
        public String reason;
		public String author;
        public int authorid;
		public int uid;
		public int from_id;
		public int from_num;
		public String friendly_time;
	}
}
