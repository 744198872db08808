/*
 * Serializable record of one stored account: name, password, login history and result, tokens,
 * phone and ids, all held as strings. Each getter turns a null or empty field into "", so callers
 * never receive null from a getter. toString prints most fields but masks the password and access
 * token with "***".
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class TransferAccount implements Serializable {

	/**
	 * Serialization checks this fixed id, so changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 123L;
	/**
	 * 帐号
	 */
	public String name;
	/**
	 * 密码
	 */
	public String pwd;
	/**
	 * 上次登录时间
	 */
	public String lastLoginTime;
	/**
	 * 上次登录类型
	 */
	public String lastLoginType;
	/**
	 * 登录结果
	 */
	public String logMsg;
	/**
	 * 登录方式
	 */
	public String loginType;
	/**
	 * 帐号accountInfo
	 */
	public String accountInfo;
	/**
	 * yy号
	 */
	public String yyUid;
	/**
	 * token信息
	 */
	public String accessToken;
	/**
	 * 手机号码
	 */
	public String mobilePhone;
	/**
	 * yyid
	 */
	public String yyId;
	/**
	 * udbuid
	 */
	public String udbUid;
	
	/**
	 * For example, with name null or "" this returns "", and with name "abc" it returns "abc".
	 */
	public String getName() {
		return TextUtils.isEmpty(name) ? "" : name;
	}
	public String getAccessToken() {
		return TextUtils.isEmpty(accessToken) ? "" : accessToken;
	}
	public String getAccountInfo() {
		return TextUtils.isEmpty(accountInfo) ? "" : accountInfo;
	}
	public String getLastLoginTime() {
		return TextUtils.isEmpty(lastLoginTime) ? "" : lastLoginTime;
	}
	public String getLastLoginType() {
		return TextUtils.isEmpty(lastLoginType) ? "" : lastLoginType;
	}
	public String getLoginType() {
		return TextUtils.isEmpty(loginType) ? "" : loginType;
	}
	public String getLogMsg() {
		return TextUtils.isEmpty(logMsg) ? "" : logMsg;
	}
	public String getMobilePhone() {
		return TextUtils.isEmpty(mobilePhone) ? "" : mobilePhone;
	}
	public String getPwd() {
		return TextUtils.isEmpty(pwd) ? "" : pwd;
	}
	public String getUdbUid() {
		return TextUtils.isEmpty(udbUid) ? "" : udbUid;
	}
	public String getYyId() {
		return TextUtils.isEmpty(yyId) ? "" : yyId;
	}
	public String getYyUid() {
		return TextUtils.isEmpty(yyUid) ? "" : yyUid;
	}
	@Override
	public String toString() {
		// Reads the fields directly rather than through the getters, so null fields print as
		// "null"; pwd and accessToken are never printed.
		return String
				.format("accountName = %s, pwd = %s,last_loginTime = %s,last_loginType = %s,logmsg = %s,loginType = %s,accountInfo = %s,yyUid = %s,accessToken = %s,mobilePhone = %s, yyid = %s,udbUid = %s",
						name, "***", lastLoginTime, lastLoginType, logMsg, loginType, accountInfo, yyUid, "***", mobilePhone, yyId, udbUid);
	}
}
