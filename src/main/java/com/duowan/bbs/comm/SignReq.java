/*
 * Holds only the forum id fid, which cannot change after construction.
 */
package com.duowan.bbs.comm;

/**
 * 版块签到请求
 */
public class SignReq {

    public final int fid;

    public SignReq(int fid) {

        this.fid = fid;
    }
}
