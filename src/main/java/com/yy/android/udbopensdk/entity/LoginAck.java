/*
 * Login result held in public fields: a result code and reason, next-step hints (a picture captcha
 * to show and a context to send back), and on success the login data and per-app jump tokens. A
 * static SparseArray maps each result-code constant to a description. The static initializer fills
 * it, and each constructor call writes the same keys and values again. getResCodeInfo turns the
 * instance's code, or any given code, into that text and falls back to a fixed unknown-result
 * text. toString prints nested objects through their own toString and uses "" for null ones.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.List;

/**
 * 登录结果
 *
 */
public class LoginAck implements IUdbResult {
	// "成功"
	public static final int SUC = 0;
	// "需要进一步验证"
	public static final int NEED_VERIFY = 1;
	// "需要进行动态验证"
	public static final int NEED_DYNAMIC_VERIFY = 2;
	// "账号或者密码错误"
	public static final int ACCOUNT_OR_PWD_ERROR = 3;
	// "票据验证失败"
	public static final int TOKEN_ERROR = 4;
	// "账号被锁定"
	public static final int ACCOUNT_LOCK = 5;
	// "账号被临时冻结"
	public static final int ACCOUNT_FREEING = 6;
	// "非法操作拒绝处理"
	public static final int ILLEGAL_OPERA = 7;
	// "手机令牌错误"
	public static final int PHONE_TOKEN_ERROR = 8;
	// "硬件令牌错误"
	public static final int HARDWARE_TOKEN_ERROR = 9;
	 // 图片验证码错误
	public static final int IMAGE_VERIFICATION_CODE_ERROR = 10;
	 // 密保问题验证错误
	public static final int PASSWORD_VERIFICATION_ERROR = 11;
	 // 系统短信验证码错误
	public static final int MESSAGE_AUTH_ERROR = 12;
	 // 无YY号登录权限
	public static final int YID_LOGIN_REJECT = 13;
	// 无登录权限
	public static final int USER_NO_LOGIN_AUTH = 14;
	// 系统暂时错误
	public static final int SERVER_SYSTEM_ERROR = 99;
	// 参数错误
	public static final int PARAMS_ERROR = 100;
	// web封禁
	public static final int USER_NO_WEB_LOGIN_AUTH = 21;
	
	

	public String context;
	// 结果码
	public int resCode;

	// 具体错误描述
	public String reason;

	/**
	 * 需要下一步操作，-1：无意义， 1:需要弹出动态验证码对话框
	 */
	public int dynamicStra;

	public LoginDataAck loginData;

	public PicCodeLoadAck nextNeedPicCode;

	public String nextNeedContext;

	public String extension;

	public List<JumpTokenAck> jumpTokens;

	/**
	 * Static, so it is shared by every instance and by both getResCodeInfo methods; its keys are
	 * the result-code constants above.
	 */
	private static SparseArray<String> resCodeInfos = new SparseArray<String>();

	static {
		// Fills the table at class load so the static getResCodeInfo(int) works before any
		// instance exists.
		initResCodeInfo();
	}

	public LoginAck() {
		// SparseArray.put replaces the value for an existing key, so repeating the fill keeps one
		// entry per code.
		initResCodeInfo();
	}

