/*
 * Values for AccountData.loginType; the default 0 means a static login.
 */
package com.yy.android.udbopensdk.entity;

public class LoginStyle {

	/**
	 * 静态登录
	 */
	public static final int staticLogin = 0;
	
	/**
	 * 下发验证码动态登录
	 */
	public static final int dynamicLogin = 1;
}
