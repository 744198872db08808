/*
 * Keeps an edit-post request next to its response or failure exception, nulling whichever of the
 * two its constructor was not given.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.Rsp;

public class EditPostResult {
    public final EditPostReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public EditPostResult(final EditPostReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public EditPostResult(final EditPostReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Success means messageval equals "post_edit_succeed". Any other token, or no response, is
     * failure.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "post_edit_succeed".equals(response.Message.messageval);
    }
}
