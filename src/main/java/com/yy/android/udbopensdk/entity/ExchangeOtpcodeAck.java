/*
 * Result of exchanging an OTP code: an access token, a context, a nullable Integer result, and
 * per-app jump tokens that reuse LoginAck.JumpTokenAck.
 */
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.List;

public class ExchangeOtpcodeAck implements IUdbResult {
	public String accessToken;
	public String context;
	public Integer result;
	public List<LoginAck.JumpTokenAck> jump_tokens;
	
	@Override
	public String toString() {
		// Prints only the number of jump tokens, or "" when the list is null.
		return String.format("context = %s , accessToken = %s , jump_tokens = %s, result = %s",
				context,accessToken,jump_tokens==null?"":jump_tokens.size(),result
				);
	}
}
