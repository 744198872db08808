/*
 * Wraps a card list fetch, which has no request object. It holds either a response with card
 * entries or an exception.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetCardListEvent {
    public final GetCardListRsp rsp;
    public final Exception e;

    public GetCardListEvent(GetCardListRsp rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public GetCardListEvent(Exception exception) {
        this.rsp = null;
        this.e = exception;
    }

    public boolean isSuccess() {
        // Success depends directly on code 1 rather than on the response's own success check, and
        // data must be non-null; an empty list still passes.
        return rsp != null && rsp.code == 1 && rsp.data != null;
    }

    public class GetCardListRsp extends Rsp {
        public ArrayList<CardInfo> data;
    }

    public class CardInfo {
        public String card_id;
        public String card_name;
        public String rarity;
        public String card_type;
        public String image;
        public String phase;
        public String holywater;
    }
}
