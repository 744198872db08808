/*
 * Holds an attention request together with the typed response or the exception it failed with, so
 * a caller can still read the request afterwards. Each constructor nulls the field it does not
 * receive.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.AttentionReq;
import com.duowan.bbs.comm.AttentionVar;
import com.duowan.bbs.comm.Rsp;

public class AttentionResult {
    public AttentionResult(final AttentionReq req, final Rsp<AttentionVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public AttentionResult(final AttentionReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    public final AttentionReq request;
    public final Rsp<AttentionVar> response;
    public final Exception error;

    /**
     * True only when messageval equals "attention_succeed"; Variables are not checked.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "attention_succeed".equals(response.Message.messageval);
    }
}
