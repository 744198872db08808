/*
 * Pairs a message page request for a user and app with either the message response or the
 * exception. Message holds the fields both kinds share: SystemMessage adds text content and
 * ReplyMessage adds a nested Reply. MessageRsp is generic over the kind, so this one event type
 * serves both. The request's type says which kind is expected, and isSystemMessage tells the two
 * apart.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;
import com.duowan.api.comm.UrlModel;

import java.util.ArrayList;

public class GetMessageEvent {

    public final MessageReq req;
    /**
     * Declared with the raw MessageRsp type, so the element type of data.tip is not fixed here.
     * req.type is what the event carries to tell which subclass the entries hold.
     */
    public final MessageRsp rsp;
    public final Exception e;

    public GetMessageEvent(MessageReq req, MessageRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetMessageEvent(MessageReq req, Exception e) {
        this.req = req;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // Success depends directly on code 200, not on the response's own success check, and data
        // is not null-checked.
        return rsp != null && rsp.code == 200;
    }

    public static class Message {
        public int app_id;
        public int read_status;
        public int tip_id;
        public String title;
        public String subtitle;
        public String articleUrl;
        public String channelId;
        public UrlModel content_link;
        public String content_link_title;
        public long update_time;
    }

    public static class SystemMessage extends Message {
        public String content;
    }

    public static class Reply {
        public String username;
        public int comment_vote;
        public int comment_oppose;
        public String avatar;
        public String contents;
        public String contents_merge;
    }

    public static class ReplyMessage extends Message {
        public Reply content;
    }

    public static class MessageData<T> {
        public ArrayList<T> tip;
        public int nextPage;
        public int hasMore;
    }

    public static class MessageRsp<T extends Message> extends Rsp {
        public MessageData<T> data;
    }

    public static class MessageReq {
        //0-评论消息；1-系统消息
        public final static int TYPE_COMMENT = 0;
        public final static int TYPE_SYSTEM = 1;

        public final long yyuid;
        public final int appId;
        public final int type;
        public final int pageIndex;

        public MessageReq(long yyuid, int appId, int type, int pageIndex) {

            this.yyuid = yyuid;
            this.appId = appId;
            this.type = type;
            this.pageIndex = pageIndex;
        }

        public boolean isSystemMessage() {
            return type == TYPE_SYSTEM;
        }
    }
}
