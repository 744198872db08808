/*
 * Holds the reply to an SMS-code send request with context, code, reason and extension. Each
 * instance fills its own code-to-text table in the constructor; getResCodeInfo maps resCode
 * through it, and toString lists the raw fields.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 下发短信验证码结果
 */
public class SendSmsCodeAck implements IUdbResult {
	// 返回结果
	public static final int SUC = 0;
	public static final int SEND_MESSAGE_AUTH_FAIL = 1;
	public static final int ACCOUNT_PWD_ERROR = 2;
	public static final int TOKEN_AUTH_FAIL = 3;
	public static final int ILLEGAL_OPERA = 4;
	public static final int SYSTEM_ERROR = 99;
	public static final int PARAMS_ERROR = 100;

	public String context;
	/**
	 * Has no explicit default, so Java's zero applies and an unset ack maps to SUC.
	 */
	public int resCode;
	public String reason;
	public String extension;

	/**
	 * 结果的描述表
	 */
	private Map<Integer, String> resCodeInfos = new HashMap<Integer, String>();

	public SendSmsCodeAck() {
		resCodeInfos.put(SUC, "成功");
		resCodeInfos.put(SEND_MESSAGE_AUTH_FAIL, "下发短信验证失败");
		resCodeInfos.put(ACCOUNT_PWD_ERROR, "账号或密码错误");
		resCodeInfos.put(TOKEN_AUTH_FAIL, "票据验证失败");
		resCodeInfos.put(ILLEGAL_OPERA, "非法操作拒绝处理");
		resCodeInfos.put(SYSTEM_ERROR, "系统暂时错误，需重试");
		resCodeInfos.put(PARAMS_ERROR, "参数错误");
	}

	@Override
	public String toString() {
		// String.format prints null fields as "null" and formats the int resCode through %s.
		return String.format(
				"context = %s,extension = %s,reason= %s,resCode = %s", context,
				extension, reason, resCode);
	}

	/**
	 * 获取resCode对应的描述信息(结果描述)
	 */
	@Override
	public String getResCodeInfo() {
		String info = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(info)) {
			// This fallback text differs from the one the other ack classes return.
			info = "未知结果返回";
		}
		return info;
	}

}
