/*
 * Generic response envelope holding Version, Charset, a Message and Variables typed as any
 * Rsp.Variables subclass. Because of this, every Var class here shares the base fields declared in
 * Variables.
 */
package com.duowan.bbs.comm;

public class Rsp<T extends Rsp.Variables> {
    public String Version;
    public String Charset;
    public T Variables;
    public Message Message;

    public static final String TO_LOGIN = "to_login";

    /**
     * True only for a present Message whose messageval is exactly to_login; a null messageval
     * yields false because equals is called on the constant.
     */
    public boolean needLogin() {
        return Message != null
                && TO_LOGIN.equals(Message.messageval);
    }

    public static class Message {
        public String messageval;
        public String messagestr;
    }

    // 基础样板
    public static class Variables {

        public int member_uid;
        public int groupid;

        public String formhash;

        public String ismoderator;

        public String auth;

        public String member_username;

        public String saltkey;

        public int newpm;

        public int readaccess;
        public int newnotice;
        public String cookiepre;
    }
}
