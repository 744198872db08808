/*
 * Pairs a recommended group request, built from a list of card ids, with either the response or
 * the exception. Each GroupInfo carries descriptive strings, an intersect list with its count, its
 * cards and named combinations of cards. CardInfo here is its own nested type, separate from the
 * one in GetCardListEvent.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetRecommendedGroupEvent {
    public final GetRecommendedGroupReq req;
    public final GetRecommendedGroupRsp rsp;
    public final Exception e;

    public GetRecommendedGroupEvent(GetRecommendedGroupReq req, GetRecommendedGroupRsp rsp) {
        this.req = req;
        this.rsp = rsp;
        this.e = null;
    }

    public GetRecommendedGroupEvent(GetRecommendedGroupReq req, Exception exception) {
        this.req = req;
        this.rsp = null;
        this.e = exception;
    }

    public boolean isSuccess() {
        // Success depends directly on code 1 and on a non-null data list; an empty list still
        // passes.
        return rsp != null && rsp.code == 1 && rsp.data != null;
    }

    public class GetRecommendedGroupRsp extends Rsp {
        public ArrayList<GroupInfo> data;
    }

    public class GroupInfo {
        public String fighting;
        public ArrayList<String> intersect;
        public String group_id;
        public String intro;
        public String cup;
        public String detail_url;
        public String intersect_count;
        public String phase;
        public String group_name;
        public ArrayList<CardInfo> cards;
        public ArrayList<Combination> combination;
    }

    public class Combination {
        public String combination_name;
        public String combination_intro;
        public ArrayList<CardInfo> combination_cards;
    }

    public class CardInfo {
        public String card_id;
        public String card_name;
        public String holywater;
        public String phase;
        public String level;
        public String image;
        public String detail_url;
    }

    public static class GetRecommendedGroupReq {
        public final ArrayList<String> card_id;

        public GetRecommendedGroupReq(ArrayList<String> card_id) {
            // The list is stored as given, not copied, so later changes the caller makes to it
            // show through this final field.
            this.card_id = card_id;
        }
    }
}
