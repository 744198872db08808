/*
 * Integer codes 1 to 6 naming the credential kind a login uses, from PASSWORD to OTPV4.
 */
package com.yy.android.udbopensdk.entity;

/**
 * UTT   登录类型
 *
 */
public class UTT {
	public static final int PASSWORD = 1;
	public static final int TICKET = 2;
	public static final int ACNTINFO = 3;
	public static final int OTPCODE = 4;
	public static final int ACCESSTOKEN = 5;
	public static final int OTPV4 = 6;
}
