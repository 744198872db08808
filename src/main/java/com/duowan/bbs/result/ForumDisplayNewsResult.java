/*
 * Pairs a forum news-list request with its typed response or exception. Each constructor leaves
 * the other field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ForumDisplayNewsReq;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayNewsResult {
    public ForumDisplayNewsResult(final ForumDisplayNewsReq req, final Rsp<ForumDisplayNewsVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public ForumDisplayNewsResult(final ForumDisplayNewsReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final ForumDisplayNewsReq request;
    public final Rsp<ForumDisplayNewsVar> response;
    public final Exception error;

    /**
     * Success only needs a response with non-null Variables. The message is not inspected, so a
     * response carrying both a message and Variables still counts as success.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null;
    }
}
