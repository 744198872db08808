/*
 * Keeps a chat-list request with the response or exception. The constructor used decides which of
 * the two fields is null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetChatListReq;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.Rsp;

public class GetChatListResult {
    public GetChatListResult(final GetChatListReq req, final Rsp<GetChatListVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetChatListResult(final GetChatListReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final GetChatListReq request;
    public final Rsp<GetChatListVar> response;
    public final Exception error;

    /**
     * Success needs Variables.rs to be non-null. Its contents are not checked.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.rs != null;
    }
}
