package com.duowan.login.udb;

import android.content.Intent;
import android.text.TextUtils;

import com.duowan.login.Account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel can help you pass data over UIs by Intent.
 */
public class LoginIntents {

	/**
	 * Create the Intent with the message.
	 * 
	 * @param account
	 *            The message you want to pass.
	 * @return the result Intent.
	 */
	public static Intent toIntent(Account account) {
		Intent intent = new Intent();
		intent.putExtra("com.duowan.bbs.login.USER_ID", account.getUserId());
		intent.putExtra("com.duowan.bbs.login.USER_NAME", account.getUserName());
		intent.putExtra("com.duowan.bbs.login.USER_COOKIE", account.getUserCookie());
		intent.putExtra("com.duowan.bbs.login.YY_UID", account.getYyuid());
		intent.putExtra("com.duowan.bbs.login.UDB_COOKIE", account.getUdbCookie());
		return intent;
	}

	/**
	 * Extract the message from the intent.
	 * 
	 * @param intent
	 *            The Intent you want to extract data.
	 * @return the extracted channel object. null if the input intent is null or
	 *         with not enough extra.
	 */
	public static Account fromIntent(Intent intent) {
		Account account;
		if (intent == null 
				|| !intent.hasExtra("com.duowan.bbs.login.USER_ID")
				|| !intent.hasExtra("com.duowan.bbs.login.USER_NAME")
				|| !intent.hasExtra("com.duowan.bbs.login.USER_COOKIE")) {
			account = null;
		} else {
			account = new Account(intent.getIntExtra("com.duowan.bbs.login.USER_ID", 0), 
					intent.getStringExtra("com.duowan.bbs.login.USER_NAME"),
					intent.getStringExtra("com.duowan.bbs.login.USER_COOKIE"),
					intent.getLongExtra("com.duowan.bbs.login.YY_UID", 0),
					intent.getStringExtra("com.duowan.bbs.login.UDB_COOKIE"));
		}
		return account;
	}

	public static String extractCookie(String json) {
		String cookies = "";
		try {
			// JSON 数据解析
			JSONObject jsonObject = new JSONObject(json);
			JSONObject cookie = jsonObject.getJSONObject("cookie");

			Iterator<String> keys = cookie.keys();

			StringBuilder builder = new StringBuilder();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = cookie.getString(key);
				builder.append(key).append("=").append(value).append(";");
			}
			cookies = builder.toString();

		} catch (JSONException e) {
			// 解析失败时返回空串
		}

		return cookies;
	}

	public static List<String> buildCookieStrings(String rawCookie, List<String> domains) {
		String[] cookies = rawCookie.split(";");
		List<String> cookieStrings = new ArrayList<String>();
		for (String cookie : cookies) {
			if (!TextUtils.isEmpty(cookie)) {
				for (String domain : domains) {
					cookieStrings.add(cookie + "; path=/; domain=" + domain); // 添加Cookie标识
				}
			}
		}

		return cookieStrings;
	}
}
