/*
 * Holds the message-list response or the exception that replaced it, with no request kept.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetMessageListVar;
import com.duowan.bbs.comm.Rsp;

public class GetMessageListResult {
    public GetMessageListResult(final Rsp<GetMessageListVar> rsp) {
        this.response = rsp;
        this.error = null;
    }

    public GetMessageListResult(final Exception e) {
        this.response = null;
        this.error = e;
    }

    public final Rsp<GetMessageListVar> response;
    public final Exception error;

    /**
     * Requires Variables.noticelist to be non-null; only nullness is tested.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.noticelist != null;
    }
}
