/*
 * Pairs a session id with a one-time password; both are set only by the constructor and only read
 * afterwards.
 */
package com.yy.android.udbopensdk.entity;

/**
 * 一次性口令（OTP）：会话 id 与口令
 */
public class OtpCode {
	private String sessionId;
	private String otp;

	public OtpCode(String sessionId, String otp) {
		this.sessionId = sessionId;
		this.otp = otp;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getOtp() {
		return otp;
	}
}
