/*
 * Pairs a friend-list request with its typed response or exception. One constructor nulls error,
 * and the other nulls response.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetFriendReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.Rsp;

public class GetFriendResult {
    public GetFriendResult(final GetFriendReq req, final Rsp<GetFriendVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetFriendResult(final GetFriendReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetFriendReq request;
    public final Rsp<GetFriendVar> response;
    public final Exception error;

    /**
     * Success needs Variables.list to be non-null. Only its nullness is tested, not what it
     * contains.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.list != null;
    }
}
