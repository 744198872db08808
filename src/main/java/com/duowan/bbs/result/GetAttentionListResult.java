/*
 * Pairs an attention-list request with its typed response or exception, leaving null the field not
 * passed to the constructor.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetAttentionListReq;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;

public class GetAttentionListResult {
    public GetAttentionListResult(final GetAttentionListReq req, final Rsp<GetAttentionListVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetAttentionListResult(final GetAttentionListReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetAttentionListReq request;
    public final Rsp<GetAttentionListVar> response;
    public final Exception error;

    /**
     * Also requires Variables.forumlist to be non-null. Only nullness is tested, so a present
     * forumlist passes whatever it holds.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.forumlist != null;
    }
}
