package com.duowan.bbs.comm;

public class GetUserThreadsReq {
    public final int uid;
    public final int pageIndex;

    /**
     * @param uid 用户id
     * @param pageIndex 页码
     */
    public GetUserThreadsReq(int uid, int pageIndex) {

        this.uid = uid;
        this.pageIndex = pageIndex;
    }
}
