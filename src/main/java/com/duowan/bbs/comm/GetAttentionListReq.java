/*
 * Carries only the uid whose list is requested, set once.
 */
package com.duowan.bbs.comm;

/**
 * 关注的论坛
 */
public class GetAttentionListReq {
    public final int uid;

    public GetAttentionListReq(int uid) {
        this.uid = uid;
    }
}
