/*
 * Plain data holder for a card list response: it extends Rsp and carries a list of CardInfo
 * records whose seven fields are all Strings.
 */
package com.duowan.dwcr.api.comm;

import com.duowan.api.comm.Rsp;

import java.util.ArrayList;

public class GetCardListRsp extends Rsp {

    public static class CardInfo {
        public String image;
        public String card_id;
        public String card_type;
        public String phase;
        public String rarity;
        public String holywater;
        public String card_name;
    }

    public ArrayList<CardInfo> data;
}
