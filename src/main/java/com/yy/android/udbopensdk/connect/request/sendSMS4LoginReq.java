/*
 * Builds the request that asks the server to send an SMS login code, and decodes the reply through
 * the ISocketParams contract. Field initializers take app id, device id, versions and the local IP
 * from UdbConfig.INSTANCE and CommonUtils at construction; the caller sets mobile, extension and
 * optional overrides, and getReqByteData hands all twelve values to the native encoder. A reply
 * goes through parseResultAck, then parseResultData, then transResultData, producing a
 * TransMsgAck, a sendSMS4LoginRes and finally a SendSMS4LoginResAck. A null or missing input at
 * any stage makes that stage return null. The context value sent defaults to the creation time and
 * is copied back from the reply into the ack.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.SendSMS4LoginResAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;

public class sendSMS4LoginReq implements ISocketParams {

	/**
	 * First argument to the native encoder; public, static and non-final, so reassigning it
	 * affects every later request from any instance.
	 */
	public static String DST_MODULE = "lg_udb";
	private String xxTeaHead = "XXTEA_KEY_PLACEHOLDER";
	private final String TAG = sendSMS4LoginReq.class.getSimpleName();
	
	/**
	 * Neither extension nor mobile has a default; both stay null until set and are sent unchanged.
	 */
	private String extension;
	private String mobile;
	/** 终端类型 */
	private int termtype = 2;
	/** 设备号 */
	private String device_id = CommonUtils.getImei();
	/** 调用SDk的应用的appId */
	private String appid = UdbConfig.INSTANCE.getAppId();
	/** udb的sdk版本string **/
	private String ver_str = UdbConfig.INSTANCE.getVerStr();
	/** 协议版本号 */
	private int ver_int = UdbConfig.INSTANCE.getVerInt();

	/**
	 * Captured once at construction, so if the address changes before sending, the old one goes
	 * out unless setClient_ip is called.
	 */
	private String client_ip = CommonUtils.getLocalIpAddress();

	/** 调用方附加的参数 */
	private String callback_data = "";


	/**
	 * Sent as an empty string unless setVmToken supplies a value.
	 */
	private String vmToken = "";
	/**
	 * Defaults to the creation time in milliseconds as a decimal string, for example 1234567890123
	 * becomes "1234567890123"; the reply's context is copied into ack.context.
	 */
	private String context ="" + System.currentTimeMillis();
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
	/**
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * @param appid the appid to set
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * @return the termtype
	 */
	public int getTermtype() {
		return termtype;
	}

	/**
	 * @param termtype the termtype to set
	 */
	public void setTermtype(int termtype) {
		this.termtype = termtype;
	}

	/**
	 * @return the device_id
	 */
	public String getDevice_id() {
		return device_id;
	}

	/**
	 * @param device_id the device_id to set
	 */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * @return the client_ip
	 */
	public String getClient_ip() {
		return client_ip;
	}

	/**
	 * @param client_ip the client_ip to set
	 */
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}

	/**
	 * @return the ver_int
	 */
	public int getVer_int() {
		return ver_int;
	}

	/**
	 * @param ver_int the ver_int to set
	 */
	public void setVer_int(int ver_int) {
		this.ver_int = ver_int;
	}

	/**
	 * @return the ver_str
	 */
	public String getVer_str() {
		return ver_str;
	}

	/**
	 * @param ver_str the ver_str to set
	 */
	public void setVer_str(String ver_str) {
		this.ver_str = ver_str;
	}

	/**
	 * @return the vmToken
	 */
	public String getVmToken() {
		return vmToken;
	}

	/**
	 * @param vmToken the vmToken to set
	 */
	public void setVmToken(String vmToken) {
		this.vmToken = vmToken;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the callback_data
	 */
	public String getCallback_data() {
		return callback_data;
	}

	/**
	 * @param callback_data the callback_data to set
	 */
	public void setCallback_data(String callback_data) {
		this.callback_data = callback_data;
	}

	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public byte[] getReqByteData() {
		// Argument order must match the native sendSMS4Login parameter list; this request sends
		// the integer ver_int and the client IP, which the registration request does not.
		return  UdbProtoNative.sendSMS4Login(DST_MODULE,
				 context,
				 appid,
				 termtype,
				 device_id,
				 client_ip,
				 ver_int,
				 ver_str,
				 vmToken,
				 mobile,
				 callback_data,
				 extension);
	}


	@Override
	public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {
		LogUtil.i(TAG, " parserResultAck  ");
		UdbProtoParser.TransMsgAck transMsgAck = null;
		// Null or zero-length input is logged and yields null without calling the native parser.
		if (data == null || data.length <= 0) {
			LogUtil.e(TAG, "parseResultAck: no data!");
		} else {
			// The cast relies on the native parser returning a TransMsgAck for this reply.
			transMsgAck = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
			LogUtil.e(TAG, " transMsgAck result  = %s ", transMsgAck.result.name());
		}

		return transMsgAck;
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#parseResultData(com.yy.android.udbopensdk.parser.UdbProtoParser.TransMsgAck)
	 */
	@Override
	public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck) {
		UdbProtoParser.sendSMS4LoginRes result = null;

		// The inner protocol is parsed only when the envelope carries a trans_msg payload;
		// otherwise null is returned.
		if ((transMsgAck != null && transMsgAck.trans_msg != null)) {

			// The cast relies on trans_msg decoding to a sendSMS4LoginRes.
			result = (UdbProtoParser.sendSMS4LoginRes) UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
			LogUtil.e(TAG, " sendSMS4LoginRes resCode =  %s", result.resCode);
			} else {
				LogUtil.i(TAG, " sendSMS4LoginRes result == null ");
		}
		return result;
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#transResultData(com.yy.android.udbopensdk.parser.UdbProtoParser.UdbProto)
	 */
	@Override
	public IUdbResult transResultData(UdbProtoParser.UdbProto result) {
		SendSMS4LoginResAck ack = null;

		// The instanceof test is also false for null, so any other message type yields a null ack.
		if ((result != null) && result instanceof UdbProtoParser.sendSMS4LoginRes) {
			UdbProtoParser.sendSMS4LoginRes res = (UdbProtoParser.sendSMS4LoginRes) result;
			ack = new SendSMS4LoginResAck();
			// Byte fields are converted only when present, leaving the ack field at its default
			// otherwise; resCode is copied directly.
			if(res.context != null)
				ack.context  = CommonUtils.byteToString(res.context);
			ack.resCode = res.resCode;
			if(res.reason != null)
				ack.reason = CommonUtils.byteToString(res.reason);
			if(res.description != null)
				ack.description = CommonUtils.byteToString(res.description);
			// The extension returned by the server is passed back to the caller alongside the
			// reason and description.
			if(res.extension != null)
				ack.extension = CommonUtils.byteToString(res.extension);
			LogUtil.e(TAG, " transResultData, rescode = %d, reason = %s, description = %s ",
					ack.resCode, ack.reason , ack.description);
		} else {
			LogUtil.i(TAG, " transResultData , ack = null ");
		}

		return ack;
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#getDataString()
	 */
	@Override
	public String getDataString() {
		// Summary for logs holds only device id, callback data and mobile, the last under the
		// label phone.
		return String.format("deviceId[%s],callbackData[%s],phone[%s]",
				device_id,callback_data,mobile);
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#getAccountData(com.yy.android.udbopensdk.callback.IUdbResult)
	 */
	@Override
	public AccountData getAccountData(IUdbResult ack) {
		// This request yields no account data, so callers get null.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#toString4RepeatChecking()
	 */
	@Override
	public String toString4RepeatChecking() {
		// Object.toString gives the class name plus an identity hash, so each instance yields its
		// own key even when all fields are equal.
		return super.toString();
	}
}
