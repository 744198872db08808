/*
 * Carries a chat-user request with the server response or the exception that stopped it. Which of
 * the two fields is null depends on the constructor used.
 */
package com.duowan.bbs.result;

import com.duowan.bbs.comm.ChatUserReq;
import com.duowan.bbs.comm.Rsp;

public class ChatUserResult {
    public final ChatUserReq request;
    public final Rsp<Rsp.Variables> response;
    public final Exception error;

    public ChatUserResult(final ChatUserReq request, final Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
        this.error = null;
    }

    public ChatUserResult(final ChatUserReq request, final Exception error) {
        this.request = request;
        this.response = null;
        this.error = error;
    }

    /**
     * Success is judged by the message token "pm_send_succeed" alone, through a null-safe equals
     * on the literal.
     */
    public boolean isSuccess() {
        return response != null && response.Message != null && "pm_send_succeed".equals(response.Message.messageval);
    }
}
