/*
 * Holds a user id and a note, both fixed at construction.
 */
package com.duowan.bbs.comm;

public class AddFriendReq {
	public final int uid;
	public final String note;

	public AddFriendReq(int uid, String note) {
		this.uid = uid;
		this.note = note;
	}
}
