/*
 * Holds user search results as Rsp Variables, one SearchUserItem per user.
 */
package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchUserListVar extends Rsp.Variables {

    public ArrayList<SearchUserItem> searchresult;

    public static class SearchUserItem {

        public static final int UN_UBSCRIBED = 0;// 未关注
        public static final int SUBSCRIBED = 1;// 已关注

        public int uid;
        /**
         * Gson fills nickname from the JSON key username and signature from the key nickname, so
         * the Java names and JSON names differ.
         */
        @SerializedName("username")
        public String nickname;
        @SerializedName("nickname")
        public String signature;
        public int is_subscribe;// 是否关注

    }
}
