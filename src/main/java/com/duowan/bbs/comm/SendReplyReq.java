/*
 * Immutable request to reply to a thread; the attachment list is kept by reference, so caller
 * changes made after construction show through.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class SendReplyReq {

    public final String message;
    public final int fid;
    public final int tid;
    public final ArrayList<String> attachlist;

    public SendReplyReq(String message, int fid, int tid, ArrayList<String> attachlist) {
        this.message = message;
        this.fid = fid;
        this.tid = tid;
        this.attachlist = attachlist;
    }
}
