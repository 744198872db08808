/*
 * Adds a list of ViewThreadVar.ForumComment and an int perpage to Rsp.Variables.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetCommentVar extends Rsp.Variables {
    public ArrayList<ViewThreadVar.ForumComment> list;
    public int perpage;
}
