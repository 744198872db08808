/*
 * Response Variables that add the tid and pid returned after posting.
 */
package com.duowan.bbs.comm;

public class PublishThreadVar extends Rsp.Variables {
    public int tid;
    public int pid;
}
