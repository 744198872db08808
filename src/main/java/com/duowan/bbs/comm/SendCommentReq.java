package com.duowan.bbs.comm;

public class SendCommentReq {

    public final String message;
    public final int tid;
    public final int pid;
    public final int reply_commentid;

    /**
     * @param message
     * @param tid
     * @param pid
     * @param reply_commentid 被回复点评ID 仅回复点评时需要传递
     */
    public SendCommentReq(String message, int tid, int pid, int reply_commentid) {

        this.message = message;
        this.tid = tid;
        this.pid = pid;
        this.reply_commentid = reply_commentid;
    }
}
