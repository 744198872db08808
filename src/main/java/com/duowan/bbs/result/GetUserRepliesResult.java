/*
 * Bundles a user-replies request with its response or failure exception. Each constructor nulls
 * the other outcome field.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetUserRepliesReq;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.Rsp;

public class GetUserRepliesResult {
    public GetUserRepliesResult(final GetUserRepliesReq req, final Rsp<GetUserRepliesVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetUserRepliesResult(final GetUserRepliesReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetUserRepliesReq request;
    public final Rsp<GetUserRepliesVar> response;
    public final Exception error;

    /**
     * Checks response, Variables and Variables.data for null in that order. The chain stops before
     * dereferencing any missing part.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.data != null;
    }
}
