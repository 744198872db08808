/*
 * Bundles a single-chat request with its typed response or exception, each constructor nulling the
 * field it does not set.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetChatReq;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.Rsp;

public class GetChatResult {
    public GetChatResult(final GetChatReq req, final Rsp<GetChatVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetChatResult(final GetChatReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetChatReq request;
    public final Rsp<GetChatVar> response;
    public final Exception error;

    /**
     * Like the chat-list check, it requires Variables and Variables.rs to exist. Nothing else in
     * the response is examined.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.rs != null;
    }
}
