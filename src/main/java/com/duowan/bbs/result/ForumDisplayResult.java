/*
 * Carries a forum-display request alongside the response or failure exception, nulling the field
 * its constructor does not set.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ForumDisplayReq;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayResult {
    public ForumDisplayResult(final ForumDisplayReq req, final Rsp<ForumDisplayVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public ForumDisplayResult(final ForumDisplayReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final ForumDisplayReq request;
    public final Rsp<ForumDisplayVar> response;
    public final Exception error;

    /**
     * Stricter than a plain Variables check: the forum object inside Variables must also be
     * present. A response with Variables but no forum counts as failure.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.forum != null;
    }
}
