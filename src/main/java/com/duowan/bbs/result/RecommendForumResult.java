/*
 * Outcome of the recommended forum list request: each constructor sets response or error and
 * leaves the other null.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.Rsp;

public class RecommendForumResult {
    public final Rsp<GetRecommendForumListVar> response;
    public final Exception error;

    public RecommendForumResult(final Rsp<GetRecommendForumListVar> rsp) {
        this.response = rsp;
        this.error = null;
    }

    public RecommendForumResult(final Exception e) {
        this.response = null;
        this.error = e;
    }

    /**
     * A Message in the response makes it fail even when Variables is present.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Message == null;
    }
}
