/*
 * Pairs a zan request on a comment with either the response or the exception. The request
 * identifies the comment by article URL, comment id, parent comment id and session id. The
 * response data is a single int.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class ZanEvent {
    public final DoZanReq req;
    public final DoZanRsp rsp;
    public final Exception e;

    public ZanEvent(DoZanReq req, DoZanRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ZanEvent(DoZanReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Only the response's own success check is used. data is a primitive int, so it can never
        // be null and is not consulted here.
        return rsp != null && rsp.isSuccess();
    }

    public static class DoZanRsp extends Rsp {
        public int data;
    }

    public static class DoZanReq {
        public final String mArticleUrl;
        public final String mCommentId;
        public final String mParentCommentId;
        public final String mSessionId;

        public DoZanReq(
                String articleUrl,
                String commentId,
                String parentCommentId,
                String sessionId) {
            this.mArticleUrl = articleUrl;
            this.mCommentId = commentId;
            this.mParentCommentId = parentCommentId;
            this.mSessionId = sessionId;
        }
    }
}
