/*
 * Carries one fid, the only input, set once in the constructor.
 */
package com.duowan.bbs.comm;

public class ForumDisplayNewsReq {
	public final int fid;

	public ForumDisplayNewsReq(int fid) {
		this.fid = fid;
	}
}
