/*
 * Keeps a user-collections request with the typed response or the exception, leaving null the
 * field its constructor does not receive.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetUserCollectionsReq;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.Rsp;

public class GetUserCollectionsResult {
    public GetUserCollectionsResult(final GetUserCollectionsReq req, final Rsp<GetUserCollectionsVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public GetUserCollectionsResult(final GetUserCollectionsReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    public final GetUserCollectionsReq request;
    public final Rsp<GetUserCollectionsVar> response;
    public final Exception error;

    /**
     * Success is Variables.list being non-null. A response missing Variables or list is treated as
     * failure without throwing.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.list != null;
    }
}
