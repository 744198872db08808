/*
 * Holds yyuid, bbsuid and msgid, all set once, plus a PAGE_SIZE constant of 20.
 */
package com.duowan.bbs.comm;

public class GetChatReq {
	public static final int PAGE_SIZE = 20;
	public final int yyuid;
	public final int bbsuid;
	public final int msgid;

	public GetChatReq(int yyuid, int bbsuid, int msgid) {
		this.yyuid = yyuid;
		this.bbsuid = bbsuid;
		this.msgid = msgid;
	}
}
