/*
 * Request body holding the card ids to get recommended groups for; the list reference is kept as
 * passed.
 */
package com.duowan.dwcr.api.comm;

import java.util.ArrayList;

public class GetRecommendedGroupReq {

    public final ArrayList<String> card_id;

    public GetRecommendedGroupReq(final ArrayList<String> card_id){
        this.card_id = card_id;
    }
}
