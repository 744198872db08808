/*
 * Extends Rsp.Variables with an rs list of ChatListItem. Its SEND_STATUS, UNREAD_STATUS and
 * REAN_STATUS values, 9, 16 and 24, match those in GetChatVar.ChatItem.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetChatListVar extends Rsp.Variables{
public ArrayList<ChatListItem> rs;

	public static class ChatListItem{
		public static final int SEND_STATUS = 9;
		public static final int UNREAD_STATUS = 16;
		public static final int REAN_STATUS = 24;
		public int talker_yyuid;
		public int talker_bbsuid;
		public String talker_bbsusername;
		public int msgid;
		public int msg_status;
		public String content;
		public String s_date;
		public String s_time;
		public long send_time;
	}
}
