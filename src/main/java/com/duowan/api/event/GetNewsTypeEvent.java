/*
 * Pairs a request for the type of one article id with either the response or the exception. The
 * response's NewsType carries an id and an int type.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class GetNewsTypeEvent {
    public final GetNewsTypeReq req;
    public final GetNewsTypeRsp rsp;
    public final Exception e;

    public GetNewsTypeEvent(GetNewsTypeReq req, GetNewsTypeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsTypeEvent(GetNewsTypeReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Requires a non-null data as well as the response's own success check, so a passing event
        // always has a NewsType to read.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetNewsTypeRsp extends Rsp {
        public NewsType data;
    }

    public class NewsType {
        public String id;
        public int type;
    }

    public static class GetNewsTypeReq {
        public final String mArticleId;

        public GetNewsTypeReq(String articleId) {
            this.mArticleId = articleId;
        }
    }
}
