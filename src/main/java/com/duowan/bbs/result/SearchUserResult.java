/*
 * Pairs a search request with a user search response or exception, each constructor nulling the
 * field it does not set.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;

public class SearchUserResult {
    public final SearchReq request;
    public final Rsp<SearchUserListVar> response;
    public final Exception error;

    public SearchUserResult(final SearchReq request, final Rsp<SearchUserListVar> response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public SearchUserResult(final SearchReq request, final Exception error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    /**
     * Same test as thread search: Variables.searchresult must be non-null, here read from the user
     * list variables.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null && response.Variables.searchresult != null;
    }
}
