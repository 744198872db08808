/*
 * Pairs a request for one comment's replies with either the reply response or the exception. The
 * request identifies the comment by article URL, comment id and a flag id. The response holds the
 * parent comment and its list of replies.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Comment;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetCommentReplyEvent {
    public final GetCommentReplyReq req;
    public final GetCommentReplyRsp rsp;
    public final Exception e;

    public GetCommentReplyEvent(GetCommentReplyReq req, GetCommentReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentReplyEvent(GetCommentReplyReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // data is checked for null before the response's own check, but parent and reply inside it
        // are not checked.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public class GetCommentReplyRsp extends Rsp {
        public ReplyData data;
    }

    public class ReplyData {
        public Comment parent;
        public ArrayList<Comment> reply;
    }

    public static class GetCommentReplyReq {
        public final String mArticleUrl;
        public final String mCommentId;
        public final String mFlagId;

        public GetCommentReplyReq(String articleUrl, String commentId, String flagId) {
            this.mArticleUrl = articleUrl;
            this.mCommentId = commentId;
            this.mFlagId = flagId;
        }
    }
}
