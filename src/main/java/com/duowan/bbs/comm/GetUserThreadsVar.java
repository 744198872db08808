/*
 * Holds a page of a user's threads as Rsp Variables, with perpage and a data list of ThreadItem
 * records carrying counters, forum, image list and flag fields.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserThreadsVar extends Rsp.Variables {
    public int perpage;
    public ArrayList<ThreadItem> data;

    public static class ThreadItem {
        /**
         * The values 1, 2, 4 and 8 occupy separate bits, so a sum of them stays decodable;
         * threadicon 9 combines THREADICON_ZDING and THREADICON_JING.
         */
        public static final int THREADICON_ZDING = 1;
        public static final int THREADICON_HOT = 2;
        public static final int THREADICON_JIANG = 4;
        public static final int THREADICON_JING = 8;

        /**
         * Test attachment with a bitwise AND: attachment & ATTACHMENT_VIDEO_BIT is nonzero for 8
         * or 10 but zero for 2.
         */
        public static final int ATTACHMENT_IMAGE_BIT = 2;
        public static final int ATTACHMENT_VIDEO_BIT = 8;

        public int tid;
        public String subject;
        public int authorid;
        public String author;
        public int views;
        public String dateline;
        public String lastposter;
        public String lastpost;
        public int digest;
        public int displayorder;

        public String summary;
        public int recommend_add;
        public int replies;
        public int replycredit;
        public int fid;
        public String forumname;
        public ArrayList<String> imagelist;
        public int imagecount;
        public String closed;
        public String commend;
        public String readperm;
        public int vcat_id;

        public int attachment;

        public int threadicon;

        public int groupid;
    }
}
