/*
 * Immutable request value that carries only the uid whose profile is wanted.
 */
package com.duowan.bbs.comm;

public class GetUserProfileReq {
    public final int uid;

    /**
     * @param uid 用户id
     */
    public GetUserProfileReq(int uid) {
        this.uid = uid;
    }
}
