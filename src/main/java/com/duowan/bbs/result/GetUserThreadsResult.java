/*
 * Carries a user-threads request with its response or exception. The response constructor nulls
 * error, and the exception constructor nulls response.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetUserThreadsReq;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.Rsp;

public class GetUserThreadsResult {
    public GetUserThreadsResult(final GetUserThreadsReq req, final Rsp<GetUserThreadsVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetUserThreadsResult(final GetUserThreadsReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    public final GetUserThreadsReq request;
    public final Rsp<GetUserThreadsVar> response;
    public final Exception error;

    /**
     * Requires Variables.data to be non-null, the same test used for user replies.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.data != null;
    }
}
