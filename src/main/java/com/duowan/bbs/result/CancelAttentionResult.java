/*
 * Bundles a cancel-attention request with its response or its exception. One constructor sets the
 * response and nulls error, the other does the reverse, and isSuccess reads only the response.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.CancelAttentionReq;
import com.duowan.bbs.comm.Rsp;

public class CancelAttentionResult {
    public final CancelAttentionReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public CancelAttentionResult(final CancelAttentionReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public CancelAttentionResult(final CancelAttentionReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Requires messageval "cancel_attention_succeed". A missing Message counts as failure rather
     * than throwing.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "cancel_attention_succeed".equals(response.Message.messageval);
    }
}
