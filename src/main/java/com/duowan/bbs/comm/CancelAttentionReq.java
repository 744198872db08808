/*
 * Wraps an int array of fids, stored as passed without copying.
 */
package com.duowan.bbs.comm;

public class CancelAttentionReq {
	public final int[] fids;

	public CancelAttentionReq(int[] fids) {
		this.fids = fids;
	}

}
