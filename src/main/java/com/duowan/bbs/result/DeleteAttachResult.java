/*
 * Wraps a delete-attachment request and its outcome. The response constructor leaves error null,
 * and the exception constructor leaves response null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.Rsp;

public class DeleteAttachResult {
    public final DeleteAttachReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public DeleteAttachResult(final DeleteAttachReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public DeleteAttachResult(final DeleteAttachReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Checks the message for "deleteattach_succeed". Because equals is called on the literal, a
     * null messageval yields false instead of an exception.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "deleteattach_succeed".equals(response.Message.messageval);
    }
}
