/*
 * Collects the extra answers a login may need: a picture captcha id and code, a security question
 * and answer, and a token context string. Each setter builds a new nested object, so a second call
 * replaces the first pair. Getters return "" when the nested object is absent. The
 * security-question getters also map an empty value to "", while the picture getters return picId
 * or valiCode as stored, which can be null.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

/**
 *  动态令牌
 */
public class DynamicToken {
	
	
	/**
	 * 回传的图片验证码
	 */
	public LoginPicCode loginPicCode;
	/**
	 * 回传的密保问题验证
	 */
	public LoginSecq loginSecq;

	/**
	 * 密保问题的问题和答案
	 *
	 * @param question
	 * @param answer
	 */
	public void setLoginSecq(String question, String answer) {
		// A fresh holder is built on every call rather than updating an existing one.
		loginSecq = new LoginSecq();
		loginSecq.question = question;
		loginSecq.answer = answer;
	}

	/**
	 * 图片验证码的图片Id和校验码
	 *
	 * @param picId
	 * @param valiCode
	 */
	public void setLoginPicCode(String picId, String valiCode) {
		loginPicCode = new LoginPicCode();
		loginPicCode.picId = picId;
		loginPicCode.valiCode = valiCode;
	}
	
	public String getPicCodeId(){
		
		// Only the holder is null-checked, so a holder created with a null picId returns null
		// here.
		return null != loginPicCode ? loginPicCode.picId : "";
	}
	
	public String getPicValiCode(){
		
		return null != loginPicCode ? loginPicCode.valiCode : "";
	}
	
	public String getSecqQue(){
		
		// Returns "" both when no question was set and when the stored question is null or empty.
		return null != loginSecq && !TextUtils.isEmpty(loginSecq.question) ? loginSecq.question : "" ;
	}
	public String getSecqAns(){
		
		return null != loginSecq && !TextUtils.isEmpty(loginSecq.answer) ? loginSecq.answer : "" ;
	}
	
	/**
	 * 登录图片验证码信息
	 *
	 */
	public static class LoginPicCode {
		/**
		 * 图片Id
		 */
		public String picId;
		
		/**
		 * 验证码
		 */
		public String valiCode;
	}
	
	/**
	 * 登录密保问题验证用的对象
	 *
	 */
	public static class LoginSecq {
		/**
		 * 密保问题
		 */
		public String question;
		
		/**
		 * 密保答案
		 */
		public String answer;
	}


	
	public String tokenContext;
	
	public void setTokenContext(String tokenContext){
		this.tokenContext = tokenContext;
	}
	
	public String getTokenContext(){
		return tokenContext;
	}
	
	@Override
	public String toString() {
		// Goes through the getters so an unset captcha or question prints as "" instead of
		// throwing.
		return String.format("tokenContext = %s ,loginPicCode.picId = %s,loginPicCode.valiCode = %s,loginSecq.question = %s , loginSecq.question = %s",
				tokenContext,getPicCodeId(),getPicValiCode(),getSecqQue(),getSecqAns());
	}
}
