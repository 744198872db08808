/*
 * Wraps a user info fetch, which has no request object. It holds either a response with the user's
 * profile and unread counts or an exception.
 */
package com.duowan.api.event;

import com.duowan.api.comm.Rsp;

public class GetUserInfoEvent {
    public final UserInfoRsp rsp;
    public final Exception e;

    public GetUserInfoEvent(UserInfoRsp rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public GetUserInfoEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        // data is not null-checked here, so rsp.data needs its own guard before its fields are
        // read.
        return rsp != null && rsp.isSuccess();
    }

    public static class UserInfoRsp extends Rsp {
        public UserInfo data;
    }

    public static class UserInfo {
        public int unread;
        public int c_unread;
        public int t_unread;
        public String username;
        public int user_id;
        public String bbs_avatar;
        public long yyuid;
    }
}
