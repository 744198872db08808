/*
 * Carries tid, pid, subject, message, typeid and attachlist, all set once; attachlist is the
 * caller's own ArrayList, so later changes to it still show here.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class EditPostReq {
    public final int tid;
    public final int pid;
    public final String subject;
    public final String message;
    public final int typeid;
    public final ArrayList<String> attachlist;

    public EditPostReq(int tid, int pid, String subject, String message, int typeid, ArrayList<String> attachlist) {
        this.tid = tid;
        this.pid = pid;
        this.subject = subject;
        this.message = message;
        this.typeid = typeid;
        this.attachlist = attachlist;
    }
}
