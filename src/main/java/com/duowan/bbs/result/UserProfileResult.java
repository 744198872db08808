/*
 * Outcome of a user profile request. The request is kept on success and on failure, and each
 * constructor leaves one of response and error null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetUserProfileReq;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.Rsp;

public class UserProfileResult {
    public final GetUserProfileReq request;
    public final Rsp<GetUserProfileVar> response;
    public final Exception error;

    public UserProfileResult(final GetUserProfileReq req, final Rsp<GetUserProfileVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public UserProfileResult(final GetUserProfileReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Success needs Variables present and Message null.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Message == null;
    }
}
