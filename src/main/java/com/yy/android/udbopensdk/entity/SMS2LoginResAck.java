/*
 * Holds the reply to an SMS-code login: a result code with reason, description and extension
 * texts, optional picture fields, and nested login data with ids, tokens, jump tokens and cookie
 * bytes. getResCodeInfo looks resCode up in a static table that all instances share, filled once
 * when the class loads, and falls back to a fixed unknown-result text for codes with no entry.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMS2LoginResAck implements IUdbResult {
	/**
	 * Shared by every instance and filled only by the static block below, so a code added to the
	 * constants must also be put here or it reports the fallback text.
	 */
	private static SparseArray<String> resCodeInfos = new SparseArray<String>();
	static {
		resCodeInfos.put(0, "成功");
		resCodeInfos.put(1000001, "参数错误");
		resCodeInfos.put(1009900, "客户端需重试，系统错误可以暂时不需要细分");
		resCodeInfos.put(1000010, "短信已过期");
		resCodeInfos.put(1000011, "无效验证码(未发送过的)");
		resCodeInfos.put(1000012, "短信验证错误");
		resCodeInfos.put(1000013, "短信验证次数过多");
	}

	public static final int SUCCESS = 0;
	public static final int RETRY = 1009900;
	public static final int PARAM_ERR = 1000001;
	public static final int SMSCODE_EXPIRE = 1000010;
	public static final int INVALID_SMSCODE = 1000011;
	public static final int SMSCODE_ERR = 1000012;
	public static final int SMS_VFY_TIMES_LIMIT = 1000013;
	/**
	 * login data
	 */
	static public class LoginDataAck {
		static public class JumpTokenAck {
			public String appId = "null";
			public String token = "null";
			public int result = 0;
			public String reason = "null";
		}
		public long yyid = 0;
		public long udbuid = 0;
		public String passport = "null";
		public String accessToken = "";
		public String accountInfo = "null";
		/**
		 * Starts as an empty list rather than null, so callers can iterate it without a check.
		 */
		public List<JumpTokenAck> jumpTokens = new ArrayList<JumpTokenAck>(0);
		public byte[] ticket = new byte[0];
		public byte[] yyCookie = new byte[0];
		public String cookie = "null";

		@Override
		public String toString() {
			// Arrays.toString prints the byte contents of ticket and yyCookie instead of the array
			// identity.
			return "LoginDataAck [yyid=" + yyid + ", udbuid=" + udbuid
					+ ", passport=" + passport + ", accessToken=" + accessToken
					+ ", accountInfo=" + accountInfo + ", jumpTokens="
					+ jumpTokens + ", ticket=" + Arrays.toString(ticket)
					+ ", yyCookie=" + Arrays.toString(yyCookie) + ", cookie="
					+ cookie + "]";
		}
	}

	public String context = "null";

	/**
	 * Defaults to RETRY, so an ack whose code was never set reports the retry text rather than
	 * success.
	 */
	public int resCode = RETRY;
	public String reason = "null";
	public String description = "null";
	public String extension = "null";

	public String picId;
	public byte[] picData;
	public String callbackData;
	
	
	public long yyuid;
	public String authToken;
    public LoginDataAck loginData;

	@Override
	public String getResCodeInfo() {
		// SparseArray.get returns null for a missing key and TextUtils.isEmpty treats null as
		// empty, so resCode 5 falls through to the fallback while 1000013 returns its mapped text.
		String info = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(info)) {
			info = "未知结果";
		}
		return info;
	}

}
