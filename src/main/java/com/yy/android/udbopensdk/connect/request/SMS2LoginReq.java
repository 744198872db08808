/*
 * Builds the SMS-code login request and turns the server reply into result objects. getReqByteData
 * encodes the fields natively. The reply then passes through parseResultAck, parseResultData and
 * transResultData in that order, and each returns null when its input is missing. getAccountData
 * builds the account record from the final result. Device id, client ip, app id and the context
 * timestamp are captured when the object is constructed.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.LoginStyle;
import com.yy.android.udbopensdk.entity.SMS2LoginResAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;

/**
 * 手机号 + 短信验证码登录（验证码由 sendSMS4LoginReq 下发）
 */
public class SMS2LoginReq implements ISocketParams {

	public static String DST_MODULE = "lg_udb";
	private final String TAG = SMS2LoginReq.class.getSimpleName();

	/**
	 * Construction time in milliseconds as text, sent as the request context and shown in
	 * toString.
	 */
	private String context = "" + System.currentTimeMillis();
	/**
	 * Read at construction, so UdbConfig.setAppId has to run before the request is created.
	 */
	private String appid = UdbConfig.INSTANCE.getAppId();
	private int termtype = 2;
	private String device_id = CommonUtils.getImei();
	private String client_ip = CommonUtils.getLocalIpAddress();
	private int ver_int = UdbConfig.INSTANCE.getVerInt();
	private String ver_str = UdbConfig.INSTANCE.getVerStr();
	private String mobile;
	private String smscode;
	private String pic_id = "";
	private String pic_code = "";
	private String callback_data = "";
	private String extension = "";

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public void setPic_code(String pic_code) {
		this.pic_code = pic_code;
	}

	public void setCallback_data(String callback_data) {
		this.callback_data = callback_data;
	}

	@Override
	public byte[] getReqByteData() {
		// The argument order is fixed by the native encoder. A mobile or smscode that was never
		// set is passed as null.
		return UdbProtoNative.sms2Login(DST_MODULE, context, appid, termtype, device_id, client_ip, ver_int, ver_str,
				mobile, smscode, pic_id, pic_code, callback_data, extension);
	}

	@Override
	public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
		UdbProtoParser.TransMsgAck transMsgAck = null;
		// Missing or empty data is logged and gives null rather than an exception.
		if (data == null || data.length <= 0) {
			LogUtil.e(TAG, "parseResultAck: no data!");
		} else {
			transMsgAck = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
		}
		return transMsgAck;
	}

	@Override
	public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck) {
		UdbProtoParser.SMS2LoginRes result = null;
		if (transMsgAck != null && transMsgAck.trans_msg != null) {
			// The cast expects the native parser to return an SMS2LoginRes for this message.
			result = (UdbProtoParser.SMS2LoginRes) UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
		}
		return result;
	}

	@Override
	public IUdbResult transResultData(UdbProtoParser.UdbProto result) {
		SMS2LoginResAck ack = null;
		// Any other type, including null, leaves the result null.
		if (result instanceof UdbProtoParser.SMS2LoginRes) {
			UdbProtoParser.SMS2LoginRes res = (UdbProtoParser.SMS2LoginRes) result;
			ack = new SMS2LoginResAck();
			// byteToString maps null arrays to empty strings, so these string fields are never
			// null.
			ack.context = CommonUtils.byteToString(res.context);
			ack.resCode = res.resCode;
			ack.reason = CommonUtils.byteToString(res.reason);
			ack.description = CommonUtils.byteToString(res.description);
			ack.extension = CommonUtils.byteToString(res.extension);
			ack.yyuid = res.yyuid;
			ack.picId = CommonUtils.byteToString(res.pic_id);
			ack.picData = res.pic_data;
			ack.authToken = CommonUtils.byteToString(res.authToken);
			ack.callbackData = CommonUtils.byteToString(res.callback_data);
			// Without login data, the ack carries only the status fields and loginData stays null.
			if (res.login_data != null) {
				ack.loginData = new SMS2LoginResAck.LoginDataAck();
				ack.loginData.yyid = res.login_data.yyid;
				ack.loginData.udbuid = res.login_data.udbuid;
				ack.loginData.passport = CommonUtils.byteToString(res.login_data.passport);
				// Decoded as ISO-8859-1 rather than UTF-8, so each byte becomes exactly one char
				// and the token's raw bytes can be recovered.
				ack.loginData.accessToken = CommonUtils.byteToString(res.login_data.accessToken, "iso8859-1");
				ack.loginData.accountInfo = CommonUtils.byteToString(res.login_data.accountInfo);
				ack.loginData.ticket = res.login_data.ticket;
				ack.loginData.yyCookie = res.login_data.yyCookie;
				ack.loginData.cookie = CommonUtils.byteToString(res.login_data.cookie);
			}
		}
		return ack;
	}

	@Override
	public String getDataString() {
		// Summary of the identifying fields. It includes the phone number and the device id.
		return String.format("deviceId[%s],callbackData[%s],phone[%s],picId[%s]", device_id, callback_data, mobile, pic_id);
	}

	@Override
	public AccountData getAccountData(IUdbResult result) {
		// The phone number fills the account name until a result with login data replaces it with
		// the passport.
		AccountData user = new AccountData();
		user.accountName = mobile;
		user.mobilePhone = mobile;
		user.loginType = LoginStyle.dynamicLogin;
		// Only results carrying login data add the uid, token and ids. The login time comes from
		// the device clock at this call.
		if (result instanceof SMS2LoginResAck && ((SMS2LoginResAck) result).loginData != null) {
			SMS2LoginResAck ack = (SMS2LoginResAck) result;
			user.yyUid = ack.yyuid;
			user.last_loginTime = String.valueOf(System.currentTimeMillis());
			user.accountName = ack.loginData.passport;
			user.accessToken = ack.loginData.accessToken;
			user.accountInfo = ack.loginData.accountInfo;
			user.yyid = ack.loginData.yyid;
			user.udbUid = ack.loginData.udbuid;
		}
		return user;
	}

	@Override
	public String toString4RepeatChecking() {
		// Object.toString gives the class name and identity hash, so two requests with identical
		// fields normally produce different strings.
		return super.toString();
	}

	@Override
	public String toString() {
		return "SMS2LoginReq [context=" + context + ", appid=" + appid + ", mobile=" + mobile + ", pic_id=" + pic_id
				+ ", callback_data=" + callback_data + "]";
	}
}
