/*
 * Data holder for a news list response: it extends Rsp and carries a list of News items, each with
 * every field kept as a String.
 */
package com.duowan.dwcr.api.comm;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetNewsListRsp extends Rsp {

    public static class News {
        public String author;
        public String userId;
        public String digest;
        public String channelName;
        public String channelId;
        public String title;
        public String titleColor;
        public String subtitle;
        public String pictureUrl;
        public String id;
        public String source;
        public String url;
        public String emptyLink;
        public String publishTime;
        public String comment3Uniqid;
    }
    /**
     * Left null until assigned, since no empty list is created here.
     */
    public ArrayList<News> data;
}
