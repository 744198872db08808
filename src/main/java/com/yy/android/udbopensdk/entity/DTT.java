/*
 * Dynamic verification types as distinct single-bit flags (2, 4, 8, 16), so several can be OR-ed
 * into one int; NONE is 0.
 */
package com.yy.android.udbopensdk.entity;

/**
 * 动态验证类型
 *
 */
public class DTT {
	public static final int NONE = 0; // 空类型

	public static final int MOBTOKEN = 1 << 1; // 手机令牌

	public static final int HWTOKEN = 1 << 2; // 硬件令牌
	
	public static final int SMSCODE = 1 << 3; // 短信验证码
	
	public static final int SEC_QESTION = 1 << 4; // 密保问题

}
