/*
 * Holds the reply to a request to send a login SMS code, with a result code and its texts.
 * getResCodeInfo maps resCode through a static table filled once at class load and returns a fixed
 * unknown-result text for codes missing from it.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * 下发短信返回结果
 */
public class SendSMS4LoginResAck implements IUdbResult {
	private static SparseArray<String> resCodeInfos = new SparseArray<String>();
	static {
		resCodeInfos.put(0, "成功");
		resCodeInfos.put(1000001, "参数错误");
		resCodeInfos.put(1009900, "客户端需重试，系统错误可以暂时不需要细分");
		resCodeInfos.put(1000008, "下发短信验证码失败");
		resCodeInfos.put(1000009, "下发短信验证码次数超出次数限制");
	}

	public static final int SUCCESS = 0;
	public static final int RETRY = 1009900;
	public static final int PARAM_ERR = 1000001;

	public static final int SENT_SMSCODE_FAIL = 1000008;
	public static final int SENT_SMSCODE_LIMIT = 1000009;

	/**
	 * Starts at RETRY, so an unfilled ack reads as needing a retry.
	 */
	public int resCode = RETRY;
	public String reason = "null";
	public String context = "null";
	public String description = "null";
	public String extension = "null";

	/**
	 * 获取resCode对应的描述信息(结果描述)
	 */
	@Override
	public String getResCodeInfo() {
		// Codes 1000010 to 1000013 are not in this table and return the fallback text here.
		String info = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(info)) {
			info = "未知结果";
		}
		return info;
	}
}
