/*
 * Holds the forum index response or the exception that replaced it. Unlike most results here, it
 * keeps no request object.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.Rsp;

public class ForumIndexResult {
    public ForumIndexResult(final Rsp<ForumIndexVar> rsp) {
        this.response = rsp;
        this.error = null;
    }

    public ForumIndexResult(final Exception e) {
        this.response = null;
        this.error = e;
    }

    public final Rsp<ForumIndexVar> response;
    public final Exception error;

    /**
     * Succeeds whenever Variables is non-null, regardless of the message.
     */
    public boolean isSuccess() {
        return response != null && response.Variables != null;
    }
}
