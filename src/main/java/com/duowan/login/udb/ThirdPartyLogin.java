/*
 * Turns a third-party OAuth result into a UDB login. An init method registers the app with
 * ShareHelper, stores the application context used by the default callback's toasts, and starts
 * that provider's login screen; the caller then passes the returned code or token to loginWeChat,
 * loginWeibo or loginQqWeibo. WeChat first trades its code for access_token and openid on a
 * background AsyncTask. All three then reach loginWithThirdParty, which queries TOKEN_URL and,
 * when rcode is 1, hands username and accountinfo to UdbLogin.loginWithText. Failures reach the
 * listener as status 1 from onPostExecute, on the main thread.
 */
package com.duowan.login.udb;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.duowan.login.udb.UdbLogin.LoginListener;

import duowan.com.sharesdk.ShareConfig;
import duowan.com.sharesdk.ShareHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录。微信、微博、QQ
 */
public class ThirdPartyLogin {

	/**
	 * Read once when the class loads, so the system property udb.token.url must be set before
	 * first use to replace the built-in default.
	 */
	private static String TOKEN_URL = System.getProperty("udb.token.url", "http://203.0.113.10:8082/open/xtokenlogin.do");
	/**
	 * The three %s slots are filled in order with the app id, the app secret and the authorization
	 * code.
	 */
	private static String WECHAT_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token"
			+ "?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	
	/**
	 * Application context stored by every init method; ThirdPartyLoginCallback shows its toasts
	 * with it, so it stays null until one init method has run.
	 */
	private static Context context;

	/**
	 * 微信登录
	 */
	public static void loginWeChat(final String code, final LoginListener listener) {
		// The code passed to execute arrives as params[0]; the request runs in doInBackground, off
		// the main thread, and the listener is called only from onPostExecute.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// 获取微信 Token
				String weChatToken = null;
				String tokenUrl = String.format(WECHAT_TOKEN_URL, ShareConfig.wechatAppId, ShareConfig.wechatAppSecret, params[0]);
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = openConnection(new URL(tokenUrl), "GET");
					// Any exception here, from a malformed URL or failed I/O, leaves weChatToken
					// null, which onPostExecute reports as "登录失败".
					weChatToken = readResponse(urlConnection);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				return weChatToken;
			}

			@Override
			protected void onPostExecute(String weChatToken) {
				super.onPostExecute(weChatToken);
				
				if (!TextUtils.isEmpty(weChatToken)) {
					try {
						JSONObject jsonObject = new JSONObject(weChatToken);
						// Both fields are needed for the next step; a JSON response lacking either
						// one is reported as "授权失败" rather than "登录失败".
						if (jsonObject.has("access_token") && jsonObject.has("openid")) {
							loginWithThirdParty(jsonObject.getString("access_token"),
									jsonObject.getString("openid"), ShareConfig.wechatAppId, "qq", "wechatU", listener);
						} else {
							listener.onLoginStatus(1, "授权失败", null, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onLoginStatus(1, "登录失败", null, null);
					}
				} else {
					listener.onLoginStatus(1, "登录失败", null, null);
				}
			}
		}.execute(code);
	}

	/**
	 * 微博登录
	 */
	public static void loginWeibo(String accessToken, LoginListener listener) {
		// A null or empty token returns at once and the listener is never called.
		if (!TextUtils.isEmpty(accessToken))
			loginWithThirdParty(accessToken, null, ShareConfig.weiboAppKey, "sina", "weibo", listener);
	}

	/**
	 * QQ Weibo 登录
     */
	public static void loginQqWeibo(String accessToken, LoginListener listener) {
		// Same as loginWeibo: an empty token does nothing and the listener hears nothing.
		if (!TextUtils.isEmpty(accessToken))
			loginWithThirdParty(accessToken, null, ShareConfig.qqAppId, "newqq", "weibo", listener);
	}

	/**
	 * 第三方登录
	 */
	private static void loginWithThirdParty(final String tokenId, final String openId, final String appKey,
											final String source, final String subSys, final LoginListener listener) {
		// Same shape as the WeChat task: HTTP work in doInBackground, JSON parsing and listener
		// calls in onPostExecute on the main thread.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				Uri.Builder builder = Uri.parse(TOKEN_URL).buildUpon()
						.appendQueryParameter("source", source)
						.appendQueryParameter("third_sub_sys", subSys)
						.appendQueryParameter("udb_appid", "YOUR_UDB_APP_ID")
						.appendQueryParameter("ticket_flag", "0")
						.appendQueryParameter("tokenid", tokenId)
						.appendQueryParameter("third_appkey", appKey)
						.appendQueryParameter("oauth_type", "1");

				// Only the WeChat path supplies an openId; the Weibo and QQ Weibo paths pass null,
				// so partner_uid is left out of their requests.
				if (!TextUtils.isEmpty(openId))
					builder.appendQueryParameter("partner_uid", openId);

				String url = builder.build().toString();
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = openConnection(new URL(url), "GET");
					result = readResponse(urlConnection);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);

