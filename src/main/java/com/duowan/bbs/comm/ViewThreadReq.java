package com.duowan.bbs.comm;

public class ViewThreadReq {
    public final int tid;
    public final int pageIndex;
    public final int quoteReplyNoticePid;
    public final int author;
    public final boolean reverseRead;
    public final boolean loadAfterEdit;

    /**
     * @param tid 帖子id
     * @param quoteReplyNoticePid 被回复楼层的pid
     * @param author 作者id
     * @param reverseRead 是否逆序读取帖子
     * @param pageIndex 页码
     * @param loadAfterEdit 是否是编辑后载入
     */
    public ViewThreadReq(int tid,
                         int quoteReplyNoticePid,
                         int author,
                         boolean reverseRead,
                         int pageIndex,
                         boolean loadAfterEdit
    ) {
        this.tid = tid;
        this.pageIndex = pageIndex;
        this.quoteReplyNoticePid = quoteReplyNoticePid;
        this.author = author;
        this.reverseRead = reverseRead;
        this.loadAfterEdit = loadAfterEdit;
    }
}
