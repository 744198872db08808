/*
 * Extends Rsp.Variables with one Chat, which holds obj_ and talker_ fields, two message counts and
 * a dailogMsgList of ChatItem entries.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatVar extends Rsp.Variables {
	public Chat rs;

	/**
	 * ChatItem is also wrapped by ChatUserReq; its status constants repeat the values 9, 16 and 24
	 * of GetChatListVar.ChatListItem.
	 */
	public static class ChatItem {
		public static final int SEND_STATUS = 9;
		public static final int UNREAD_STATUS = 16;
		public static final int REAN_STATUS = 24;
		public int talker_bbsuid;
		public String talker_bbsusername;
		public int spk_bbsuid;
		public String spk_username;
		public String spk_avatar;
		public int msgid;
		public int msg_status;
		public int important_flag;
		public String content;
        public String extra_info;
		public long send_time;
		public String s_date;
		public String s_time;
	}

	public static class Chat {
		public int obj_bbsuid;
		public String obj_username;
		public String obj_grouptitle;
		public int talker_bbsuid;
		public int ignore_usr;
		public String talker_bbsusername;
		public ArrayList<ChatItem> dailogMsgList;
        public int dailogMsgNum;
        public int unreadDailogMsgNum;
    }

}
