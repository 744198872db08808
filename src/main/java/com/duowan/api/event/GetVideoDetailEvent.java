/*
 * Pairs a video detail request, keyed by channel and tag, with either the response or the
 * exception. The response holds two video lists, related and recommend.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.VideoModel;

import java.util.ArrayList;

public class GetVideoDetailEvent {

    public final GetVideoDetailReq req;
    public final GetVideoDetailRsp rsp;
    public final Exception e;

    public GetVideoDetailEvent(GetVideoDetailReq req, GetVideoDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetVideoDetailEvent(GetVideoDetailReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Requires a non-null data, but either list inside it may still be null, so guard each
        // list before iterating.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public class GetVideoDetailRsp extends Rsp {
        public GetVideoDetailData data;
    }

    public class GetVideoDetailData {
        public ArrayList<VideoModel> related;
        public ArrayList<VideoModel> recommend;
    }

    public static class GetVideoDetailReq {
        public final String channel;
        public final String tag;

        public GetVideoDetailReq(String channel, String tag) {
            this.channel = channel;
            this.tag = tag;
        }
    }
}
