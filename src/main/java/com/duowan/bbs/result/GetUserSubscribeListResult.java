/*
 * Pairs a subscription-list request with either its typed response or the exception it failed
 * with; the other field is null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetUserSubscribeListReq;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.Rsp;

public class GetUserSubscribeListResult {
    public GetUserSubscribeListResult(final GetUserSubscribeListReq req, final Rsp<GetUserSubscribeListVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetUserSubscribeListResult(final GetUserSubscribeListReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    public final GetUserSubscribeListReq request;
    public final Rsp<GetUserSubscribeListVar> response;
    public final Exception error;

    /**
     * Succeeds when Variables.list exists. The message is not read, so after the null checks the
     * outcome rests on the list field alone.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.list != null;
    }
}
