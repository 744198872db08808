/*
 * Pairs a video page request, given app id, page index and channel id, with either the response or
 * the exception. A page holds carousel items, videos and links, plus nextPage and hasMore for
 * paging.
 */
package com.duowan.api.event;

import com.duowan.api.comm.CarouselModel;
import com.duowan.api.comm.LinkModel;
import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.VideoModel;

import java.util.ArrayList;

public class GetVideoListEvent {

    public final GetVideoListReq req;
    public final GetVideoListRsp rsp;
    public final Exception e;

    public GetVideoListEvent(GetVideoListReq req, GetVideoListRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetVideoListEvent(GetVideoListReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // data is not null-checked here, so callers must guard rsp.data before reading the page.
        return rsp != null && rsp.isSuccess();
    }

    public class GetVideoListRsp extends Rsp {
        public GetVideoListData data;
    }

    public class GetVideoListData {
        public ArrayList<CarouselModel> carousel;
        public ArrayList<VideoModel> videos;
        public ArrayList<LinkModel> link;
        public int nextPage;
        public int hasMore;
    }

    public class UserHomePage {
        public int type;
        public String id;
        public String url;
    }

    public static class GetVideoListReq {
        public final int appId;
        public final int pageIndex;
        public final String channelId;

        public GetVideoListReq(int appId, int pageIndex, String channelId) {
            this.appId = appId;
            this.pageIndex = pageIndex;
            this.channelId = channelId;
        }
    }
}