	private static void initResCodeInfo() {
		resCodeInfos.put(SUC, "成功");
		resCodeInfos.put(NEED_VERIFY, "需要进一步验证，（下发类图片验证码）");
		resCodeInfos.put(NEED_DYNAMIC_VERIFY, "需要进行动态验证");
		resCodeInfos.put(ACCOUNT_OR_PWD_ERROR, "账号或者密码错误");
		resCodeInfos.put(TOKEN_ERROR, "票据验证失败");
		resCodeInfos.put(ACCOUNT_LOCK, "账号被锁定");
		resCodeInfos.put(ACCOUNT_FREEING, "账号被临时冻结");
		resCodeInfos.put(ILLEGAL_OPERA, "非法操作拒绝处理");
		resCodeInfos.put(PHONE_TOKEN_ERROR, "手机令牌错误");
		resCodeInfos.put(HARDWARE_TOKEN_ERROR, "硬件令牌错误");
		resCodeInfos.put(IMAGE_VERIFICATION_CODE_ERROR, "图片验证码错误");
		resCodeInfos.put(PASSWORD_VERIFICATION_ERROR, "密保问题验证错误");
		resCodeInfos.put(MESSAGE_AUTH_ERROR, "系统短信验证码错误");
		resCodeInfos.put(YID_LOGIN_REJECT, "无YY号登录权限");
		resCodeInfos.put(USER_NO_LOGIN_AUTH, "无登录权限");
		resCodeInfos.put(USER_NO_WEB_LOGIN_AUTH, "web封禁");
		resCodeInfos.put(SERVER_SYSTEM_ERROR, "系统暂时错误，需重试");
		resCodeInfos.put(PARAMS_ERROR, "参数错误");
	}

	@Override
	public String toString() {
		// Null nested objects print as "", so toString never dereferences null.
		String loginDataStr = "";
		if (loginData != null) {
			loginDataStr = loginData.toString();
		}
		String nextNeedPicCodeStr = "";
		if (nextNeedPicCode != null) {
			nextNeedPicCodeStr = nextNeedPicCode.toString();
		}
		String jumpTokensStr = jumpTokens != null ? jumpTokens.toString() : "";

		return String
				.format(" context = %s ,resCode = %s, reason = %s , dynamicStra = %s, loginData = %s,"
						+ "nextNeedPicCode = %s, nextNeedContext = %s,jumpTokens = %s, extension = %s",
						context, resCode, reason, dynamicStra, loginDataStr,
						nextNeedPicCodeStr, nextNeedContext, jumpTokensStr, extension);
	}

	/**
	 * One app's jump-token outcome: app id, token, result code and reason.
	 */
	public static class JumpTokenAck {
		public String appId;
		public String token;
		public int result;
		public String reason;

		@Override
		public String toString() {
			return String
					.format(" appId = %s ,token = %s, result = %s ,reason = %s",
							appId, token, result, reason);
		}
	}

	/**
	 * Identity and token data carried by a login result.
	 */
	public static class LoginDataAck {
		public String accessToken;
		public long yyId;
		public String accountInfo;
		public String passport;
		public long udbUid;
		public String mobileMask;
		public long yyUid;

		@Override
		public String toString() {
			return String
					.format(" yyUid = %s ,yyId = %s, udbUid = %s , passport = %s, accessToken = %s,accountInfo = %s,"
							+ "mobileMask = %s",
							yyUid, yyId, udbUid, passport, accessToken,
							accountInfo, mobileMask);
		}
	}

	/**
	 * Picture captcha to show to the user: its id, image bytes and reason.
	 */
	public static class PicCodeLoadAck {
		public String picId;
		public byte[] picCode;
		public String reason;

		@Override
		public String toString() {
			// Prints only the byte length, which is 0 when there is no image, rather than the
			// bytes themselves.
			int picCodeL = 0;
			if (picCode != null) {
				picCodeL = picCode.length;
			}
			return String.format(" picId = %s ,picCode.length = %s, reason = %s ", picId,
					picCodeL, reason);
		}
	}

	public String getResCodeInfo() {
		// SparseArray.get returns null for a code with no entry, and isEmpty treats that like
		// empty text; for example, resCode 15 has no entry here and yields the fallback.
		String desc = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(desc)) {
			desc = "未知结果返回";
		}
		return desc;
	}

	/**
	 * Same lookup for a code passed in, usable without an instance; getResCodeInfo(21) gives the
	 * web-ban text, and getResCodeInfo(-1) gives the fallback.
	 */
	public static String getResCodeInfo(int resCode) {
		String desc = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(desc)) {
			desc = "未知结果返回";
		}
		return desc;
	}
}
