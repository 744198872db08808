/*
 * Wraps the UDB SDK's login calls. init must run first: it initializes the SDK once, sets the app
 * id and a 15000 ms receive timeout, and keeps an optional LoginRequester. Every login variant
 * sends the SDK's answer through dispatchLoginAck, which maps error codes to listener statuses; on
 * success loginWithUid either builds an Account straight from the cookie JSON or hands the yyuid,
 * an OTP and the cookie to the requester. SDK failures are posted to the main thread through
 * mainHandler. Listener statuses used here: 1 for failure or a plain message, 2 for a picture
 * code, and 3 to 5 for dynamic-token challenges.
 */
package com.duowan.login.udb;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.duowan.login.Account;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;

/**
 * 统一登录。YYUid 登录
 */
public class UdbLogin {
	/**
	 * Makes init run its body only once, so later calls cannot swap in a different requester.
	 */
	private static boolean initialed;
	/**
	 * When null, loginWithUid builds the Account locally and loginWithTicket does nothing.
	 */
	private static LoginRequester requester;
	/**
	 * Built when the class loads, so it posts to the looper of that thread; the class must first
	 * be touched on a thread with a Looper, normally the main thread.
	 */
	private static Handler mainHandler = new Handler();

	public static synchronized void init(Context ctx, LoginRequester loginRequester) {
		if (!initialed) {
			// A null requester leaves the field as it was, which is null on the first call.
			if (loginRequester != null) 
				requester = loginRequester;
			
			// init
			OpenUdbSdk.INSTANCE.init(ctx.getApplicationContext());
			UdbConfig.INSTANCE.setAppId("YOUR_UDB_APP_ID");
			UdbConfig.INSTANCE.setRcvTimeOut(15000);
			
			initialed = true;
		}
	}

	// 处理登录返回结果，出错时回调 listener 并返回 true
	private static boolean dispatchLoginAck(LoginAck2 ack, final LoginListener listener) {
		boolean dispatched = false;

		// resCode 0 means success: nothing is reported and false tells the caller to go on to
		// loginWithUid.
		if (ack.resCode != 0) {
			dispatched = true;

			switch (ack.resCode) {
			case 2:
				// Only the first dynamic token request is read. Type 2 maps to status 3, type 4 to
				// status 4, type 8 to status 5, and any other type or an empty list to status 1.
				if (ack.dynamicTokenReqs.size() > 0) {
					if (ack.dynamicTokenReqs.get(0).tokenType == 2) {
						listener.onLoginStatus(3, ack.getResCodeInfo(), null, null);
					} else if (ack.dynamicTokenReqs.get(0).tokenType == 4) {
						listener.onLoginStatus(4, ack.getResCodeInfo(), null, null);
					} else if (ack.dynamicTokenReqs.get(0).tokenType == 8) {
						listener.onLoginStatus(5, ack.getResCodeInfo(), null, null);
					} else {
						listener.onLoginStatus(1, ack.getResCodeInfo(), null, null);
					}
				} else {
					listener.onLoginStatus(1, ack.getResCodeInfo(), null, null);
				}
				break;
			// Both codes report status 2 with the picture id and image, so the UI can show the
			// challenge and retry with the five-argument loginWithPassword.
			case 10:
			case 1:
				listener.onLoginStatus(2, ack.getResCodeInfo(), ack.picId, ack.picData);
				break;
			default: // 啥都不是
				listener.onLoginStatus(1, ack.getResCodeInfo(), null, null);
			}
		}

		return dispatched;
	}
	
