/*
 * Bundles a comment-send request with the response or exception, leaving the other outcome null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendCommentReq;

public class SendCommentResult {
    public final SendCommentReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public SendCommentResult(final SendCommentReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public SendCommentResult(final SendCommentReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Only messageval "comment_add_succeed" counts as success; a null response or Message gives
     * false.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "comment_add_succeed".equals(response.Message.messageval);
    }
}
