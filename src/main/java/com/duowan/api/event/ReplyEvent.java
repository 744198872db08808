/*
 * Pairs a reply submission with either the response or the exception. The request carries the
 * article URL, the comment and parent comment ids, a session id, a key and the reply text. The
 * response's Reply holds cid, content, msg, an rs flag and username.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class ReplyEvent {

    public final ReplyReq req;
    public final ReplyRsp rsp;
    public final Exception e;

    public ReplyEvent(ReplyReq req, ReplyRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public ReplyEvent(ReplyReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Requires a non-null data as well as the response's own check. The rs flag inside data is
        // not consulted, so a caller that cares about it must read it separately.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public class ReplyRsp extends Rsp {
        public Reply data;
    }

    public static class Reply {
        public String cid;
        public String content;
        public String msg;
        public boolean rs;
        public String username;
    }

    public static class ReplyReq {

        public final String mArticleUrl;
        public final String mCommentId;
        public final String mParentCommentId;
        public final String mSessionId;
        public final String mKey;
        public final String mContent;

        public ReplyReq(String articleUrl,
                        String commentId,
                        String parentCommentId,
                        String sessionId,
                        String key,
                        String content) {
            this.mArticleUrl = articleUrl;
            this.mCommentId = commentId;
            this.mParentCommentId = parentCommentId;
            this.mSessionId = sessionId;
            this.mKey = key;
            this.mContent = content;
        }
    }
}
