/*
 * Carries a comment-fetch request with the server response or the exception, leaving the unused
 * field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetCommentReq;
import com.duowan.bbs.comm.GetCommentVar;
import com.duowan.bbs.comm.Rsp;

public class GetCommentResult {
    public GetCommentResult(final GetCommentReq req, final Rsp<GetCommentVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetCommentResult(final GetCommentReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetCommentReq request;
    public final Rsp<GetCommentVar> response;
    public final Exception error;

    /**
     * A response with non-null Variables is a success; the message field is ignored.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null;
    }
}
