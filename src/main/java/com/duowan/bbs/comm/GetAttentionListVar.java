/*
 * Extends Rsp.Variables with AttentionForum entries and a plevel_setting map; AttentionForum
 * stores hid_pname_text and sign_status as ints, unlike the String and boolean of
 * ForumDisplayVar.Prestige.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAttentionListVar extends Rsp.Variables {
    public ArrayList<AttentionForum> forumlist;
    public HashMap<Integer, Integer> plevel_setting;

    public static class AttentionForum {
        public int fid;
        public String forum_name;
        public int hid_pname_text;
        public int pvalue;
        public String pname;
        public String pbackimg_url;
        public int plevel;
        public int sign_status;
        public String icon;
        public String iconpic;
    }
}
