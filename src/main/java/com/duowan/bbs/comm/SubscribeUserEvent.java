/*
 * Result of a subscribe or unsubscribe call, built from either a response or an exception.
 * Whichever constructor is used leaves the other field null, and isSuccess judges only the
 * response message.
 */
package com.duowan.bbs.comm;

public class SubscribeUserEvent {
    public final SubscribeUserReq req;
    public final Rsp<Rsp.Variables> rsp;
    public final Exception e;

    public SubscribeUserEvent(SubscribeUserReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public SubscribeUserEvent(SubscribeUserReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public static final String SUBSCRIBE_SUCCEED = "subscribe_succeed";
    public static final String UNSUBSCRIBE_SUCCEED = "subscribe_cancel_succeed";

    /**
     * Either success code counts, so a true result alone can't tell a subscribe from a cancel;
     * read req.isSubscribe for that. Variables is not checked.
     */
    public boolean isSuccess() {

        return rsp != null
                && rsp.Message != null
                && (SUBSCRIBE_SUCCEED.equals(rsp.Message.messageval)
                || UNSUBSCRIBE_SUCCEED.equals(rsp.Message.messageval));
    }


}
