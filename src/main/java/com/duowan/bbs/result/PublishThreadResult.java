/*
 * Couples a new-thread request with its typed response or the exception that ended it, leaving the
 * unused field null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.PublishThreadVar;
import com.duowan.bbs.comm.Rsp;

public class PublishThreadResult {
    public final PublishThreadReq request;
    public final Rsp<PublishThreadVar> response;
    public final Exception error;

    public PublishThreadResult(final PublishThreadReq req, final Rsp<PublishThreadVar> rsp) {
        this.request = req;
        this.response = rsp;
        this.error = null;
    }

    public PublishThreadResult(final PublishThreadReq req, final Exception error) {
        this.request = req;
        this.response = null;
        this.error = error;
    }

    /**
     * Success rests on messageval equalling "post_newthread_succeed". Variables are not required,
     * so they may still be null when this returns true.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "post_newthread_succeed".equals(response.Message.messageval);
    }
}
