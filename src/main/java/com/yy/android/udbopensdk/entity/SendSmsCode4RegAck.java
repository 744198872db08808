/*
 * Holds the reply to sending a registration SMS code. Each instance builds its own code-to-text
 * table in the constructor, and getResCodeInfo returns the mapped text or a fixed fallback.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册下发短信命令请求返回的结果
 */
public class SendSmsCode4RegAck implements IUdbResult {
	public static final int SUCCESS = 0;
	public static final int SMSCODE_FAIL = 7;
	public static final int RE_REGISTER = 14;

	/**
	 * 保存请求seq
	 */
	public String strSeq;

	/**
	 * 请求的错误码
	 */
	public int resCode;

	/**
	 * 错误的描述信息
	 */
	public String reason;

	/**
	 * 保存请求CallBack
	 */
	public String strCallBack;

	/**
	 * 结果的描述表
	 */
	private Map<Integer, String> resCodeInfos = new HashMap<Integer, String>();

	/**
	 * resCode starts at SUCCESS here, so an ack whose code is never set reports success; the
	 * string fields start as the text "null" rather than null.
	 */
	public SendSmsCode4RegAck() {
		resCodeInfos.put(SUCCESS, "成功");
		resCodeInfos.put(SMSCODE_FAIL, "下发短信验证码失败");
		resCodeInfos.put(RE_REGISTER, "账户已经被注册");
		this.strSeq = "null";
		this.reason = "null";
		this.resCode = SUCCESS;
		this.strCallBack = "null";
	}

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
