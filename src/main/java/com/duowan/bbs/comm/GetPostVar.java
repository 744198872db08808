/*
 * Adds subject, message, typeid, first, ForumDisplayVar.ThreadTypes and a ForumAttachment
 * imagelist to Rsp.Variables.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetPostVar extends Rsp.Variables {
	public ForumDisplayVar.ThreadTypes threadtypes;
	public String message;
	public String subject;
	public int typeid;
	public int first;
    public ArrayList<ViewThreadVar.ForumAttachment> imagelist;
}
