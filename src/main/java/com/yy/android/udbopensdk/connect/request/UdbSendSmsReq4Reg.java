/*
 * Builds the request that asks the server to send an SMS code for registration, and decodes the
 * server's reply for the socket layer through the ISocketParams contract. Field initializers and
 * the constructor fill app id, device id and version strings from UdbConfig.INSTANCE and
 * CommonUtils; the caller then sets the phone and any overrides before getReqByteData serializes
 * everything through UdbProtoNative. A reply passes through three stages in order: parseResultAck
 * turns raw bytes into a TransMsgAck, parseResultData unpacks its trans_msg into a
 * UDBSendSmscodeRes4Reg, and transResultData copies that into a SendSmsCode4RegAck with byte
 * fields converted to strings. Each stage returns null when its input is null or missing, so one
 * failure yields null at the end.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.SendSmsCode4RegAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;

public class UdbSendSmsReq4Reg implements ISocketParams {

	/**
	 * Passed as the first argument to the native encoder; being public, static and non-final,
	 * reassigning it changes the target module for every later request from any instance.
	 */
	public static String DST_MODULE = "flow_registerd";
	private String xxTeaHead = "XXTEA_KEY_PLACEHOLDER";
	private final String TAG = UdbSendSmsReq4Reg.class.getSimpleName();
	
	
	/**
	 * Has no default and stays null until setPhone is called; getReqByteData passes it on
	 * unchanged.
	 */
	private String phone;
	/** 终端类型 */
	private int appType = 2;
	/** 设备号 */
	private String deviceId = CommonUtils.getImei();
	/** 调用SDk的应用的appId */
	private String appId = UdbConfig.INSTANCE.getAppId();
	/** udb的sdk版本string **/
	private String sdkVerStr;
	/** 协议版本号 */
	private String protocolVer;
		
	/** 调用方附加的参数 */
	private String callbackData;
	
	
	
	/**
	 * Version strings are read from UdbConfig when the object is built, as are deviceId and appId
	 * through their initializers, so later config changes do not reach an existing request.
	 */
	public UdbSendSmsReq4Reg(){
		sdkVerStr = UdbConfig.INSTANCE.getVerStr();
		protocolVer = UdbConfig.INSTANCE.getVerProto();
		// Starts empty so the encoder gets an empty string rather than null unless the caller sets
		// one.
		callbackData = "";
	}
	
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}


	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}


	/**
	 * @return the appType
	 */
	public int getAppType() {
		return appType;
	}


	/**
	 * @param appType the appType to set
	 */
	public void setAppType(int appType) {
		this.appType = appType;
	}





	public String getDeviceId() {
		return deviceId;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}



	public String getCallbackData() {
		return callbackData;
	}


	public void setCallbackData(String callbackData) {
		this.callbackData = callbackData;
	}


	


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	@Override
	public byte[] getReqByteData() {
		// Argument order must match the native sendSmsReq4Reg parameter list; phone and appType
		// come last here.
		return UdbProtoNative.sendSmsReq4Reg(DST_MODULE, appId, deviceId, sdkVerStr,
				protocolVer, callbackData, phone,appType);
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
		UdbProtoParser.UDBSendSmscodeRes4Reg result = null;

		// The inner protocol is parsed only when the envelope carries a trans_msg payload;
		// otherwise null is returned.
		if ((transMsgAck != null && transMsgAck.trans_msg != null)) {

			result = (UdbProtoParser.UDBSendSmscodeRes4Reg) UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
			LogUtil.e(TAG, " UDBSendSmscodeRes4Reg resCode =  %s", result.resCode);
			} else {
				LogUtil.i(TAG, " UDBSendSmscodeRes4Reg result == null ");
		}
		return result;
	}


	/* (non-Javadoc)
	 * @see com.yy.android.udbopensdk.connect.ISocketParams#transResultData(com.yy.android.udbopensdk.parser.UdbProtoParser.UdbProto)
	 */
	@Override
	public IUdbResult transResultData(UdbProtoParser.UdbProto result) {
		SendSmsCode4RegAck ack = null;

		// The instanceof test is also false for null, so any other message type yields a null ack.
		if ((result != null) && result instanceof UdbProtoParser.UDBSendSmscodeRes4Reg) {
			UdbProtoParser.UDBSendSmscodeRes4Reg res = (UdbProtoParser.UDBSendSmscodeRes4Reg) result;
			ack = new SendSmsCode4RegAck();
			// Each byte field is copied only when present, leaving the ack field at its default
			// otherwise; resCode is copied directly.
			if(res.strSeq != null)
				ack.strSeq = CommonUtils.byteToString(res.strSeq);
			ack.resCode = res.resCode;
			if(res.reason != null)
				ack.reason = CommonUtils.byteToString(res.reason);
			if(res.strCallBack != null)
				ack.strCallBack = CommonUtils.byteToString(res.strCallBack);
			LogUtil.e(TAG, " transResultData, rescode = %d, reason = %s, description = %s ", 
					ack.resCode, ack.reason , ack.strCallBack);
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
		// Summary for logs holds only deviceId, callbackData and phone.
		return String.format("deviceId[%s],callbackData[%s],phone[%s]",
				deviceId,callbackData,phone);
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
