/*
 * Holds a tid and a pid, both set once in the constructor.
 */
package com.duowan.bbs.comm;

public class GetPostReq {
	public final int tid;
	public final int pid;

	public GetPostReq(int tid, int pid) {
		this.tid = tid;
		this.pid = pid;
	}
}
