/*
 * Holds a favourite request with its response or exception. The response constructor nulls error,
 * and the exception constructor nulls response.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.FavorThreadReq;
import com.duowan.bbs.comm.Rsp;

public class FavorThreadResult {
    public final FavorThreadReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public FavorThreadResult(final FavorThreadReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public FavorThreadResult(final FavorThreadReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * The expected token follows request.favor: true expects "favorite_do_success" and false
     * expects "favorite_delete_succeed". Variables must also be non-null, unlike the other
     * message-checked results.
     */
    public boolean isSuccess() {
        return response != null
                && response.Variables != null
                && response.Message != null
                && (request.favor ? "favorite_do_success".equals(response.Message.messageval) : "favorite_delete_succeed".equals(response.Message.messageval));
    }
}
