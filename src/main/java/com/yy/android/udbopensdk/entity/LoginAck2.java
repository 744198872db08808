/*
 * Second login-result model: a result code and texts, the yyuid, pending dynamic-verification
 * options, a captcha image to show, and on success a LoginDataAck with tokens, ticket and cookies.
 * The constructor fills the static code-to-text table and sets every field to a non-null
 * placeholder: strings become "null", lists and arrays are empty, and resCode is RETRY (99).
 * loginData stays null. So a fresh object reports the retry text, and toString needs a null check
 * only for loginData.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.StringsUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录结果
 * 
 */

public class LoginAck2 implements IUdbResult {
	public static final int SUCCESS = 0;// 成功
	public static final int NEED_PICCODE_VERIFY = 1;// 需要图片验证码验证
	public static final int NEED_NEXT_VERIFY = 2; // 需要动态验证
	public static final int PWD_ERR = 3; // 账号或者密码错误
	public static final int TICKET_ERR = 4; // 票据验证失败
	public static final int LOCKED = 5; // 账号被锁定
	public static final int FROZEN = 6; // 账号被临时冻结
	public static final int REJECT = 7;// 非法操作拒绝处理
	public static final int MOB_TOKEN_ERR = 8;// 手机令牌错误
	public static final int HW_TOKEN_ERR = 9;// 硬件令牌错误
	public static final int PICCODE_ERR = 10;// 图片验证码错误
	public static final int SEC_QUESTION_ERR = 11;// 密保问题验证错误
	public static final int SMS_CODE_ERR = 12;// 短信验证码错误
	public static final int YID_LOGIN_LIMIT = 13;// 未开通yy号登录权限
	public static final int NO_LOGIN_AUTH = 14;// 未开通登录权限
	public static final int ACCTINFO_ERR = 15;// acctinfo错误
	public static final int OTP_ERR = 16;// OTP验证失败
	public static final int SMS_VERIFY_LIMIT = 17; // 短信验证码验证次数限制
	public static final int SERVER_BANNED = 18; // 运营封禁
	public static final int NO_WEB_LOGIN_AUTH = 21; // web封禁
	public static final int USER_NOT_EXIST = 97; // 用户不存在
	public static final int RETRY = 99; // 需要重试
	public static final int PARAM_ERR = 100; // 参数错误

	/**
	 * Static and shared by all instances, and filled only in the constructor; each construction
	 * puts the same 23 entries again, replacing equal values.
	 */
	private static SparseArray<String> resCodeInfos = new SparseArray<String>();
	
	public String context;
	public int resCode; // 结果码
	public String reason;// 具体错误描述
	public String description; // 中文描述

	public long yyuid; // 通行证号
	public List<DynamicTokenReqAck> dynamicTokenReqs;// 待动态验证信息
	public String picId; // 图片验证码内部ID,不为空时采用下发的图片验证码验证
	public byte[] picData; // 图片验证码内容,不为空时采用下发的图片验证码验证
	public LoginDataAck loginData; // 登录响应的业务数据
	public String callbackData;
	public String extension;

	public LoginAck2() {
		resCodeInfos.put(SUCCESS, "成功");
		resCodeInfos.put(NEED_PICCODE_VERIFY, "需要图片验证码验证");
		resCodeInfos.put(NEED_NEXT_VERIFY, "需要动态验证");
		resCodeInfos.put(PWD_ERR, "账号或者密码错误");
		resCodeInfos.put(TICKET_ERR, "票据验证失败");
		resCodeInfos.put(LOCKED, "账号被锁定");
		resCodeInfos.put(FROZEN, "账号被临时冻结");
		resCodeInfos.put(REJECT, "非法操作拒绝处理");
		resCodeInfos.put(MOB_TOKEN_ERR, "手机令牌错误");
		resCodeInfos.put(HW_TOKEN_ERR, "硬件令牌错误");
		resCodeInfos.put(PICCODE_ERR, "图片验证码错误");
		resCodeInfos.put(SEC_QUESTION_ERR, "密保问题验证错误");
		resCodeInfos.put(SMS_CODE_ERR, "短信验证码错误");
		resCodeInfos.put(YID_LOGIN_LIMIT, "未开通yy号登录权限");
		resCodeInfos.put(NO_LOGIN_AUTH, "无web登录权限");
		resCodeInfos.put(ACCTINFO_ERR, "acctinfo错误");
		resCodeInfos.put(OTP_ERR, "otp验证失败");
		resCodeInfos.put(SMS_VERIFY_LIMIT, "短信验证码验证次数限制");
		resCodeInfos.put(SERVER_BANNED, "运营封禁");
		resCodeInfos.put(NO_WEB_LOGIN_AUTH, "web封禁");
		resCodeInfos.put(USER_NOT_EXIST, "用户不存在");
		resCodeInfos.put(RETRY, "需重试");
		resCodeInfos.put(PARAM_ERR, "参数错误");
		context = "null";
		// Defaults to RETRY, so an ack whose code is never assigned reads as needing a retry
		// rather than as SUCCESS (0).
		resCode = RETRY;
		reason = "null";
		description = "null";
		yyuid = 0;
		// Empty list and array rather than null, so callers can iterate or take the length without
		// checks.
		dynamicTokenReqs = new ArrayList<LoginAck2.DynamicTokenReqAck>(0);
		picId = "null";
		picData = new byte[0];
		// Only loginData is left null, which is why toString checks it.
		loginData = null;
		callbackData = "null";
		extension = "null";
	}

