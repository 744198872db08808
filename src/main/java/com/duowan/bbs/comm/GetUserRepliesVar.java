/*
 * Holds a page of a user's replies as Rsp Variables. Each UserReplyItem describes a thread and, in
 * messagelist, the ReplyItem posts the user left there; perpage sits beside the data list.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserRepliesVar extends Rsp.Variables {

public ArrayList<UserReplyItem> data;
public int perpage;

public static class ReplyItem {
    public int pid;
    public String time;
    public String message;
}

public static class UserReplyItem {
    /**
     * These are distinct powers of two, so each can be tested alone against attachment with a
     * bitwise AND; for example, 10 has both bits set.
     */
    public static final int ATTACHMENT_IMAGE_BIT = 2;
    public static final int ATTACHMENT_VIDEO_BIT = 8;

    public int tid;
    public String subject;
    public int fid;
    public String forumname;
    public int replies;
    public String author;
    public int authorid;
    public String dateline;
    public String lastposter;
    public String lastpost;
    public int views;
    public int attachment;
    public int displayorder;

    public ArrayList<String> imagelist;
    public int imagecount;

    public int digest;

    public ArrayList<ReplyItem> messagelist;
}
}
