/*
 * Holds one serializable login account record: credentials, the previous login, the login type,
 * and the ids and token assigned on success. String getters turn a null or empty field into "", so
 * callers never get null, while numeric getters return the raw field. Two checks judge the record:
 * isLoginDataOK needs only a positive yyUid, and isLoginDataOK2 needs a dynamic login with both
 * account name and password present.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import java.io.Serializable;

/*
 * 登录账号信息
 */
public class AccountData implements Serializable{

	/**
	 * Fixed version id; changing it makes instances serialized under the old id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**登录用户名**/
	public String accountName = "";
	/**登录密码**/
	public String pwd = "";
	/**上次登录时间**/
	public String last_loginTime = "";
	/**上次登录类型**/
	public int last_loginType = 0;
	/**登录日志**/
	public String logmsg = "";
	/**登录类型，取值见 LoginStyle
	 */
	public int loginType = 0;
	/**账号其他信息**/
	public String accountInfo = "";
	/**登录成功后分配的yyuid**/
	public long yyUid = 0;
	/**登录成功后分配的接口访问令牌access_token**/
	public String accessToken = "";
	/**绑定手机号码**/
	public String mobilePhone = "";
	/**yyid**/
	public long yyid = 0;
	/**udbuid**/
	public long udbUid=0;
	
	/**
	 * 登录信息有效（yyUid大于0），但不保证账号密码信息和返回的信息一致。
	 * @return
	 */
	public boolean isLoginDataOK(){
		// Zero, the default, or any negative id counts as not logged in.
		return yyUid > 0;
	}
	
	public String getAccount(){
		// TextUtils.isEmpty covers both null and "", so a null field reads back as "".
		return TextUtils.isEmpty(accountName) ? "" : accountName;
	}
	
	public String getPwd() {
		return TextUtils.isEmpty(pwd) ? "" : pwd;
	}

	public String getLastLoginTime() {
		return TextUtils.isEmpty(last_loginTime) ? "" : last_loginTime;
	}

	public int getLastLoginType() {
		return last_loginType;
	}

	public String getLogMsg() {
		return TextUtils.isEmpty(logmsg) ? "" : logmsg;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getAccountInfo() {
		return TextUtils.isEmpty(accountInfo) ? "" : accountInfo;
	}

	public long getYyUid() {
		return yyUid;
	}

	public long getYyId() {
		return yyid;
	}
	
	public long getUdbUid() {
		return udbUid;
	}
	
	public String getAccessToken() {
		return TextUtils.isEmpty(accessToken) ? "" : accessToken;
	}
	
	public String getMobilePhone() {
		return TextUtils.isEmpty(mobilePhone) ? "" : mobilePhone;
	}
	
	public boolean isStaticLogin(){
		// LoginStyle.staticLogin is 0, so a record whose loginType was never set counts as a
		// static login.
		return loginType == LoginStyle.staticLogin;
	}
	
	@Override
	public String toString() {
		// Only the password's length is printed, or "" when pwd is null; every other field appears
		// as stored.
		return String.format("accountName = %s, pwd_length = %s,last_loginTime = %s,last_loginType = %s,logmsg = %s,loginType = %s,"
				+ "accountInfo = %s,yyUid = %s,accessToken = %s,mobilePhone = %s, yyid = %s,udbUid = %s",
				accountName,pwd==null?"":pwd.length(),last_loginTime,last_loginType,logmsg,loginType,
				accountInfo,yyUid,accessToken,mobilePhone,yyid,udbUid
				);
	}
	/**
	 * 不保证账号是否有效
	 * @return
	 */
	public boolean isLoginDataOK2() {
		// All three conditions must hold; for example, loginType 1 with accountName "a" and pwd ""
		// gives false.
		return loginType == LoginStyle.dynamicLogin && !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(pwd);
	}
}
