/*
 * Couples a profile-edit request with either the server response or the exception raised, leaving
 * the unused field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.EditProfileReq;
import com.duowan.bbs.comm.Rsp;

public class EditProfileResult {
    public final EditProfileReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public EditProfileResult(final EditProfileReq req, final Rsp<Rsp.Variables> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public EditProfileResult(final EditProfileReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Two tokens count as success, "profile_edit_succeed" and "api_uploadavatar_success", so
     * either reply passes. Any other message, or none, is failure.
     */
    public boolean isSuccess() {
        return response != null
                && response.Message != null
                && ("profile_edit_succeed".equals(response.Message.messageval) || "api_uploadavatar_success".equals(response.Message.messageval));
    }
}
