/*
 * Wraps an int array of fids; the array is stored, not copied.
 */
package com.duowan.bbs.comm;

public class AttentionReq {
    public final int[] fids;

    public AttentionReq(int[] fids) {
        this.fids = fids;
    }
}
