/*
 * Carries one fid, set once in the constructor.
 */
package com.duowan.bbs.comm;

public class ForumDisplayVideosReq {
	public final int fid;

	public ForumDisplayVideosReq(int fid) {
		this.fid = fid;
	}
}
