/*
 * Maps the SDK's negative local error codes to text. describeError always returns "code##text". A
 * code missing from the table gets the table's own unknown-error text, so -106 gives "-106##"
 * followed by that text. The table is filled once in the static initializer and is only read
 * afterwards.
 */
package com.yy.android.errors;

import android.util.SparseArray;

/**
 * SDK 本地错误码的描述，格式为 "错误码##描述"（DataReport 按 ## 拆分）
 */
public class ErrorMessages {
	/**
	 * A SparseArray keyed by int, so lookups need no boxed keys.
	 */
	private static final SparseArray<String> MESSAGES = new SparseArray<String>();
	static {
		MESSAGES.put(-101, "用户名不能为空");
		MESSAGES.put(-102, "密码不能为空");
		MESSAGES.put(-103, "短信验证码不能为空");
		MESSAGES.put(-104, "手机号不能为空");
		MESSAGES.put(-105, "没有登录账号");
		MESSAGES.put(-107, "动态令牌不能为空");
		MESSAGES.put(-108, "动态令牌类型错误");
		MESSAGES.put(-110, "账号不存在或未登录");
		MESSAGES.put(-111, "生成跳转票据失败");
		MESSAGES.put(-112, "没有访问令牌");
		MESSAGES.put(-113, "短信验证码发送过于频繁，请一分钟后再试");
		MESSAGES.put(-120, "重复请求，请稍后再试");
		MESSAGES.put(-122, "连接服务器超时");
		MESSAGES.put(-123, "解析回包失败");
		MESSAGES.put(-124, "解析回包数据失败");
		MESSAGES.put(-125, "转换回包数据失败");
		MESSAGES.put(-126, "服务器无响应");
		MESSAGES.put(-127, "网络读写超时");
		MESSAGES.put(-128, "网络读写错误");
		MESSAGES.put(-129, "未知错误");
		MESSAGES.put(-130, "网络不可用");
		MESSAGES.put(-132, "请求参数错误");
		MESSAGES.put(-133, "服务器处理超时");
		MESSAGES.put(-134, "服务器系统错误");
		MESSAGES.put(-135, "连接服务器失败");
	}

	public static String describeError(int code) {
		String message = MESSAGES.get(code);
		return code + "##" + (message == null ? "未知错误" : message);
	}
}
