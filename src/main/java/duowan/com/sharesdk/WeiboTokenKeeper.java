/*
 * Stores a Weibo access token and its expiry time in a private preferences file, and rebuilds a
 * token object from them.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权 Token 的本地保存
 */
public class WeiboTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Activity activity, Oauth2AccessToken token) {

		// apply writes to disk in the background, but a read made right after still sees the new
		// values in memory.
		getPreferences(activity).edit().putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).apply();
	}

	public static Oauth2AccessToken readAccessToken(Activity activity) {

		SharedPreferences preferences = getPreferences(activity);
		// With nothing saved, the result is a token with an empty string and expiry 0, not null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	private static SharedPreferences getPreferences(Activity activity) {

		return activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
