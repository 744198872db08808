/*
 * Holds a page of a user's collection entries as the typed Variables of an Rsp, adding count,
 * perpage and a list of CollectionItem records to the inherited base fields.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserCollectionsVar extends Rsp.Variables {
    public int count;
    public int perpage;
    public ArrayList<CollectionItem> list;

    public static class CollectionItem {
        public int id;
        public String idtype;
        public int fid;
        public int tid;
        public String title;
        public String description;
        public int authorid;
        public String author;
        public int uid;
        public int favid;
        public String forumname;
        public long dateline;
    }
}
