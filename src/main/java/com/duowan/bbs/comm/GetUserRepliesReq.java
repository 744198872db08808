package com.duowan.bbs.comm;

public class GetUserRepliesReq {
    public final int uid;
    public final int pageIndex;

    /**
     * @param uid 用户id
     * @param pageIndex 页码
     */
    public GetUserRepliesReq(int uid, int pageIndex) {

        this.uid = uid;
        this.pageIndex = pageIndex;
    }
}
