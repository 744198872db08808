/*
 * Holds thread search results as Rsp Variables, each SearchThreadItem giving thread, forum, author
 * and message fields; PAGE_SIZE is a fixed 30 that this class never checks against searchresult.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class SearchThreadListVar extends Rsp.Variables {

    public static final int PAGE_SIZE = 30;

    public ArrayList<SearchThreadItem> searchresult;

    public static class SearchThreadItem {
        public int tid;
        public String subject;
        public int fid;
        public String forumname;
        public int replies;
        public String author;
        public int authorid;
        public String dateline;
        public String message;
    }
}