	// 使用账号密码登录
	public static void loginWithPassword(final String account, final String password, final LoginListener listener) {
		// The app id and a current-millisecond timestamp go in as one-element arrays. onResult
		// calls the listener without going through mainHandler, while onFail always posts to it.
		OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							// The SDK's raw cookie string goes on to loginWithUid, which either
							// parses it or forwards it to the requester.
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	// 使用账号密码和图形验证码登录
	public static void loginWithPassword(final String account, final String password, final String picCodeId,
			final String picCode, final LoginListener listener) {
		// Retry after status 2: picCodeId and picCode answer the picture challenge from
		// dispatchLoginAck or refreshPicCode; results are handled as in the two-argument form.
		OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, picCodeId, picCode, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	// 使用账号信息登录
	public static void loginWithText(final String text, final String password, final LoginListener listener) {
		// Also the final step of ThirdPartyLogin, which passes the server's username and
		// accountinfo here.
		OpenUdbSdk.INSTANCE.LoginWithAccountInfo(text, password, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	// 使用手机短信验证登录
	public static void loginWithSmsCode(String smsCode, final LoginListener listener) {
		// Results go through the same dispatchLoginAck and loginWithUid path as password login.
		OpenUdbSdk.INSTANCE.LoginWithSMSCode(smsCode, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	// 使用手机令牌登录
	public static void loginWithMobileToken(String loginString, final LoginListener listener) {
		// Same result handling as the other login variants, with the token string as the
		// credential.
		OpenUdbSdk.INSTANCE.LoginWithMobileToken(loginString, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	/**
	 * 使用 HW token 登录
     */
	public static void loginWithHwToken(String loginString, final LoginListener listener) {
		// Same result handling as the other login variants.
		OpenUdbSdk.INSTANCE.LoginWithHWToken(loginString, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;
						if (!dispatchLoginAck(ack, listener)) {
							loginWithUid(ack.yyuid, ack.loginData.cookie, listener);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "登录失败", null, null);
							}
						});
					}
				});
	}

	/**
	 * 换取 ticket，然后交由 requester 登录
	 */
	public static void loginWithTicket(final String account, final int oType, final long yyUid, String loginString,
			final LoginListener listener) {
		// Without a requester this returns and the listener is never called.
		if (requester != null) {
			// The OTP bytes from ExchangeTicketByte for this yyuid are Base64-encoded before the
			// requester gets them.
			String encodeOtps = Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyUid, "YOUR_UDB_APP_ID").getOtps());
			requester.requestLoginTicket("YOUR_UDB_APP_ID", account, oType, yyUid, encodeOtps, loginString,
					CommonUtils.getImei(), listener);
		}
	}

	/**
	 * UDB 快速登录（用UID登录）
	 */
	private static void loginWithUid(long yyuid, String cookie, final LoginListener listener) {
		// Without a requester, extractCookie flattens the JSON's "cookie" object into "key=value;"
		// pairs: {"cookie":{"a":"1"}} becomes "a=1;", and unparseable input becomes "". The
		// Account gets user id 0 and null name and user cookie.
		if (requester == null) {
			String extracedCookie = LoginIntents.extractCookie(cookie);
			listener.onLoginSuccess(new Account(0, null, null, yyuid, extracedCookie));
		} else {
			String otp = Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyuid, "YOUR_UDB_APP_ID").getOtps());
			requester.requestTicket("YOUR_UDB_APP_ID", yyuid, otp, cookie, CommonUtils.getImei(), listener);
		}
	}

	/**
	 * 更新图形验证码
	 */
	public static void refreshPicCode(final LoginListener listener) {
		// The SDK call starts on a new thread; only the listener calls are moved back to the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						final GetPicCodeAck ack = (GetPicCodeAck) result;
						// A missing id or empty image reports nothing at all, so the listener can
						// wait forever.
						if (!TextUtils.isEmpty(ack.strInternalId) && ack.imgByte != null && ack.imgByte.length > 0) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onLoginStatus(2, null, ack.strInternalId,
											ack.imgByte);
								}
							});
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "获取图形验证码失败", null, null);
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * 请求短信验证码
	 */
	public static void requestSmsCode(final String account, final String pwd, final LoginListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OpenUdbSdk.INSTANCE.GetSMSCodeByPwd(account, pwd, null, new OnResultListener() {
					@Override
					public void onResult(IUdbResult result) {
						SendSmsCodeAck2 ack = (SendSmsCodeAck2) result;
						// Both branches use status 1, told apart only by the message: the SDK's
						// code text on error, "成功" on success. These calls are not posted to the
						// main thread.
						if (ack.resCode != 0) {
							listener.onLoginStatus(1, ack.getResCodeInfo(), null, null);
						} else {
							listener.onLoginStatus(1, "成功", null, null);
						}
					}

					@Override
					public void onFail(String message) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoginStatus(1, "获取短信验证码失败", null, null);
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * 快速登录
	 */
	public static void shortcutLogin(long yyUid, final ShortcutLoginCallback callback) {
		// The callback gets the flattened "key=value;" cookie on success, or the SDK's message on
		// error; neither call goes through mainHandler.
		OpenUdbSdk.INSTANCE.ShortcutLogin(yyUid, new String[] { "YOUR_UDB_APP_ID" },
				new String[] { String.valueOf(System.currentTimeMillis()) }, new OnResultListener() {

					@Override
					public void onResult(IUdbResult result) {
						LoginAck2 ack = (LoginAck2) result;

						if (ack.resCode == 0)
							callback.onToken(LoginIntents.extractCookie(ack.loginData.cookie));
						else
							callback.onTokenError(ack.getResCodeInfo());
					}

					@Override
					public void onFail(String error) {
						callback.onTokenError(error);
					}
				});
	}

	/**
	 * 登录回调监听器
	 */
	public static interface LoginListener {
		/**
		 * 登录返回结果
		 *
		 * @param status 登录状态
		 * @param message 提示消息
         * @param picCodeId 图形验证码ID
         * @param picCode 图形验证码data
         */
		void onLoginStatus(int status, String message, String picCodeId, byte[] picCode);

		/**
		 * 登录成功，返回 yyuid 和 cookie
		 */
		void onCookieReady(long yyuid, String cookie);

		/**
		 * 登录成功
		 * 
		 * @param account
		 *            account
		 */
		void onLoginSuccess(Account account);
	}

	/**
	 * 从服务端请求应用独立的登录 token
	 * 
	 * 该接口的实现由应用提供
	 */
	public static interface LoginRequester {

		/**
		 * 实现方法需要进行服务器端登录
		 * 
		 * @param oType
		 *            登录类型
		 * @param account
		 *            登录账号
		 */
		void requestLoginTicket(String appId, String account, int oType, long yyuid, String token, String cookie,
				String imei, LoginListener listener);

		/**
		 * 实现方法需要进行服务器端登录
		 */
		void requestTicket(String appId, long yyuid, String token, String cookie, String imei,
				LoginListener listener);
	}

	/**
	 * 快速登录回调
	 */
	public static interface ShortcutLoginCallback {
		/**
		 * Receives the cookie string built by LoginIntents.extractCookie, which is empty if the
		 * SDK cookie could not be parsed.
		 */
		void onToken(String token);

		void onTokenError(String error);
	}
}
