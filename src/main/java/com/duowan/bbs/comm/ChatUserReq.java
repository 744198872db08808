/*
 * Wraps one GetChatVar.ChatItem, held by reference and set once.
 */
package com.duowan.bbs.comm;

public class ChatUserReq {
	public final GetChatVar.ChatItem chatItem;

	public ChatUserReq(GetChatVar.ChatItem chatItem) {
		this.chatItem = chatItem;
	}
}
