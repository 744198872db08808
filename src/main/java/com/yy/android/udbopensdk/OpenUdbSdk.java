/*
 * Singleton front end for a YY UDB login SDK: it registers phones, sends SMS codes, refreshes
 * picture codes and logs users in by password, ticket, dynamic token, account info, OTP, access
 * token or SMS. init(Context) must run first, because accountData, context and clientCenter stay
 * null until it does. Nearly every entry point checks the network and its inputs, builds a request
 * object and starts a new thread whose ConnectRunnable calls SocketConnect.connect with a callback
 * object. Callbacks report timing through DataReport, copy server-returned callback data into the
 * shared callbackData and curryyuid fields, and on success store the account in accountData and
 * the local database. Shared state on the singleton includes accountData, callbackData, curryyuid,
 * curruser, preSendSmsMills, uidMap and otherAppAccountList; the callbacks read and write it from
 * worker threads.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.store.CurrentIpStore;
import com.yy.android.errors.ErrorMessages;
import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.connect.BadIPManager;
import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.UpdateIPListRunnable;
import com.yy.android.udbopensdk.connect.request.SMS2LoginReq;
import com.yy.android.udbopensdk.connect.request.UdbGetPicReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq2;
import com.yy.android.udbopensdk.connect.request.UdbRegister4PhoneReq;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq2;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq4Reg;
import com.yy.android.udbopensdk.connect.request.sendSMS4LoginReq;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DTT;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.Register4PhoneAck;
import com.yy.android.udbopensdk.entity.SMS2LoginResAck;
import com.yy.android.udbopensdk.entity.SendSMS4LoginResAck;
import com.yy.android.udbopensdk.entity.SendSmsCode4RegAck;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.entity.UTT;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.LoginHelper;
import com.yy.android.udbopensdk.utils.StringsUtils;
import com.yy.android.udbopensdk.utils.UdbException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum OpenUdbSdk {
	/**
	 * The single enum constant is the process-wide instance that every caller uses.
	 */
	INSTANCE;
	private static final String TAG = "OpenUdbSdk";
	/**
	 * Current account. Login and registration callbacks replace it with the AccountData they
	 * receive, and later calls reuse its name, password, uid and token.
	 */
	private AccountData accountData;
	private Context context;
	/**
	 * Sent as the last argument of each DataReport.Report_new call in this file.
	 */
	public String currip;
	/**
	 * Starts empty and is replaced by getOtherLoginList. LoginWithPassword and GetSMSCodeByPwd
	 * search it first for a saved password, before the local database.
	 */
	private List<AccountData> otherAppAccountList = new ArrayList<AccountData>();
	private ClientCenter clientCenter;
	/**
	 * Order matters: DbUtils must be ready before anything reads accounts, and accountData is
	 * reset to an empty AccountData, so no account counts as logged in until a login or
	 * registration callback runs.
	 */
	public void init(Context context) {
		this.context = context;
		DbUtils.init(context);
		this.accountData = new AccountData();
		init();
		HiidoHelper.INSTANCE.init(context);
	}

	/**
	 * Builds the ClientCenter used by getOtherLoginList, restores the last saved best IP/port into
	 * SocketConnect, and starts a background refresh of the IP list without waiting for it.
	 */
	private void init() {
		clientCenter = new ClientCenter(context);
		BadIPManager.init();
		// 获取之前保存的ip
		String bestip = CurrentIpStore.get();
		// A null or empty stored value leaves SocketConnect's own address choice unchanged.
		if (bestip != null && bestip.length() > 0) {
			SocketConnect.INSTANCE.setBestIpPort(bestip);
		}
		// 更新ip列表
		new Thread(new UpdateIPListRunnable()).start();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 刷新验证码。（若图片内容不能被识别---刷新）
	 * @param listener 回调
	 */
	public void refreshIdentifyCode(final OnResultListener listener) {
		// Unlike the login methods, this one calls SocketConnect.connect on the caller's thread
		// rather than through ConnectRunnable.
		if (checkNetWorkFail(listener)) {
			return;
		}
		final UdbGetPicReq req = new UdbGetPicReq();

		// The timestamp suffix makes the sequence differ per call, for example "test_udb12345" at
		// 12345 ms, and the same value must come back in the ack, as checked below.
		req.strSeq = "test_udb" + System.currentTimeMillis();

		req.uPicCodeType = 1;//图片验证码为1
		req.uYyuid = accountData.getYyUid();

		req.strExtraData = "用户自定义数据，可以不填";
		final long startTime = System.currentTimeMillis();
		SocketConnect.INSTANCE.connect(req, new ISocketCallBack() {
			@Override
			public void onResult(IUdbResult res, Object obj) {

				long endTime = System.currentTimeMillis();
				long consume = endTime - startTime;
				HiidoHelper.INSTANCE.refreshIdentifySuccess(res, consume);
				LogUtil.e(TAG, " UdbGetPicReq onResult ");
				// When res is null or of another type, only the Hiido report runs and the listener
				// gets neither onResult nor onFail.
				if (res != null && res instanceof GetPicCodeAck) {// 不知道为啥可能不是这种返回
					
					String strSeq = ((GetPicCodeAck) res).strSeq;
					DataReport.Report_new("udbGetPicReq", startTime, startTime,
							System.currentTimeMillis(), accountData.getYyUid()
									+ "", accountData.accountName, "0", "0",
							"0", "success", currip);
					// A reply whose strSeq differs from this request's is rejected through onFail,
					// even though the ack arrived.
					if (req.strSeq.equals(strSeq)) {
						if (listener != null) {
							listener.onResult(res);
						}
					} else {
						if (listener != null) {
							listener.onFail("strSeq not the same ");
						}
					}
				}
			}

			@Override
			public void onFail(String arg) {

				// Failures are reported with result code "-1" and the failure text as the reason.
				DataReport.Report_new("udbGetPicReq", startTime, startTime,
						System.currentTimeMillis(), accountData.getYyUid()
								+ "", accountData.accountName, "0", "0", "-1",
						arg, currip);

				long endTime = System.currentTimeMillis();
				long consume = endTime - startTime;
				HiidoHelper.INSTANCE.refreshIdentifyFailure(null, consume,
						"EXCEPTION", arg);
				if (listener != null) {
					listener.onFail(arg);
				}
			}
		}, startTime);
	}

	/**
	 * 自己app 已登陆过的数据
	 * @return
	 */
	public List<AccountData> getSelfLoginList() {
		// Each returned entry carries only the account name and last login type and time, with no
		// password, token or uid. The result is null if DbUtils returns null.
		List<AccountData> selfLoginAccounts = DbUtils.getAccountDataList();
		return hideLoginSecret(selfLoginAccounts);
	}

	/**
	 * 删除全部登录记录
	 */
	public void clearDbAccount() {
		DbUtils.clearAccount();
	}

	/**
	 * 删除指定账号登录记录,
	 * 如果不存在，自动忽略
	 * @param username
	 */
	public void clearDbAccount(String username) {
		DbUtils.remove(username);
	}
	
	/**
	 * 获取其他app账号数据
	 * 
	 * @param listener
	 */
	public void getOtherLoginList(final IAccountBackListener listener) {

		// The fetched accounts are decrypted and cached in otherAppAccountList only when a
		// listener is supplied; the listener then receives stripped copies, not the cached
		// entries.
		getAccountList(new ITransferAccountBack() {

			@Override
			public void onSuc(List<TransferAccount> accounts) {
				if (listener != null) {
					otherAppAccountList = CommonUtils.decryptAccount(accounts);
					listener.onSuc(hideLoginSecret(otherAppAccountList));
				}
			}

			@Override
			public void onFail(int code) {
				if (listener != null) {
					listener.onFail(code);
				}
			}
		});
	}

	/**
	 * Returns a detached copy holding name, last login type and time, and yyUid but no password or
	 * token. Returns null while isLoginDataOK() is false.
	 */
	public   AccountData getAccount() {
		AccountData data = null;
		if (accountData.isLoginDataOK()) {
			data = new AccountData();
			data.accountName = accountData.getAccount();
			data.last_loginType = accountData.getLastLoginType();
			data.last_loginTime = accountData.getLastLoginTime();
			data.yyUid = accountData.getYyUid();
		}
		return data;
	}
	
	/**
	 * A logged-in state needs both isLoginDataOK() and a non-empty access token.
	 */
	public boolean isLogin() {
		boolean isLogin = false;
		if (accountData.isLoginDataOK() && !TextUtils.isEmpty(accountData.getAccessToken())) {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 获取其他app账号数据
	 * 
	 * @param listener
	 */
	private void getAccountList(final ITransferAccountBack listener) {
		clientCenter.getAccount(listener);
	}

	/**
	 * Null input gives null and an empty list gives an empty list. The copies never carry
	 * password, token or uid, so the lists handed out here can't be used to log in directly.
	 */
	private List<AccountData> hideLoginSecret(List<AccountData> accounts) {
		List<AccountData> result = null;
		if (accounts != null) {
			result = new ArrayList<AccountData>();
			for (AccountData item : accounts) {
				AccountData copy = new AccountData();
				copy.accountName = item.getAccount();
				copy.last_loginType = item.getLastLoginType();
				copy.last_loginTime = item.getLastLoginTime();
				result.add(copy);
			}
		}
		return result;
	}

	/**
	 * Returns true when the caller must stop. In that case the listener has already been told,
	 * synchronously on the caller's thread, with ErrorMessages' text for code -130.
	 */
	private boolean checkNetWorkFail(final OnResultListener listener) {
		if (!CommonUtils.isNetworkAvailable()) {// 如果不可用的话 需要反馈
			LogUtil.e(TAG, "  NetWork unAvailable  ");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-130));
			}
			return true;
		}
		return false;
	}

	private byte[] toEncodeTicket(byte[] ticket) {
		return UdbProtoNative.toEncodeTicket(ticket);
	}

	/**
	 * Uses the platform default charset to get the bytes before native encoding; a null ticketStr
	 * throws NullPointerException.
	 */
	public byte[] GetTicketBytes(String ticketStr) {
		return toEncodeTicket(ticketStr.getBytes());
	}

	/**
	 * Starts empty. Callbacks overwrite it with the callback or sequence data the server returns,
	 * and requests fall back to it when the caller gives none, so each request carries the
	 * previous reply's value.
	 */
	private String callbackData = "";

	/**
	 * The user is the argument, or if it is empty the current account. The password is the
	 * argument, or if it is empty the first matching entry of otherAppAccountList, then the
	 * database record for that name. The request runs on a new thread and LoginCallback handles
	 * the reply.
	 */
	public void LoginWithPassword(String user, String pwd, String pic_id,
			String pic_code, String[] jumpAppIds, String[] jumpSessionIds,
			String callbackData, final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbLoginReq2 req = new UdbLoginReq2();
		// With an empty user, the current account's stored password replaces any pwd the caller
		// passed.
		if (user == null || user.isEmpty()) {// 使用当前账号的用户名和密码
			user = accountData.getAccount();
			pwd = accountData.getPwd();
		}
		if (user != null && !user.isEmpty()) {
			req.setUser(user);
			// curruser is set before the password is checked, so it changes even when this call
			// then fails with -102.
			this.curruser = user;
		} else {
			LogUtil.e(TAG, "User required!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-101));
			}
			return;
		}
		req.setUserTokenType(UTT.PASSWORD);// 密码为1
		boolean isinothers = false;
		if (pwd == null || pwd.isEmpty()) {// 密码为空 则从 其他表app和自己数据库里面去获取密码
			if (otherAppAccountList != null) {
				for (AccountData item : otherAppAccountList) {
					// Matching is exact and case-sensitive. The first match ends the search even
					// if its password is empty, and then the database is not consulted and the
					// call fails with -102.
					if (item != null && item.getAccount().equals(user)) {
						isinothers = true;
						pwd = item.getPwd();
						break;
					}
				}
			}
			if (!isinothers) {
				AccountData self = DbUtils.getAccountDataByName(user);
				if (self != null) {
					pwd = self.getPwd();
				}
			}

		}
		if (pwd != null && !pwd.isEmpty()) {
			req.setUserToken(pwd);
		} else {
			LogUtil.e(TAG, "Password required!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-102));
			}
			return;
		}

		// The picture id and code are attached only as a pair; if either is null or empty, neither
		// is sent.
		if (pic_id != null && !pic_id.isEmpty() && pic_code != null
				&& !pic_code.isEmpty()) {
			req.setPicId(pic_id);
			req.setPicCode(pic_code);
		}

		req.setDynamicTokenType(DTT.NONE);// 动态验证码为0

		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		// Both null and empty fall back to the callbackData field, which is empty before the first
		// successful reply.
		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}

		// startTime is taken before the thread starts and is given to both the callback and the
		// connect call, so reported durations include thread start-up.
		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new LoginCallback("LoginWithPassword", listener, req, startTime), startTime)).start();
	
	}

	
	/**
	 * Empty picture id and code mean the full overload attaches no picture code.
	 */
	public void LoginWithPassword(String user, String pwd, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {

		LoginWithPassword(user, pwd, "", "", jumpAppIds, jumpSessionIds,
				callbackData, listener);
	}

	/**
	 * Passes null jump arrays, so the request carries no jump app or session ids.
	 */
	public void LoginWithPassword(String username, String pwd,
			String callbackData, final OnResultListener listener) {
		LoginWithPassword(username, pwd, "", "", null, null, callbackData,
				listener);
	}

	public void LoginWithPassword(String username, String pwd, String pic_id,
			String pic_code, String callbackData,
			final OnResultListener listener) {
		LoginWithPassword(username, pwd, pic_id, pic_code, null, null,
				callbackData, listener);
	}

	/**
	 * Identifies the user by yyuid and ticket only. Neither value is checked here; the ticket goes
	 * into the request as given.
	 */
	public void LoginWithTicket(long yyuid, byte[] ticket, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbLoginReq2 req = new UdbLoginReq2();
		req.setYYuid(yyuid);
		req.setUserTokenType(UTT.TICKET);// 票令为2
		req.setTicket(ticket);
		req.setDynamicTokenType(DTT.NONE);// 动态验证码为0
		// jumpts
		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}

		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new LoginCallback("LoginWithTicket", listener, req, startTime), startTime)).start();

	}

	public void LoginWithTicket(long yyuid, byte[] ticket,
			String callbackData, final OnResultListener listener) {
		LoginWithTicket(yyuid, ticket, null, null, callbackData, listener);
	}

	/**
	 * Needs a stored account that passes isLoginDataOK2(), because the account name and password
	 * come from accountData, not from the arguments. Validation order: network, stored account
	 * (-105), then token null (-107) or of the wrong class (-108).
	 */
	public void LoginWithDynamicToken(int dynamicTokenType, Object dynamicToken,
			String[] jumpAppIds, String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		if (!accountData.isLoginDataOK2()) {
			LogUtil.e(TAG, "No login account!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-105));
			}

			return;
		}
		LogUtil.e(TAG, " accountData.isLoginDataOK2() = %s",
				accountData.isLoginDataOK2());
		UdbLoginReq2 req = new UdbLoginReq2();
		req.setUser(accountData.getAccount());// 用户信息为:用户名
		req.setUserTokenType(UTT.PASSWORD);// 密码为1
		req.setUserToken(accountData.getPwd());// 用户票据为:密码---
		// 动态令牌
		req.setDynamicTokenType(dynamicTokenType);
		if (dynamicToken != null) {
			// Any String is accepted whatever dynamicTokenType says; only the Java class of the
			// token picks the setter.
			if (dynamicToken instanceof String) {
				//手机动态码或手q动态码或短信验证码：
				req.setDynamicToken(dynamicToken.toString());// 动态令牌为:String()：xxxxxx;
			} else if (dynamicToken instanceof DynamicToken.LoginSecq) {
				// 密保问答：LoginSecq：用户名+登录密码+密保token
				req.setDynamicToken((DynamicToken.LoginSecq) dynamicToken);// 动态令牌为:LoginSecq
			} else {

				LogUtil.e(TAG, "Dynamic token type incorrect!");
				if (listener != null) {
					listener.onFail(ErrorMessages.describeError(-108));
				}
				return;
			}
		} else {
			LogUtil.e(TAG, "Dynamic token required!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-107));
			}
			return;
		}

		// jumpts
		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}
		long startTime = System.currentTimeMillis();
		(new Thread(new ConnectRunnable(req,
				new LoginCallback("LoginWithDynamicToken", listener, req, startTime), startTime))).start();

	}

	/**
	 * These wrappers only choose the DTT constant and pass null jump arrays when none are given.
	 * All the checks happen in LoginWithDynamicToken.
	 */
	public void LoginWithMobileToken(String token, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {

		LoginWithDynamicToken(DTT.MOBTOKEN, token, jumpAppIds, jumpSessionIds,
				callbackData, listener);
	}

	public void LoginWithMobileToken(String token, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.MOBTOKEN, token, null, null, callbackData, listener);
	}

	public void LoginWithHWToken(String token, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.HWTOKEN, token, jumpAppIds, jumpSessionIds,
				callbackData, listener);
	}

	public void LoginWithHWToken(String token, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.HWTOKEN, token, null, null, callbackData, listener);
	}

	public void LoginWithSMSCode(String token, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.SMSCODE, token, jumpAppIds, jumpSessionIds,
				callbackData, listener);
	}

	public void LoginWithSMSCode(String token, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.SMSCODE, token, null, null, callbackData, listener);
	}

	/**
	 * The security-question wrappers pass a LoginSecq object, which takes the second instanceof
	 * branch in LoginWithDynamicToken.
	 */
	public void LoginWithSecQuestion(DynamicToken.LoginSecq secq, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.SEC_QESTION, secq, jumpAppIds, jumpSessionIds,
				callbackData, listener);
	}

	public void LoginWithSecQuestion(DynamicToken.LoginSecq secq, String callbackData,
			final OnResultListener listener) {
		LoginWithDynamicToken(DTT.SEC_QESTION, secq, null, null, callbackData, listener);
	}

	/**
	 * Only the user name is checked. user_token goes into the request unchecked, even when it is
	 * null or empty.
	 */
	public void LoginWithAccountInfo(String username, String user_token,
			String[] jumpAppIds, String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbLoginReq2 req = new UdbLoginReq2();
		if (username == null || username.isEmpty()) {

			LogUtil.e(TAG, "User required!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-101));
			}
			return;
		}
		req.setUser(username);
		req.setUserTokenType(UTT.ACNTINFO);// user_token为3
		req.setUserToken(user_token);// 用户令牌为:xxxxxx
		req.setDynamicTokenType(DTT.NONE);// 动态验证码为0
		// jumpts
		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}

		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new LoginCallback("LoginWithAccountInfo", listener, req, startTime), startTime)).start();
	
	}

	public void LoginWithAccountInfo(String username, String user_token,
			String callbackData, final OnResultListener listener) {

		LoginWithAccountInfo(username, user_token, null, null, callbackData,
				listener);
	}

	/**
	 * Logs in by yyuid and an OtpCode object; neither is checked locally.
	 */
	public void LoginWithOTP(long yyuid, OtpCode otp, String[] jumpAppIds,
			String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbLoginReq2 req = new UdbLoginReq2();
		req.setYYuid(yyuid);
		req.setUserTokenType(UTT.OTPCODE);// OTP为4
		req.setUserToken(otp);
		req.setDynamicTokenType(DTT.NONE);// 动态验证码为0
		// jumpts
		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}

		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new LoginCallback("LoginWithOTP", listener, req, startTime), startTime)).start();
	
	}

	public void LoginWithOTP(long yyuid, OtpCode otp, String callbackData,
			final OnResultListener listener) {
		LoginWithOTP(yyuid, otp, null, null, callbackData, listener);
	}

	/**
	 * Time of the last SMS ack from SendSmsCallback or RegSmsCallback. Only GetSMSCodeByPwd checks
	 * it, and its starting value of 0 lets the first call through.
	 */
	private long preSendSmsMills = 0;

	public void GetSMSCodeByPwd(String user, String pwd, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		long currentMills = System.currentTimeMillis();
		// Example: an ack at 100000 ms and a call at 150000 ms give 50000 ≤ 60000, so the call
		// fails with -113; a call at 160000 ms is still blocked, and one at 160001 passes. The
		// mark is set when the ack arrives, not when the request is sent.
		if ((currentMills - preSendSmsMills) <= 60000) {

			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-113));
			}
			return;
		}

		// An empty user falls back to the current account, which must pass isLoginDataOK2().
		// Otherwise the call fails with -105.
		if (user == null || user.isEmpty()) {// 使用上一次的用户名记录

			if (!accountData.isLoginDataOK2()) {
				LogUtil.e(TAG, "No login account!");
				if (listener != null) {
					listener.onFail(ErrorMessages.describeError(-105));
				}

				return;
			}
			user = accountData.getAccount();
		}
		boolean isinothers = false;
		// The password search follows the same order as LoginWithPassword: first match in
		// otherAppAccountList, otherwise the database record.
		if (pwd == null || pwd.isEmpty()) {// 密码为空 则从 其他表app和自己数据库里面去获取密码
			if (otherAppAccountList != null) {
				for (AccountData item : otherAppAccountList) {
					if (item != null && item.getAccount().equals(user)) {
						isinothers = true;
						pwd = item.getPwd();
						break;
					}
				}
			}
			if (!isinothers) {
				AccountData self = DbUtils.getAccountDataByName(user);
				if (self != null) {
					pwd = self.getPwd();
				}
			}
		}
		if (pwd == null || pwd.isEmpty()) {
			LogUtil.e(TAG, "Password required!");
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-102));
			}
			return;
		}
		UdbSendSmsReq2 req = new UdbSendSmsReq2();
		req.setUser(user);// 用户信息
		req.setUserTokenType(UTT.PASSWORD);// 密码为1
		req.setUserToken(pwd);// 用户票据为:密码---
		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}
		long startTime = System.currentTimeMillis();

		new Thread(new ConnectRunnable(req, new SendSmsCallback(listener, req,
				startTime), startTime)).start();

	}

	/**
	 * An empty password starts the saved-password lookup in GetSMSCodeByPwd.
	 */
	public void GetSMSCodeByPwd(String user, String callbackData,
			final OnResultListener listener) {
		GetSMSCodeByPwd(user, "", callbackData, listener);
	}

	/**
	 * With both user and password empty, the current account's name is used and the password is
	 * looked up.
	 */
	public void GetSMSCodeByPwd(String callbackData,
			final OnResultListener listener) {
		GetSMSCodeByPwd("", "", callbackData, listener);
	}

	/**
	 * Unlike GetSMSCodeByPwd, this has no 60-second check and no local check of yyuid or ticket.
	 */
	public void GetSMSCodeByTicket(long yyuid, byte[] ticket,
			String callbackData, final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbSendSmsReq2 req = new UdbSendSmsReq2();

		req.setYYuid(yyuid);
		req.setUserTokenType(UTT.TICKET);// 票令为2
		req.setTicket(ticket);

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}
		long startTime = System.currentTimeMillis();

		new Thread(new ConnectRunnable(req, new SendSmsCallback(listener, req,
				startTime), startTime)).start();
	
	}

	/**
	 * user and user_token are sent unchecked, and there is no 60-second check.
	 */
	public void GetSMSCodeByAccountInfo(String user, String user_token,
			String callbackData, final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbSendSmsReq2 req = new UdbSendSmsReq2();
		req.setUser(user);
		req.setUserTokenType(UTT.ACNTINFO);// user_token为3
		req.setUserToken(user_token);// 用户令牌为:xxxxxx

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}
		long startTime = System.currentTimeMillis();

		new Thread(new ConnectRunnable(req, new SendSmsCallback(listener, req,
				startTime), startTime)).start();
	
	}

	/**
	 * Sends the OtpCode as the user token, with no 60-second check.
	 */
	public void GetSMSCodeByOTP(long yyuid, OtpCode otp, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbSendSmsReq2 req = new UdbSendSmsReq2();
		req.setYYuid(yyuid);
		req.setUserTokenType(UTT.OTPCODE);// OTP为4
		req.setUserToken(otp);
		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}
		long startTime = System.currentTimeMillis();

		new Thread(new ConnectRunnable(req, new SendSmsCallback(listener, req,
				startTime), startTime)).start();
	
	}

	/**
	 * Set only by LoginWithPassword, to the resolved user name, before any server reply.
	 */
	public String curruser;
	
	// 注册时候用
	private void saveRegisterAccount(IUdbResult res, Object obj) {
		// obj must be an AccountData with a non-empty account name, or nothing happens. If it
		// qualifies, it replaces accountData whatever the response. It is inserted into the
		// database and passed to DbUtils.updateAllStatusExceptOne only when the response is a
		// Register4PhoneAck with resCode SUCCESS.
		if (obj == null || !(obj instanceof AccountData)) {
			return;
		}
		String account = ((AccountData) obj).getAccount();
		if (TextUtils.isEmpty(account)) {
			return;
		}
		accountData = (AccountData) obj;
		LogUtil.e(TAG, " saveRegisterAccount setAccount = %s", accountData);
		// Example: an earlier reply for "alice" with uid 42 stores 42 here, and a later
		// AccountData for "alice" with uid 0 gets 42 filled in.
		if (accountData.getYyUid() > 0) {
			uidMap.put(account, accountData.getYyUid());
		} else {
			Long yyuid = uidMap.get(account);
			if (yyuid != null) {
				accountData.yyUid = yyuid;
			}
		}
		LogUtil.e(TAG, " saveRegisterAccount yyuid = %s", accountData.yyUid);
		
		if( res instanceof Register4PhoneAck ){
			int code = ((Register4PhoneAck) res).resCode;
			if(code == Register4PhoneAck.SUCCESS){
				// 注册需要，将其投到数据库中
				LogUtil.e(TAG, " saveRegisterAccount into db yyuid = %s", accountData.yyUid);
				DbUtils.insert(accountData);
				DbUtils.updateAllStatusExceptOne(1, account,0);
			}
		}
	}
	/**
	 * Maps account name to yyuid. It lives only in memory, so it is empty again after the process
	 * restarts.
	 */
	private Map<String, Long> uidMap = new HashMap<String, Long>();
	
	/**
	 * 保存其他结构
	 * 有返回的结构体才存数据库，
	 * 不成功不存
	 */
	private void saveLoginAccount(IUdbResult res, Object obj) {
		// Uses the same rules as saveRegisterAccount. accountData is replaced for any qualifying
		// obj, even after a failed login, and only a LoginAck2 with resCode SUCCESS is written to
		// the database.
		LogUtil.d(TAG, " saveLoginAccount setAccount = %s", accountData);
		
		if (obj == null || !(obj instanceof AccountData)) {
			return;
		}
		String account = ((AccountData) obj).getAccount();
		if (TextUtils.isEmpty(account)) {
			return;
		}
		accountData = (AccountData) obj;
		LogUtil.d(TAG, " saveLoginAccount setAccount = %s", accountData);
		if (accountData.getYyUid() > 0) {
			uidMap.put(account, accountData.getYyUid());
		} else {
			Long yyuid = uidMap.get(account);
			if (yyuid != null) {
				accountData.yyUid = yyuid;
			}
		}
		LogUtil.d(TAG, " saveLoginAccount yyuid = %s", accountData.yyUid);
		
		// 有返回的结构体才存数据库
		if( res != null && res instanceof LoginAck2 ){
			LoginAck2 ack = (LoginAck2) res;
			if(ack.resCode == LoginAck2.SUCCESS){
				// 登陆完之后，将其投到数据库中
				LogUtil.e(TAG, " saveLoginAccount 存 yyuid = %s", accountData.yyUid);
				
				DbUtils.insert(accountData);
				DbUtils.updateAllStatusExceptOne(1, account,0);
			}else{
				LogUtil.e(TAG, " saveLoginAccount 没有存--错误码=%s yyuid = %s", ack.resCode, accountData.yyUid);
			}
			
		}else{
			LogUtil.e(TAG, " saveLoginAccount 没有存 yyuid = %s", accountData.yyUid);
		}
	}
	
	/**
	 * 保存其他结构
	 * 有返回的结构体才存数据库，
	 * 不成功不存
	 * loginWithSms 用
	 */
	private void saveSmsLoginAccount(IUdbResult res, Object obj) {
		// Unlike the other two save methods, this does not require a non-empty account name, does
		// not use uidMap and does not call updateAllStatusExceptOne; a SUCCESS ack only inserts.
		if (obj == null || !(obj instanceof AccountData)) {
			return;
		}
		accountData = (AccountData) obj;
		LogUtil.e(TAG, " saveSmsLoginAccount yyuid = %s", accountData.yyUid);
		
		// 有返回的结构体才存数据库
		if( res != null && res instanceof SMS2LoginResAck ){
			SMS2LoginResAck ack = (SMS2LoginResAck) res;
			if(ack.resCode == SMS2LoginResAck.SUCCESS){
				// 登陆完之后，将其投到数据库中
				LogUtil.e(TAG, " saveSmsLoginAccount 存 yyuid = %s", accountData.yyUid);
				
				DbUtils.insert(accountData);
				
			}else{
				LogUtil.e(TAG, " saveSmsLoginAccount 没有存--错误码%d, yyuid = %s", ack.resCode, accountData.yyUid);
			}
			
		}else{
			LogUtil.e(TAG, " saveSmsLoginAccount 没有存 yyuid = %s", accountData.yyUid);
		}
		
	}

	public void ExchangeTicket(long yyuid, String tagappid,
			OnResultListener listener) {
		// Source order: the current accountData when its uid matches and its access token is
		// non-null, otherwise the first database entry with that uid and a non-null token.
		List<AccountData> dblist = DbUtils.getAccountDataList();
		AccountData followInfo = null;
		if (this.accountData != null && yyuid == this.accountData.getYyUid()) {
			followInfo = this.accountData;
		}

		if (followInfo == null || followInfo.accessToken == null) {
			for (AccountData temp : dblist) {
				if (yyuid == temp.getYyUid()) {
					if (temp.getAccessToken() != null) {
						followInfo = temp;
						break;
					}

				}
			}
		}
		// 不存在
		if (followInfo == null || followInfo.getAccessToken() == null
				|| followInfo.getAccessToken().length() <= 0) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-110));
			}
			return;
		}

		byte[] ticket = null;
		try {
			// The database's account count is passed along with the account. A UdbException leaves
			// ticket null, and that is reported below as -111.
			ticket = LoginHelper.instanceJumpTokenByte(dblist.size(),
					followInfo, yyuid, tagappid);
		} catch (UdbException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			if (ticket != null) {
				JumpCode jumpCode = new JumpCode();
				jumpCode.setOtps(ticket);
				jumpCode.setTagappid(tagappid);
				listener.onResult(jumpCode);
			} else {
				listener.onFail(ErrorMessages.describeError(-111));

			}
		}

	}
	
	/**
	 * Synchronous form of ExchangeTicket. It returns null when no account matches the uid and does
	 * not check the token for emptiness.
	 */
	public JumpCode ExchangeTicketByte(long yyuid, String tagappid) {
		List<AccountData> dblist = DbUtils.getAccountDataList();
		AccountData followInfo = null;
		if (this.accountData != null && yyuid == this.accountData.getYyUid()) {
			followInfo = this.accountData;
		}

		if (followInfo == null || followInfo.accessToken == null) {
			for (AccountData temp : dblist) {
				if (yyuid == temp.getYyUid()) {
					if (temp.getAccessToken() != null) {
						followInfo = temp;
						break;
					}

				}
			}
		}

		JumpCode jumpCode = null;
		try {
			
			if(followInfo != null){
				jumpCode = new JumpCode();
				byte[] ticket = LoginHelper.instanceJumpTokenByte(dblist.size(),
						followInfo, yyuid, tagappid);
				jumpCode.setOtps(ticket);
				jumpCode.setTagappid(tagappid);
			}
		} catch (UdbException e) {
			e.printStackTrace();
			// jumpCode already exists here, because it is created before the call that can throw,
			// so the returned object carries the message and no otps.
			jumpCode.setMsg(e.getMessage());
		}
		

		return jumpCode;
	}

	/**
	 * Reuses the first saved database entry for this uid that has a non-empty access token. The
	 * network check happens inside LoginWithAccessToken, and the null callbackData there falls
	 * back to the field.
	 */
	public void ShortcutLogin(long yyuid, OnResultListener listener) {
		boolean isFind = false;
		List<AccountData> dblist = DbUtils.getAccountDataList();
		for (AccountData item : dblist) {
			if (yyuid == item.getYyUid()) {
				if (item.accessToken != null && item.accessToken.length() > 0) {
					isFind = true;
					LoginWithAccessToken(yyuid, item.accessToken, null, null,
							null, listener);
					break;
				}
			}
		}
		// When no saved token exists, -110 goes to the listener synchronously and no request is
		// sent.
		if (!isFind) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-110));
			}

			return;
		}

	}

	/**
	 * Same lookup as the overload above, with the jump arrays passed through to
	 * LoginWithAccessToken.
	 */
	public void ShortcutLogin(long yyuid, String[] jumpAppIds,
			String[] jumpSessionIds, final OnResultListener listener) {
		boolean isFind = false;
		List<AccountData> dblist = DbUtils.getAccountDataList();
		for (AccountData item : dblist) {
			if (yyuid == item.getYyUid()) {
				if (item.accessToken != null && item.accessToken.length() > 0) {
					isFind = true;
					LoginWithAccessToken(yyuid, item.accessToken, jumpAppIds,
							jumpSessionIds, null, listener);
					break;
				}
			}
		}
		if (!isFind) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-110));
			}

			return;
		}

	}

	/**
	 * Sends yyuid and access token without checking them locally; LoginCallback handles the reply
	 * like any other login.
	 */
	public void LoginWithAccessToken(long yyuid, String access_token,
			String[] jumpAppIds, String[] jumpSessionIds, String callbackData,
			final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbLoginReq2 req = new UdbLoginReq2();
		req.setYYuid(yyuid);
		req.setUserTokenType(UTT.ACCESSTOKEN);// access_token 为5
		req.setUserToken(access_token);
		req.setDynamicTokenType(DTT.NONE);
		// jumpts
		if (jumpAppIds != null && jumpAppIds.length > 0) {
			req.setJumpAppIds(jumpAppIds);
		}

		if (jumpSessionIds != null && jumpSessionIds.length > 0) {
			req.setJumpSessionIds(jumpSessionIds);
		}

		if (callbackData == null || callbackData.isEmpty()) {
			// 第一次为空
			req.setCallbackData(this.callbackData);
		} else {
			req.setCallbackData(callbackData);
		}

		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req, new LoginCallback(
				"LoginWithAccessToken", listener, req, startTime),startTime)).start();
		
	
	}

	/**
	 * The phone number is not checked here; only the network check runs before sending.
	 */
	public void registerGetSMSCode(String phone, final OnResultListener listener) {
		if (checkNetWorkFail(listener)) {
			return;
		}
		UdbSendSmsReq4Reg req = new UdbSendSmsReq4Reg();
		req.setPhone(phone);
		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new RegSmsCallback(listener, req, startTime), startTime)).start();
	}

	/**
	 * Handles the registration-SMS reply. A reply of any other type, or null, still updates
	 * preSendSmsMills but reaches neither listener method.
	 */
	private final class RegSmsCallback implements ISocketCallBack {
		private OnResultListener listener;
		UdbSendSmsReq4Reg req;
		/**
		 * This default is always overwritten by the constructor's startTime.
		 */
		long startTime = System.currentTimeMillis();//缺省

		public RegSmsCallback(OnResultListener listener, UdbSendSmsReq4Reg req, long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
		}

		@Override
		public void onResult(IUdbResult response, Object obj) {
			preSendSmsMills = System.currentTimeMillis();
			if (response != null && response instanceof SendSmsCode4RegAck) {// 不知道为啥可能不是这种返回
				SendSmsCode4RegAck ack = ((SendSmsCode4RegAck) response);

				DataReport
						.Report_new("UdbSendSmsReq4Reg", startTime, startTime,
								System.currentTimeMillis(), "", req.getPhone(),
								"", "", "" + ack.resCode, ack.reason, currip);

				String strCallBack = ack.strCallBack;

				// A non-empty strCallBack becomes the shared callbackData. It is stored in
				// CurrentIpStore only once some earlier register or login reply has set curryyuid.
				if (strCallBack != null && !strCallBack.isEmpty()) {
					callbackData = strCallBack;
					if (callbackData != null && curryyuid != null) {
						CurrentIpStore.save(context, callbackData, curryyuid);
					}

				}
				if (listener != null) {
					listener.onResult(response);
				}
			}
		}

		@Override
		public void onFail(String arg) {
			DataReport.Report_new("UdbSendSmsReq4Reg", startTime, startTime, System.currentTimeMillis(), "", req.getPhone(), "", "", "-1",arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}

		}
	}

	/**
	 * Unlike RegSmsCallback, this passes every response to the listener, including null or other
	 * ack types; only SendSmsCodeAck2 replies are reported.
	 */
	private final class SendSmsCallback implements ISocketCallBack {
		private OnResultListener listener;
		UdbSendSmsReq2 req;
		long startTime = System.currentTimeMillis();//缺省
		public SendSmsCallback(OnResultListener listener, UdbSendSmsReq2 req, long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
		}

		@Override
		public void onResult(IUdbResult response, Object obj) {
			preSendSmsMills = System.currentTimeMillis();
			
			if (response instanceof SendSmsCodeAck2) {
				SendSmsCodeAck2 ack = ((SendSmsCodeAck2) response);
				
				DataReport.Report_new("UdbSendSmsReq2", startTime, startTime, System.currentTimeMillis(),
						req.yyuid + "", req.user, "", req.userTokenType + "",
						ack.resCode + "", ack.reason, currip);
			}
			if (listener != null) {
				listener.onResult(response);
			}
		}

		@Override
		public void onFail(String arg) {
			DataReport.Report_new("UdbSendSmsReq2", startTime, startTime, System.currentTimeMillis(), req.yyuid+"", req.user, "", req.userTokenType+"", "-1",arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}

		}
	}

	// 注册
	public void registerByPhone(String phone, String pwd, String smscode,
			String callbackData, OnResultListener listener) {
		// Checks phone (-104), password (-102) and SMS code (-103) in that order, with no network
		// check. Here only a null callbackData falls back to the field; an empty string is sent as
		// is.
		if (StringsUtils.isEmpty(phone)) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-104));
			}
			return;
		}
		if (StringsUtils.isEmpty(pwd)) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-102));
			}
			return;
		}
		if (StringsUtils.isEmpty(smscode)) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-103));
			}
			return;
		}
		UdbRegister4PhoneReq req = new UdbRegister4PhoneReq();
		req.setPhone(phone);
		req.setStrPwd(pwd);
		req.setStrSmsCode(smscode);

		if (callbackData != null) {
			req.setCallbackData(callbackData);// 第一次关联 传空
		} else {
			req.setCallbackData(this.callbackData);// 第一次关联 传空
		}
		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new Register4PhoneCallback(listener, req, startTime),startTime)).start();
	}

	/**
	 * String form of the yyuid from the last register or login ack, for example "42". It is null
	 * until the first such reply.
	 */
	public String curryyuid;


	/**
	 * Any Register4PhoneAck sets curryyuid before the report, even a failed one. Every response,
	 * whatever its type, is then passed to saveRegisterAccount and the listener.
	 */
	private final class Register4PhoneCallback implements ISocketCallBack {
		private OnResultListener listener;
		UdbRegister4PhoneReq req;
		long startTime = System.currentTimeMillis();//缺省
		public Register4PhoneCallback(OnResultListener listener,
				UdbRegister4PhoneReq req, long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
		}

		@Override
		public void onResult(IUdbResult response, Object dat) {
			if (response instanceof Register4PhoneAck) {
				Register4PhoneAck ack = ((Register4PhoneAck) response);
				curryyuid = ack.yyuid+"";
				DataReport.Report_new("UdbRegister4PhoneReq", startTime, startTime, System.currentTimeMillis(), curryyuid,req.getPhone(), "", "", "" + ack.resCode, ack.reason, currip);
				String strSeq = ack.strSeq;
				// The ack's strSeq, not a callback field, becomes the shared callbackData for
				// later requests.
				if (strSeq != null && !strSeq.isEmpty()) {
					callbackData = strSeq;
					if (callbackData != null) {
						CurrentIpStore.save(context, callbackData, curryyuid);
					}
				}
			}
			saveRegisterAccount(response, dat);// 缓存密码和账号
			if (listener != null) {
				listener.onResult(response);
			}
		}

		@Override
		public void onFail(String arg) {
			DataReport.Report_new("UdbRegister4PhoneReq", startTime, startTime, System.currentTimeMillis(), "" + curryyuid,req.getPhone(), "", "", "-1",arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}

		}
	}
	
	// 登陆第一步
	public void sendSMS4Login(String phone,  String callbackData,
			OnResultListener listener) {

		// The request object is built before the phone check, and there is no network check. As in
		// registerByPhone, only null falls back to the callbackData field.
		sendSMS4LoginReq req = new sendSMS4LoginReq();
		if (StringsUtils.isEmpty(phone)) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-104));
			}
			return;
		}
		req.setMobile(phone);

		if (callbackData != null) {
			req.setCallback_data(callbackData);// 第一次关联 传空
		} else {
			req.setCallback_data(this.callbackData);// 第一次关联 传空
		}
		
		
		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new SendSms4LoginCallback(listener, req, startTime), startTime)).start();
	}
	
	/**
	 * Reports and forwards the reply but doesn't change callbackData, curryyuid or
	 * preSendSmsMills.
	 */
	private final class SendSms4LoginCallback implements ISocketCallBack {
		private OnResultListener listener;
		sendSMS4LoginReq req;
		long startTime = System.currentTimeMillis();//缺省
		public SendSms4LoginCallback(OnResultListener listener,
				sendSMS4LoginReq req, long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
		}

		@Override
		public void onResult(IUdbResult response, Object dat) {
			if (response instanceof SendSMS4LoginResAck) {
				SendSMS4LoginResAck ack = ((SendSMS4LoginResAck) response);
				DataReport.Report_new("SendSMS4LoginResAck", startTime, startTime, System.currentTimeMillis(), "", req.getMobile(), "", "", ack.resCode+"", ack.reason, currip);
			}
			if (listener != null) {
				listener.onResult(response);
			}
		}
		
		@Override
		public void onFail(String arg) {
			DataReport.Report_new("SendSMS4LoginResAck", startTime, startTime, System.currentTimeMillis(), "", req.getMobile(), "", "", "-1",arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}
			
		}
	}

	// 登陆
	public void loginWithSms(String phone, String smsCode,
			String picId, String picCode, String callbackData,
			OnResultListener listener) {

		// smsCode is sent unchecked. Picture id and code are set independently whenever non-null,
		// so empty strings are sent.
		SMS2LoginReq req = new SMS2LoginReq();
		if (StringsUtils.isEmpty(phone)) {
			if (listener != null) {
				listener.onFail(ErrorMessages.describeError(-104));
			}
			return;
		}
		req.setMobile(phone);
		req.setSmscode(smsCode);
		
		if(picId != null){
			req.setPic_id(picId);
		}
		
		if(picCode != null){
			req.setPic_code(picCode);
		}
		
		if (callbackData != null) {
			req.setCallback_data(callbackData);// 第一次关联 传空
		} else {
			req.setCallback_data(this.callbackData);// 第一次关联 传空
		}
		
		long startTime = System.currentTimeMillis();
		new Thread(new ConnectRunnable(req,
				new Sms2LoginCallback("loginWithSms", listener, req, startTime), startTime)).start();
	}
	
	
	/**
	 * Handles SMS-login replies with the same steps as LoginCallback, but saves through
	 * saveSmsLoginAccount.
	 */
	private final class Sms2LoginCallback implements ISocketCallBack {
		private OnResultListener listener;
		private SMS2LoginReq req;
		long startTime = System.currentTimeMillis();//缺省
		private String loginType;
		
		public Sms2LoginCallback(String loginType, OnResultListener listener, SMS2LoginReq req,
				long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
			this.loginType = loginType;
		}

		@Override
		public void onResult(IUdbResult response, Object accountdata) {
			if (response instanceof SMS2LoginResAck) {
				SMS2LoginResAck ack = ((SMS2LoginResAck) response);
				try {
					// The token is sent as ISO-8859-1 bytes, or null when loginData or its token
					// is null. An UnsupportedEncodingException only skips this report, and the
					// rest still runs.
					DataReport
							.loginReport(
									loginType,
									req.getMobile(),
									ack.yyuid+ "",
									ack.loginData == null ? null
											: ack.loginData.accessToken == null ? null
													: ack.loginData.accessToken
															.getBytes("iso8859-1"),
									ack.resCode + ack.reason, req.toString(),
									ack.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				DataReport.Report_new("SMS2LoginReq", startTime, startTime,
						System.currentTimeMillis(), "", req.getMobile(), "", "",
						"" + ack.resCode, ack.reason, currip);

				String callback = ack.callbackData;
				// curryyuid is overwritten on every SMS2LoginResAck, failed ones included;
				// callbackData changes only when the ack carries a non-empty value.
				curryyuid = ack.yyuid+"";
				if (callback != null && !callback.isEmpty()) {
					callbackData = callback;
					if (callbackData != null) {
						CurrentIpStore.save(context, callbackData, curryyuid);
					}
					
				}
			}
			
			// Runs for every response; saveSmsLoginAccount itself decides whether anything is
			// stored.
			saveSmsLoginAccount(response, accountdata);
			
			if (listener != null) {
				listener.onResult(response);
			}
		}

		@Override
		public void onFail(String arg) {
			DataReport.loginReport(loginType, req.getMobile(), "", null, "登陆失败" + arg,
					req.toString(), "");
			DataReport.Report_new("SMS2LoginReq", startTime, startTime,
					System.currentTimeMillis(), "", req.getMobile(), "", "","-1", arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}

		}
	}
	
	
	/**
	 * Shared reply handler for all UdbLoginReq2 logins. loginType is only a label for the login
	 * report.
	 */
	private final class LoginCallback implements ISocketCallBack {
		private OnResultListener listener;
		private UdbLoginReq2 req;
		long startTime = System.currentTimeMillis();//缺省
		private String loginType;
		public LoginCallback(String loginType, OnResultListener listener,
				UdbLoginReq2 req, long startTime) {
			this.listener = listener;
			this.req = req;
			this.startTime = startTime;
			this.loginType = loginType;
		}

		@Override
		public void onResult(IUdbResult response, Object accountdata) {
			if (response instanceof LoginAck2) {
				LoginAck2 ack = ((LoginAck2) response);
				// The request's uid wins when positive (ticket, OTP and access-token logins set
				// it); otherwise the ack's is used. Example: a password login has req.yyuid 0, so
				// an ack uid of 42 gives "42".
				String uid = String.valueOf(req.yyuid>0?req.yyuid:ack.yyuid);
				try {
					DataReport
							.loginReport(
									loginType,
									req.user,
									uid,
									ack.loginData == null ? null
											: ack.loginData.accessToken == null ? null
													: ack.loginData.accessToken
															.getBytes("iso8859-1"),
									ack.resCode + ack.reason, req.toString(),
									ack.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				DataReport.Report_new("UdbLoginReq2", startTime, startTime,
						System.currentTimeMillis(), uid, req.user, ""
								+ req.userTokenType, ""
								+ req.dynamicTokenType, ""
								+ ack.resCode, ack.reason, currip);

				String callback = ack.callbackData;
				curryyuid = ack.yyuid+"";
				if (callback != null && !callback.isEmpty()) {
					callbackData = callback;
					if (callbackData != null) {
						CurrentIpStore.save(context, callbackData, curryyuid);
					}
					
				}
			}
			// Runs for every response type; saveLoginAccount stores to the database only a
			// LoginAck2 with resCode SUCCESS.
			saveLoginAccount(response, accountdata);// 缓存密码和账号
			if (listener != null) {
				listener.onResult(response);
			}
		}

		@Override
		public void onFail(String arg) {
			// The failure path has no ack, so it reports the request's yyuid, which is 0 for
			// name-based logins, and a null token.
			DataReport.loginReport(loginType, req.user, req.yyuid+"", null, "登陆失败" + arg,
					req.toString(), "");
			DataReport.Report_new("UdbLoginReq2", startTime, startTime,
					System.currentTimeMillis(), req.yyuid + "", req.user,
					"" + req.userTokenType, "" + req.dynamicTokenType,
					"-1", arg, currip);
			if (listener != null) {
				listener.onFail(arg);
			}

		}
	}

	/**
	 * Carries a request, its callback and the start time onto a worker thread. In this file each
	 * instance is started with a new Thread.
	 */
	private final class ConnectRunnable implements Runnable {
		private ISocketParams params;
		private ISocketCallBack callback;
		long startTime;
		public ConnectRunnable(ISocketParams params, ISocketCallBack callback, long startTime) {
			this.params = params;
			this.callback = callback;
			this.startTime=startTime;
				
		}

		@Override
		public void run() {
			// Passes the caller's startTime, so the connect call and the callback measure from the
			// same moment.
			SocketConnect.INSTANCE.connect(params, callback, startTime);
		}

	}
}
