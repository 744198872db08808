/*
 * Carries a user profile as the typed Variables of an Rsp. The space field holds one UserProfile,
 * which nests the user's counters, followed forums and a list of UserThreadItem summaries. The int
 * constants give the codes that the gender and is_subscribe fields use.
 */
package com.duowan.bbs.comm;

import java.util.List;

public class GetUserProfileVar extends Rsp.Variables {
    public UserProfile space;

    public static class UserThreadItem {
        public int tid;
        public String subject;
        public String summary;
    }


    public static class UserProfile {

        /**
         * Codes for gender, matching the 0/1/2 values in that field's comment; any other number
         * matches none of the three.
         */
        public static final int UNKNOWN = 0;
        public static final int MALE = 1;
        public static final int FEMALE = 2;

        public static final int UN_UBSCRIBED = 0;// 未关注
        public static final int SUBSCRIBED = 1;// 已关注

        public String username;
        public int uid;
        public int groupid;
        public int extcredits1;// 金币
        public int extcredits2;// 经验
        public int extcredits4;// 点拍
        public int extcredits8;// 钻石
        public int gender;//性别 0 保密 1 男性 2 女性
        public String age;// 年龄
        public String nickname;
        public String avatar;
        public int following;// 关注
        public int follower;// 粉丝
        public List<String> attention_forums;// 关注的版块
        /**
         * This count is sent as its own field, so nothing here ties it to attention_forums.size().
         */
        public int attention_forums_num;// 关注的版块数目
        public int vcat_id;
        public int is_subscribe;//是否已订阅该用户
        public int posts;
        public int threads;
        public int favour_thread_num;
        public List<UserThreadItem> threads_list;
    }
}
