/*
 * Holds a uid and pageIndex, both set once in the constructor.
 */
package com.duowan.bbs.comm;

public class GetUserCollectionsReq {
	public final int uid;
	public final int pageIndex;

	public GetUserCollectionsReq(int uid, int pageIndex) {
		this.uid = uid;
		this.pageIndex = pageIndex;
	}
}
