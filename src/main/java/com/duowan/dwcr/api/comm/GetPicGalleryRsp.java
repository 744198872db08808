/*
 * Data holder for a picture gallery response: it extends Rsp and carries a list of PicInfo entries
 * describing pictures and their articles.
 */
package com.duowan.dwcr.api.comm;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetPicGalleryRsp extends Rsp {

    public static class PicInfo {
        public String author;
        public String userId;
        public String articleUrl;
        public String pictureUrl;
        public String source;
        public String channelName;
        public String channelId;
        public String title;
        public String titleColor;
        public String subtitle;
        public String id;
        /**
         * The only non-String field in PicInfo; as a primitive int it is 0 whenever it is never
         * set.
         */
        public int comment;
        public String publishTime;
        public String url;
        public String comment3Uniqid;
        public String digest;
        public String emptyLink;

    }
    public ArrayList<PicInfo> data;
}
