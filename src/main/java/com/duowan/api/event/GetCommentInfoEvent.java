/*
 * Pairs a comment summary request for one article URL with either its response or the exception.
 * The response carries a single CommentInfo from the comm package, not the nested type of the same
 * name in GetCommentEvent.
 */
package com.duowan.api.event;

import com.duowan.api.comm.CommentInfo;
import com.duowan.api.comm.Rsp;

public class GetCommentInfoEvent {
    public final GetCommentInfoReq req;
    public final GetCommentInfoRsp rsp;
    public final Exception e;

    public GetCommentInfoEvent(GetCommentInfoReq req, GetCommentInfoRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentInfoEvent(GetCommentInfoReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Success needs both the response's own check and a non-null data.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetCommentInfoRsp extends Rsp {
        public CommentInfo data;
    }

    public static class GetCommentInfoReq {
        public final String mArticleUrl;

        public GetCommentInfoReq(
                String articleUrl) {
            this.mArticleUrl = articleUrl;
        }
    }
}
