/*
 * Pairs an article detail request, given a channel id and an article id, with either the response
 * or the exception. The response's AppcodeInfo bundles the article itself, tag links, recommended
 * news and a channel id.
 */
package com.duowan.api.event;

import com.duowan.api.comm.AvatarModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetNewsDetailEvent {

    public final GetAppcodeReq req;
    public final GetAppcodeRsp rsp;
    public final Exception e;

    public GetNewsDetailEvent(GetAppcodeReq req, GetAppcodeRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsDetailEvent(GetAppcodeReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Only data is null-checked; article, link and recommend inside it may still be null.
        return rsp != null && rsp.data != null && rsp.isSuccess();
    }

    public class GetAppcodeRsp extends Rsp {
        public AppcodeInfo data;
    }

    public class AppcodeInfo {
        public DetailInfo article;
        public ArrayList<Link> link;
        public ArrayList<NewsModel> recommend;
        public String channelId;
    }

    public class Link {
        public String tagName;
        public String tagValue;
    }
    public class DetailInfo {
        public String id;
        public String title;
        public String content;
        public String tags;
        public String author;
        public AvatarModel author_avatar;
        public String digest;
        public String url;
        public String subtitle;
        public long publishTime;
    }

    public static class GetAppcodeReq {
        public final String mArticleId;
        public final String channelId;

        /**
         * The constructor takes the channel id first and then the article id, the reverse of the
         * field order above. Swapping them at a call site still compiles but mixes up the two ids.
         */
        public GetAppcodeReq(String channelId, String articleId) {
            this.channelId = channelId;
            this.mArticleId = articleId;
        }
    }
}
