/*
 * Holds a start value and a PAGE_SIZE constant of 20.
 */
package com.duowan.bbs.comm;

public class GetChatListReq {
	public static final int PAGE_SIZE = 20;
	public final int start;

	public GetChatListReq(int start) {
		this.start = start;
	}
}
