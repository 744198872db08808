/*
 * Carries a view-thread request with its response or exception, each constructor leaving the other
 * field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadReq;
import com.duowan.bbs.comm.ViewThreadVar;

public class ViewThreadResult {
    public final ViewThreadReq request;
    public final Rsp<ViewThreadVar> response;
    public final Exception error;

    public ViewThreadResult(final ViewThreadReq req, final Rsp<ViewThreadVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public ViewThreadResult(final ViewThreadReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * This is the inverse of the message-based checks: success needs Variables and no Message at
     * all. A response that carries any message counts as failure.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Message == null;
    }
}
