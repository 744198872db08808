/*
 * Carries tid, pid and pageIndex, each set once in the constructor.
 */
package com.duowan.bbs.comm;

public class GetCommentReq {
    public final int tid;
    public final int pid;
    public final int pageIndex;

    public GetCommentReq(int tid, int pid, int pageIndex) {
        this.tid = tid;
        this.pid = pid;
        this.pageIndex = pageIndex;
    }
}
