/*
 * Holds one forum page's data: the forum, its thread types, a hot-thread strip, the thread list,
 * grouped sub-forums and a Prestige record. Prestige and ThreadTypes are reused by AttentionVar
 * and GetPostVar, so changes to them reach those types too.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ForumDisplayVar extends Rsp.Variables {
    public Forum forum;
    public ThreadTypes threadtypes;
    public ForumTopHotThread forumtophotthread;
    public ArrayList<ForumThread> forum_threadlist;
    public ArrayList<SubListItem> sublist;
    public Prestige prestige;

    /**
     * Each SubListItem groups Forum entries under one category string.
     */
    public static class SubListItem {
        public String category;
        public ArrayList<Forum> data;
    }

    /**
     * posts, todayposts and threads are Strings and need parsing before any arithmetic.
     */
    public static class Forum {
        public int fid;
        public String posts;
        public String todayposts;
        public String threads;
        public String autoclose;
        public int fup;
        public String password;
        public String forumicon;
        /** 游戏图标 */
        public String gameicon;
        /** 游戏名称 */
        public String gamename;
        /** 版块名称 */
        public String name;
        /** 版块广告图 */
        public String appbanner;
        public boolean subforumonly; // 只显示子版块
        public int attentioncount;// 关注人数
        public int mainboard;
        public int news;//是否有资讯板块
        public int videos;//是否有视频板块
    }

    public static class ForumTopHotThread {
        public ArrayList<ForumTopHotThreadItem> data;
        public int open;
    }

    public static class ForumTopHotThreadItem {
        public int tid;
        public String subject;
    }

    /**
     * types is a LinkedHashMap, so it iterates in insertion order; icons and moderators are
     * unordered HashMaps, and listable, being boxed, may be null.
     */
    public static class ThreadTypes {
        public Boolean listable;
        public LinkedHashMap<String, String> types;
        public HashMap<String, String> icons;
        public HashMap<String, String> moderators;
        public boolean required; // 强制要求分类
        public String prefix; // 分类前缀
    }

    /**
     * ban_status is boxed and may be null, so unboxing it directly can throw NullPointerException.
     */
    public static class Prestige {
        public String hid_pname_text;//声望或头衔名称
        public String pname;//头衔名称
        public String prank;//头衔级别
        public String pbackimg_url;//声望与头衔背景图
        public String dateline;
        public HashMap<Integer, Integer> plevel_setting;//升级需求
        public boolean sign_status;//是否签约 true签约 false取消签约
        public boolean open_sign; // 是否开启签约
        public boolean attention_status;// 是否已经关注版块
        public boolean open_pname;//是否开启头衔或声望
        public int plevel;
        public int pvalue;//声望或头衔等级
        public Boolean ban_status;
    }

    /**
     * THREADICON_* values are distinct powers of two, so several combine in one threadicon: 1 | 8
     * = 9, and 9 & THREADICON_HOT is 0. The ATTACHMENT_* constants are single bits too.
     */
    public static class ForumThread {
        public static final int THREADICON_ZDING = 1;
        public static final int THREADICON_HOT = 2;
        public static final int THREADICON_JIANG = 4;
        public static final int THREADICON_JING = 8;

        public static final int ATTACHMENT_IMAGE_BIT = 2;
        public static final int ATTACHMENT_VIDEO_BIT = 8;

        public int tid;
        public int vcat_id;
        public String dateline;
        /**
         * dbdateline is a long while dblastpost is a String.
         */
        public long dbdateline;
        public String lastpost;
        public String dblastpost;
        public String author;
        public String authorid;
        public String readperm;
        public String closed;
        public String views;
        public int replies;
        public String lastposter;
        public String commend;
        public int digest;
        public int is_recommend;
        public int displayorder;
        /** 1.置顶 */
        public int threadicon;
        public String subject;
        public int attachment;
        public String heatlevel;
        public String replycredit;
        public int recommend_add;
        public int groupid;
        public String summary;
        public ArrayList<String> imagelist;
        public ArrayList<String> imagelist_height;
        public int imagecount;
    }
}
