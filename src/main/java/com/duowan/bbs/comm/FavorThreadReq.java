/*
 * Pairs a thread tid with a favor flag, both fixed at construction.
 */
package com.duowan.bbs.comm;

public class FavorThreadReq {
	public final int tid;
	public final boolean favor;

	public FavorThreadReq(int tid, boolean favor) {
		this.tid = tid;
		this.favor = favor;
	}

}
