/*
 * Result of a thread report, built either from a response or from an exception. Whichever
 * constructor is used leaves the other field null, and isSuccess reads only the response.
 */
package com.duowan.bbs.comm;

public class ReportThreadEvent {
    public final ReportThreadReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public ReportThreadEvent(ReportThreadReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ReportThreadEvent(ReportThreadReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    private static final String REPORT_SUCCEED = "report_succeed";

    /**
     * All four checks must pass; a report_succeed message with null Variables still returns false.
     */
    public boolean isSuccess() {
        return rsp != null
                && rsp.Variables != null
                && rsp.Message != null
                && REPORT_SUCCEED.equals(rsp.Message.messageval);
    }


}
