/*
 * Holds the reply to an SMS-code send with codes 0 to 8, 97, 99 and 100. An instance initializer
 * fills a per-instance code-to-text table; getResCodeInfo maps resCode through it or returns a
 * fixed fallback text.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 下发短信返回结果
 *
 */
public class SendSmsCodeAck2 implements IUdbResult {
	private Map<Integer, String> resCodeInfos = new HashMap<Integer, String>();
	{
		resCodeInfos.put(SUCCESS, "成功");
		resCodeInfos.put(PWD_ERR, "账号或密码错误");
		resCodeInfos.put(TICKET_ERR, "票据验证失败");
		resCodeInfos.put(ACCINFO_ERR, "Acctinfo验证失败");
		resCodeInfos.put(OTP_ERR, "otp验证失败");
		resCodeInfos.put(BIND_NO_MOBILE, "未绑定手机");
		resCodeInfos.put(REJECT, "非法操作拒绝处理");
		resCodeInfos.put(SMSCODE_FAIL, "下发短信验证码失败");
		resCodeInfos.put(SMSCODE_LIMIT, "下发短信验证码次数超出次数限制");
		resCodeInfos.put(USER_NOT_EXIST, "用户不存在");
		resCodeInfos.put(RETRY, "客户端需重试");
		resCodeInfos.put(PARAM_ERR, "参数错误");
	}

	public static final int SUCCESS = 0;
	public static final int USER_NOT_EXIST = 97;
	public static final int RETRY = 99;
	public static final int PARAM_ERR = 100;
	public static final int BIND_NO_MOBILE = 5;
	public static final int REJECT = 6;
	public static final int SMSCODE_FAIL = 7;

	public static final int PWD_ERR = 1;
	public static final int TICKET_ERR = 2;
	public static final int ACCINFO_ERR = 3;
	public static final int OTP_ERR = 4;
	public static final int SMSCODE_LIMIT = 8;

	public String context = "null";

	/**
	 * Starts at RETRY, so an unset ack maps to the retry text.
	 */
	public int resCode = RETRY;
	public String reason = "null";
	public String description = "null";
	public String extension = "null";

	/**
	 * 获取resCode对应的描述信息(结果描述)
	 */
	@Override
	public String getResCodeInfo() {
		String info = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(info)) {
			info = "未知结果";
		}
		return info;
	}

}
