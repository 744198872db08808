/*
 * Pairs an add-friend request with either its parsed response or the exception that ended it. The
 * response constructor leaves error null, and the error constructor leaves response null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.AddFriendReq;
import com.duowan.bbs.comm.Rsp;

public class AddFriendResult {
    public final AddFriendReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public AddFriendResult(final AddFriendReq request, final Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public AddFriendResult(final AddFriendReq request, final Exception error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    /**
     * Success needs a message whose messageval is exactly "friends_add". A null response, as after
     * a failure, gives false.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "friends_add".equals(response.Message.messageval);
    }
}
