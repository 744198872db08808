/*
 * Status part of a response; only a code of exactly 200 counts as success.
 */
package com.duowan.api.comm;

public class Rsp {

    public int code;
    public String msg;

    public boolean isSuccess(){
        return code == 200;
    }
}
