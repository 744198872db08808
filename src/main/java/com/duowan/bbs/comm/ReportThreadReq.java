/*
 * Immutable request that names only the tid of the thread to report.
 */
package com.duowan.bbs.comm;

public class ReportThreadReq {
    public final int tid;

    public ReportThreadReq(int tid) {
        this.tid = tid;
    }
}
