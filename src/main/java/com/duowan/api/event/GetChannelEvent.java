/*
 * Pairs a channel list request, made by app id and content type, with either the channel response
 * or the exception. The response nests a ChannelData holding the channel list and a cmsChannel
 * string.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetChannelEvent {

    public final GetChannelReq req;
    public final GetChannelRsp rsp;
    public final Exception e;

    public GetChannelEvent(GetChannelReq req, GetChannelRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetChannelEvent(GetChannelReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Only the response's own success check is used. Neither data nor its channel list is
        // null-checked here, so code that reads rsp.data must guard against null.
        return rsp != null && rsp.isSuccess();
    }

    public static class Channel {
        public String app_id;
        public String url;
        public String channel_id;
        public String c_name;
        public int play;
        public int comment;
        public int c_type;
        public String tags;
        public long cache_time;
        public long update_time;
        public String last_editor;
        public int pageSize;
        public int carousel_num;
        public String carousel_tag;
    }

    public static class ChannelData{
        public ArrayList<Channel> channels;
        public String cmsChannel;
    }

    public static class GetChannelRsp extends Rsp{
        public ChannelData data;
    }

    /**
     * TYPE_ALL, TYPE_VIDEO and TYPE_NEWS are the values meant for type. The constructor does not
     * validate it and stores any int.
     */
    public static class GetChannelReq {
        public final static int TYPE_ALL = 0;
        public final static int TYPE_VIDEO = 1;
        public final static int TYPE_NEWS = 2;
        public final int appId;
        public final int type;

        public GetChannelReq(int appId,
                        int type
                        ) {

            this.appId = appId;
            this.type = type;
        }
    }
}
