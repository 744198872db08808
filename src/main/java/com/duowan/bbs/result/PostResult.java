/*
 * Outcome of a post request that keeps the request either way; each constructor sets response or
 * error and leaves the other null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.Rsp;

public class PostResult {
    public final GetPostReq request;
    public final Rsp<GetPostVar> response;
    public final Exception error;

    public PostResult(final GetPostReq req, final Rsp<GetPostVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public PostResult(final GetPostReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Success needs Variables and no Message: a response that carries a message counts as failed.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Message == null;
    }
}