				if (!TextUtils.isEmpty(s)) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						// getInt throws JSONException when rcode is missing, which the catch below
						// reports as failure. On success, accountinfo serves as the password for
						// loginWithText, which reports to the same listener.
						if (jsonObject.getInt("rcode") == 1) {
							String password = jsonObject.getString("accountinfo");
							String username = jsonObject.getString("username");
							String name = jsonObject.getString("partner_nickname");
							UdbLogin.loginWithText(username, password, listener);

						} else
							listener.onLoginStatus(1, "登录失败", null, null);
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onLoginStatus(1, "登录失败", null, null);
					}
				} else
					listener.onLoginStatus(1, "登录失败", null, null);
			}
		}.execute();
	}

	/**
	 * Throws when no response code can be read. For error statuses getInputStream throws, so the
	 * error stream is read and its body returned just like a success body. Lines are joined with
	 * no separator: a body of "{" and "}" on two lines becomes "{}".
	 */
	private static String readResponse(HttpURLConnection connection) throws IOException {
		int responseCode = connection.getResponseCode();
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}

		// wrapper stream
		BufferedInputStream pageInput;
		try {
			pageInput = new BufferedInputStream(connection.getInputStream());
		} catch (IOException ex) {
			pageInput = new BufferedInputStream(connection.getErrorStream());
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(pageInput, "UTF-8"));
		String line = in.readLine();

		StringBuffer response = new StringBuffer();
		while (line != null) {
			response.append(line);
			line = in.readLine();
		}

		String resultString = response.toString();

		System.out.println(connection.getURL().getHost() + "   responseCode:" + responseCode);

		in.close();
		pageInput.close();

		return resultString;
	}

	/**
	 * Connect and read timeouts are both 15000 ms. Nothing is sent here; the request goes out when
	 * readResponse asks for the response code.
	 */
	private static HttpURLConnection openConnection(URL url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000); // 15秒
		conn.setReadTimeout(15000);
		conn.setDoInput(true);
		conn.setRequestMethod(method);

		return conn;
	}

	/**
	 * 初始化并注册微信。
	 */
	public static void initWeChat(Activity activityContext, ThirdPartyLoginCallback callback) {
		// The application context is stored, not the activity, because it outlives the activity in
		// this static field.
		context = activityContext.getApplicationContext();
		// 注册微信
		boolean registered = ShareHelper.registerWeChat(activityContext, ShareConfig.wechatAppId);
		// If registration fails, the callback is not installed and no login screen is started, so
		// the caller gets no further signal.
		if (registered) {
			ShareHelper.setLoginCallback(callback);
			ShareHelper.requestWeChatLogin();
		}
	}

	/**
	 * 初始化并注册微博。
	 *
	 * @param activityContext Activity Context
	 * @param callback        回调函数对象。
	 */
	public static void initWeibo(Activity activityContext, ThirdPartyLoginCallback callback) {
		context = activityContext.getApplicationContext();
		// 注册Weibo
		boolean registered = ShareHelper.registerWeibo(activityContext, ShareConfig.weiboAppKey);
		if (registered) {
			ShareHelper.setLoginCallback(callback);
			ShareHelper.loginWeibo(ShareConfig.weiboAppKey, ShareConfig.weiboRedirectUrl, ShareConfig.weiboAppSecret);
		}
	}

	/**
	 * 初始化并注册 QQ。
	 */
	public static void initQq(Activity activityContext, ThirdPartyLoginCallback callback) {
		context = activityContext.getApplicationContext();
		// 注册QQ
		boolean registerQQ = ShareHelper.registerQQ(activityContext, ShareConfig.qqAppId);
		if (registerQQ) {
			ShareHelper.setLoginCallback(callback);
			ShareHelper.loginQq();
		}
	}

	/**
	 * 默认的登录回调
	 */
	public static class ThirdPartyLoginCallback implements ShareHelper.LoginCallback {

		/**
		 * Does nothing, so with this default callback a successful provider login goes no further.
		 */
		@Override
		public void onLoginSucceeded(String accessToken) {
		}

		@Override
		public void onLoginFailed(String error) {
			Toast.makeText(context, "登录失败：" + error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoginCancelled() {
			Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
		}
	}

}
