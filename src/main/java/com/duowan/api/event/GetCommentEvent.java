/*
 * Pairs a comment page request for an article, with a sort order and page index, with either the
 * comment response or the exception. The response splits into summary info, a hot list and the
 * regular comment list.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Comment;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetCommentEvent {
    public final GetCommentReq req;
    public final GetCommentRsp rsp;
    public final Exception e;

    public GetCommentEvent(GetCommentReq req, GetCommentRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetCommentEvent(GetCommentReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Relies only on the response's own success check; data, hot and comment may still be
        // null.
        return rsp != null && rsp.isSuccess();
    }

    public class GetCommentRsp extends Rsp {
        public Comments data;
    }

    public class Comments {
        public CommentInfo info;
        public ArrayList<Comment> hot;
        public ArrayList<Comment> comment;
    }

    public class CommentInfo {
        public String content_key;
        public int total_num;
        public int exist;
        public int com_num;
        public String PHPSESSIONID;
    }

    public static class GetCommentReq {

        /**
         * ORDER_HOT and ORDER_TIME are the intended values for order. The constructor stores any
         * string without checking it.
         */
        public final static String ORDER_HOT = "hot";
        public final static String ORDER_TIME = "time";

        public final String mArticleUrl;
        public final String order;
        public final int pageIndex;

        public GetCommentReq(String articleUrl, String order, int pageIndex) {

            this.mArticleUrl = articleUrl;
            this.order = order;
            this.pageIndex = pageIndex;
        }
    }
}
