/*
 * Immutable follow or unfollow request; isSubscribe is stored as given, so nothing limits it to
 * SUBSCRIBE or UN_SUBSCRIBE.
 */
package com.duowan.bbs.comm;

public class SubscribeUserReq {

    public final static String SUBSCRIBE = "on";
    public final static String UN_SUBSCRIBE = "del";
    public final int uid;
    public final String isSubscribe;

    /**
     * @param uid 被关注的uid
     * @param isSubscribe "on":添加关注,"del":删除关注
     */
    public SubscribeUserReq(int uid, String isSubscribe) {

        this.uid = uid;
        this.isSubscribe = isSubscribe;
    }
}
