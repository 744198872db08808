/*
 * Response holder for recommended groups, nested three levels: data holds GroupInfo entries, each
 * listing its CardInfo cards and its Combination entries, and each Combination lists its own
 * CardInfo cards.
 */
package com.duowan.dwcr.api.comm;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetRecommendedGroupRsp extends Rsp {

    /**
     * Distinct from GetCardListRsp.CardInfo: this one adds level and detail_url and has no rarity
     * or card_type.
     */
    public static class CardInfo {
        public String card_id;
        public String card_name;
        public String holywater;
        public String image;
        public String level;
        public String phase;
        public String detail_url;
    }

    public static class Combination {
        public String combination_name;
        public String combination_intro;
        public ArrayList<CardInfo> combination_cards;
    }

    public static class GroupInfo {
        public ArrayList<String> intersect;
        public String group_name;
        public String fighting;
        public String group_id;
        public String phase;
        public ArrayList<Combination> combination;
        public String intro;
        public String cup;
        public String detail_url;
        public ArrayList<CardInfo> cards;
        /**
         * Kept as a String, and nothing in this class ties it to the size of the intersect list.
         */
        public String intersect_count;
    }

    public ArrayList<GroupInfo> data;
}
