/*
 * Outcome of a request with a generic response: each constructor sets either response or error and
 * leaves the other null, and isSuccess asks only for non-null Variables.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;

public class CommonResult {
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public CommonResult(final Rsp<Rsp.Variables> rsp) {
        this.response = rsp;
        this.error = null;
    }

    public CommonResult(final Exception e) {
        this.response = null;
        this.error = e;
    }

    public boolean isSuccess() {
        return response != null && response.Variables != null;
    }
}
