/*
 * Holds a search request with a thread search response or the exception that replaced it. The
 * request type is shared with user search.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;

public class SearchThreadResult {
    public final SearchReq request;
    public final Rsp<SearchThreadListVar> response;
    public final Exception error;

    public SearchThreadResult(final SearchReq request, final Rsp<SearchThreadListVar> response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public SearchThreadResult(final SearchReq request, final Exception error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    /**
     * Requires Variables.searchresult to be non-null; only nullness is tested, not its contents.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.searchresult != null;
    }
}
