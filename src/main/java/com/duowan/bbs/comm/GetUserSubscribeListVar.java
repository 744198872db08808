/*
 * Holds a list of SubscribeUser entries, each giving uid, username, avatar and nickname, as the
 * Variables of an Rsp.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetUserSubscribeListVar extends Rsp.Variables {
    public ArrayList<SubscribeUser> list;

    public static class SubscribeUser {
        public int uid;
        public String username;
        public String avatar;
        public String nickname;
    }
}
