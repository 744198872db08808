/*
 * Result for a jump code: a target app id, a message and OTP bytes. The plain accessors store and
 * return the same array reference they are given.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * 跳转code结果
 */
public class JumpCode implements IUdbResult {
	private String tagappid;
	private String msg;
	private byte[] otps;
	
	public String getTagappid() {
		return tagappid;
	}
	public void setTagappid(String tagappid) {
		this.tagappid = tagappid;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public byte[] getOtps() {
		return otps;
	}
	public void setOtps(byte[] otps) {
		this.otps = otps;
	}

}