	public String getResCodeInfo() {
		// Codes without an entry, such as 19, 20, 98 or anything above 100, return the fallback
		// text.
		String desc = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(desc)) {
			desc = "未知结果";
		}
		return desc;
	}

	@Override
	public String toString() {
		// Arrays.toString prints picData byte by byte, for example "[1, 2]", and an empty array as
		// "[]".
		return "LoginAck2 [context=" + context + ", resCode=" + resCode
				+ ", reason=" + reason + ", description=" + description
				+ ", yyuid=" + yyuid + ", dynamicTokenReqs="
				+ dynamicTokenReqs + ", picId=" + picId + ", picData="
				+ Arrays.toString(picData) + ", loginData="
				+ (loginData == null ? "" : loginData.toString())
				+ ", callbackData=" + callbackData + ", extension=" + extension
				+ "]";
	}

	/**
	 * One verification route offered at login: a type flag from DTT, the texts for the selection
	 * and verification screens, and its token data.
	 */
	public static class DynamicTokenReqAck {// 动态验证码源
		public int tokenType = 0; // 动态验证码类型，取值见 DTT
		public String verificationSelectionTitle = "null";// 选择界面显示内容
		public String verificationTitle = "null";// 验证界面显示内容
		public String tokenData = "null";
	}

	/**
	 * Login data on success; its defaults follow the outer constructor, with "null" strings, empty
	 * arrays and list, and an accessToken of "".
	 */
	public static class LoginDataAck {
		public long yyid = 0;
		public long udbuid = 0;
		public String passport = "null";
		public String accessToken = "";
		public String accountInfo = "null";
		public List<JumpTokenAck> jumpTokens = new ArrayList<LoginAck2.LoginDataAck.JumpTokenAck>(0);
		public byte[] ticket = new byte[0];
		public byte[] yyCookie = new byte[0];
		public String cookie = "null";

		@Override
		public String toString() {
			String accessTokenHex = "";
			try {
				// ISO-8859-1 maps each char up to U+00FF to one byte, and those bytes are turned
				// into hex, so the log shows hex rather than the token text; for example, "AB"
				// becomes bytes 0x41 0x42 before conversion.
				accessTokenHex = StringsUtils.isEmpty(accessToken) ? ""
						: CommonUtils.bytes2HexString(accessToken
								.getBytes("iso8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On this exception the whole description becomes "", not just the token field;
				// ISO-8859-1 is a standard charset that every Java runtime supports.
				return "";
			}
			return "LoginDataAck [yyid=" + yyid + ", udbuid=" + udbuid
					+ ", passport=" + passport + ", accessToken="
					+ accessTokenHex + ", accountInfo=" + accountInfo
					+ ", jumpTokens=" + jumpTokens + ", ticket="
					+ Arrays.toString(ticket) + ", yyCookie="
					+ Arrays.toString(yyCookie) + ", cookie=" + cookie + "]";
		}
		/**
		 * Jump-token result per app, with "null" string placeholders and a result of 0.
		 */
		public static class JumpTokenAck {
			public String appId = "null";
			public String token = "null";
			public int result = 0;
			public String reason = "null";

			@Override
			public String toString() {
				return "JumpTokenAck [appId=" + appId + ", token=" + token
						+ ", result=" + result + ", reason=" + reason + "]";
			}
		}
	}
}
