package com.duowan.bbs.comm;

public class GetUserSubscribeListReq {
    public final int uid;
    public final int pageIndex;
    public final String type;

    /**
     * @param uid 用户id
     * @param type 获取类别 follow 获取用户关注(默认) follower 获取粉丝
     */
    public GetUserSubscribeListReq(int uid, String type, int pageIndex) {

        this.uid = uid;
        this.type = type;
        this.pageIndex = pageIndex;
    }
}
