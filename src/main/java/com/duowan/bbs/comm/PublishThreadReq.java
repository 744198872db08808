/*
 * Immutable request to post a new thread with subject, message, forum id, typeid and attachment
 * list.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class PublishThreadReq {
    public final int fid;
    public final int typeid;
    public final String subject;
    public final String message;
    public final ArrayList<String> attachlist;

    public PublishThreadReq(String subject,
                            String message,
                            int fid,
                            int typeid,
                            ArrayList<String> attachlist) {
        this.fid = fid;
        this.subject = subject;
        this.message = message;
        this.typeid = typeid;
        // This is a shallow copy, so later adds or removes on the caller's list don't reach this
        // request; a null list stays null.
        this.attachlist = attachlist == null ? null : (ArrayList<String>) attachlist.clone();
    }
}
