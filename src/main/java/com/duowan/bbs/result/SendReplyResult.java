/*
 * Keeps a reply request with its response or failure exception. Each constructor nulls the field
 * it does not take.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendReplyReq;

public class SendReplyResult {
    public final SendReplyReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public SendReplyResult(final SendReplyReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public SendReplyResult(final SendReplyReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Expects messageval "post_reply_succeed". A missing response or Message yields false.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "post_reply_succeed".equals(response.Message.messageval);
    }
}
