/*
 * Holds one page of a thread view as Rsp Variables: thread carries the ForumThread header,
 * postlist the ForumPost entries, and ppp and totalpage the paging figures. Each ForumPost may
 * nest ForumAttachment records, a ForumPinfo and ForumComments. Most ForumAttachment fields are
 * strings, except width and height.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class ViewThreadVar extends Rsp.Variables {

    public int fid;

    public ForumThread thread;

    public ArrayList<ForumPost> postlist;

    public int ppp;

    public int totalpage;

    public int jump_quote_reply_current_page;

    public static class ForumPinfo {
        public String has_attention;
        public String plevel;
    }

    public static class ForumComment {

        public int id;
        public int authorid;
        public String author;
        public String comment;

        public String replied_username;
        public int replied_uid;
    }

    /**
     * count is its own field and is not derived from list, so the two can differ.
     */
    public static class ForumComments {
        public int count;
        public ArrayList<ForumComment> list;
    }

    public static class ForumAttachment {
        public String aid;
        public String tid;
        public String uid;
        public String downloads;
        public String payed;
        public String url;
        public String price;
        public String readperm;


        public String filename;
        public String attachsize;
        public String attachment;
        public String remote;

        public String filesize;
        public int width;
        public String thumb;
        public String picid;
        public String ext;

        public int height;
        public String imgalt;

        public String dateline;


    }

    /**
     * In this class tid is an int, while ForumThread.tid is a String, so matching a post to its
     * thread needs a conversion.
     */
    public static class ForumPost {
        public int support;
        public int pid;

        public int is_recommend;// 0 未汇聚 !0 汇聚版头id
        public int tid;
        public int first;

        public String author;
        public int authorid;
        public String adminid;
        public int groupid;

        public String memberstatus;

        public String number;

        /**
         * These are three date fields: dbdateline is a long, and the other two are strings.
         */
        public String dateline_nor;
        public long dbdateline;
        public String dateline;

        public String username;

        public String status;

        public String subject;// 标题
        public String message;
        public String attachment;// 附件
        public ArrayList<ForumAttachment> attachments;
        public String htmlon;
        public String anonymous;// 匿名
        public String authortitle;// 称谓
        public String authortitlecolor;// 称谓颜色
        public ForumPinfo pinfo;
        /*有图片的中间数据*/
        public ArrayList<Integer> imagelist;
        //点评数据
        public ForumComments comments;
        public int vcat_id;
    }

    public static class ForumThread {
        /**
         * These bit flags have the same values as GetUserThreadsVar.ThreadItem; threadicon 6 would
         * carry THREADICON_HOT and THREADICON_JIANG.
         */
        public static final int THREADICON_ZDING = 1;
        public static final int THREADICON_HOT = 2;
        public static final int THREADICON_JIANG = 4;
        public static final int THREADICON_JING = 8;

        /**
         * Here attachment is a String, so testing these bits first needs it parsed to an int.
         */
        public static final int ATTACHMENT_IMAGE_BIT = 2;
        public static final int ATTACHMENT_VIDEO_BIT = 8;

        public int recommend_add;

        public String tid;
        public String typeid;

        public String author;
        public int authorid;
        public String subject;
        public String dateline;

        public int views;
        public int replies;

        public String attachment;
        public String price;
        public int threadicon;

        public String closed;
        public int favour_status;

        public int forum_fid;
        public String forum_name;

        public String type_name;
        public int is_recommend;// 0 未汇聚 !0 汇聚版头id
    }


}
