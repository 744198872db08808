/*
 * Pairs a gallery request for one article id with either the exception that ended it or a response
 * listing gallery entries. Each entry has a source, a title and extra intro text.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetGalleryDetailEvent {
    public final GetGalleryDetailReq req;
    public final GetGalleryDetailRsp rsp;
    public final Exception e;

    public GetGalleryDetailEvent(GetGalleryDetailReq req, GetGalleryDetailRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetGalleryDetailEvent(GetGalleryDetailReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Requires a non-null data list on top of the response's own check; an empty list still
        // counts as success.
        return rsp != null && rsp.isSuccess() && rsp.data != null;
    }

    public static class GetGalleryDetailRsp extends Rsp {
        public ArrayList<Gallery> data;
    }

    public class Gallery {
        public String source;
        public String title;
        public String add_intro;
    }

    public static class GetGalleryDetailReq {
        public final String mArticleId;

        public GetGalleryDetailReq(String articleId) {
            this.mArticleId = articleId;
        }
    }
}
