/*
 * Pairs a sign request with its typed response or exception, leaving the unused field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SignReq;
import com.duowan.bbs.comm.SignVar;

public class SignResult {
    public final SignReq request;
    public final Rsp<SignVar> response;
    public final Exception error;

    public SignResult(final SignReq request, final Rsp<SignVar> response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public SignResult(final SignReq request, final Exception error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    /**
     * Success is judged from messageval "sign_succeed" alone, even though the response also
     * carries typed Variables.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "sign_succeed".equals(response.Message.messageval);
    }
}
