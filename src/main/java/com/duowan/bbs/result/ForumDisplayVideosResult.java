/*
 * Bundles a forum video-list request with its typed response or the exception that ended it. Each
 * constructor leaves the other field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ForumDisplayVideosReq;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.Rsp;

public class ForumDisplayVideosResult {
    public ForumDisplayVideosResult(final ForumDisplayVideosReq req, final Rsp<ForumDisplayVideosVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public ForumDisplayVideosResult(final ForumDisplayVideosReq req, final Exception e) {
        this.request = req;
        this.response = null;
        this.error = e;
    }

    public final ForumDisplayVideosReq request;
    public final Rsp<ForumDisplayVideosVar> response;
    public final Exception error;

    /**
     * Any response whose Variables is non-null is a success. Neither the message nor any field
     * inside Variables is checked.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null;
    }
}
