/*
 * Holds a zan request with its response or exception. Besides success, it separately reports
 * whether the server flagged a duplicate.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ZanReq;

public class ZanResult {
    public final ZanReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public ZanResult(final ZanReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public ZanResult(final ZanReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    public boolean isSuccess() {
        // Success requires messageval to be exactly "recommend_succed"; a null response or Message
        // yields false.
        return response != null && response.Message != null && "recommend_succed".equals(response.Message.messageval);
    }

    /**
     * Either "recommend_duplicate" or "recommend_post_duplicate" counts as a duplicate. A
     * duplicate result is never also a success, since the tokens differ.
     */
    public boolean isDuplicate() {
        return response != null
                && response.Message != null
                && ("recommend_duplicate".equals(response.Message.messageval) || "recommend_post_duplicate".equals(response.Message.messageval));
    }
}
