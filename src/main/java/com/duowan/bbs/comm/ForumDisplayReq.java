/*
 * Carries fid, typeid, three boolean options (digest, recommend, orderBySubject) and pageIndex,
 * all set once by the single constructor in that argument order.
 */
package com.duowan.bbs.comm;

public class ForumDisplayReq {
	public final int fid;
	public final int typeid;
	public final boolean digest;
	public final boolean recommend;
	public final boolean orderBySubject;
	public final int pageIndex;

	public ForumDisplayReq(int fid, int typeid, boolean digest,
			boolean recommend, boolean orderBySubject, int pageIndex) {
		this.fid = fid;
		this.typeid = typeid;
		this.digest = digest;
		this.recommend = recommend;
		this.orderBySubject = orderBySubject;
		this.pageIndex = pageIndex;
	}
}
