package com.duowan.bbs.comm;

public class ZanReq {
    public final int tid;
    public final int pid;

    /**
     * @param tid 帖子id
     * @param pid 楼层id
     */
    public ZanReq(int tid, int pid) {
        this.tid = tid;
        this.pid = pid;
    }
}
