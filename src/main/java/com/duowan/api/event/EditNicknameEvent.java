/*
 * Records a nickname edit attempt: the requested nickname plus either the server response or the
 * exception. isSuccess needs a response to be present and to pass its own success check.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class EditNicknameEvent {

    public final String nickname;
    public final Rsp rsp;
    public final Exception e;

    public EditNicknameEvent(String nickname, Rsp rsp) {
        this.nickname = nickname;
        this.rsp = rsp;
        this.e = null;
    }

    public EditNicknameEvent(String nickname, Exception e) {
        this.nickname = nickname;
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
