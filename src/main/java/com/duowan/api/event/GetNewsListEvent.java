/*
 * Pairs a news page request with either the news response or the exception. A page holds carousel
 * items, news entries and links, plus the paging fields nextPage and hasMore. A request is built
 * in one of two ways: by game id and news tab, or by channel id.
 */
package com.duowan.api.event;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetNewsListEvent {
    public final GetNewsListReq req;
    public final GetNewsListRsp rsp;
    public final Exception e;

    public GetNewsListEvent(GetNewsListReq req, GetNewsListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetNewsListEvent(GetNewsListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // data is not null-checked here, so callers must guard rsp.data before reading its lists.
        return rsp != null && rsp.isSuccess();
    }

    public class GetNewsListRsp extends Rsp {
        public GetNewsListData data;
    }

    public class GetNewsListData {
        public ArrayList<CarouselModel> carousel;
        public ArrayList<NewsModel> news;
        public ArrayList<LinkModel> link;
        public int nextPage;
        public int hasMore;
    }

    public static class GetNewsListReq {

        public final int appId;
        public final int pageIndex;
        public final String channelId;
        public final String gameId;
        public final String newsTab;

        /**
         * Game-and-tab form. channelId is left null, so a consumer can tell the two forms apart by
         * which fields are null.
         */
        public GetNewsListReq(int appId, int pageIndex, String gameId, String newsTab) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            this.channelId = null;
            this.gameId = gameId;
            this.newsTab = newsTab;
        }

        /**
         * Channel form: gameId and newsTab are left null.
         */
        public GetNewsListReq(int appId, int pageIndex, String channelId) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            this.channelId = channelId;
            this.gameId = null;
            this.newsTab = null;
        }
    }
}
