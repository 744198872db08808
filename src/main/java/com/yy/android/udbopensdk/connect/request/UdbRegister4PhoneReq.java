/*
 * Builds a phone-number registration request for the flow_registerd module and turns the server's
 * reply into a local account record. The constructor fills device, app and version fields from
 * CommonUtils and UdbConfig, and setters supply phone, password and SMS code before getReqByteData
 * encodes them through UdbProtoNative. The reply is decoded by parseResultAck, parseResultData and
 * transResultData in that order, each taking the previous step's output and returning null when it
 * has nothing to work on. getAccountData then maps the final ack onto an AccountData record.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.Register4PhoneAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

import java.io.UnsupportedEncodingException;

/**
 * 描述	UDB手机注册请求
 */
public class UdbRegister4PhoneReq implements ISocketParams {

    /** 目标模块 */
    public static String DST_MODULE = "flow_registerd";

    /**
     * Plain password; getReqByteData calls toString on it, so it must be set to a non-null value
     * before the request is built.
     */
    private String strPwd;

    public String getStrPwd() {

        return strPwd;
    }

    public void setStrPwd(String strPwd) {

        this.strPwd = strPwd;
    }

    /**
     * SMS verification code, passed to the native encoder unchanged as the last argument.
     */
    private String strSmsCode;

    public String getStrSmsCode() {

        return strSmsCode;
    }

    public void setStrSmsCode(String strSmsCode) {

        this.strSmsCode = strSmsCode;
    }

    /**
     * Key for XXTEA-encrypting the password hash; its bytes come from the platform default
     * charset.
     */
    private String xxTeaHead = "YOUR_REGISTER_XXTEA_KEY";

    private final String TAG = UdbRegister4PhoneReq.class.getSimpleName();

    private String deviceId;

    private String appId;

    private String sdkVerStr;

    private String protocolVer;

    private String callbackData;

    /**
     * deviceId, appId and the two version strings are read once here, so an instance keeps these
     * values unless a setter replaces them; appType starts at 2 and callbackData at empty.
     */
    public UdbRegister4PhoneReq() {

        appType = 2;
        deviceId = CommonUtils.getImei();
        appId = UdbConfig.INSTANCE.getAppId();
        sdkVerStr = UdbConfig.INSTANCE.getVerStr();
        protocolVer = UdbConfig.INSTANCE.getVerProto();
        callbackData = "";
    }

    private int appType;

    public String getAppId() {

        return appId;
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    public int getAppType() {

        return appType;
    }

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

    private String phone;

    public String getPhone() {

        return phone;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    /**
     * Encodes the full request; the password is never sent as given.
     */
    @Override
    public byte[] getReqByteData() {

        // SHA-1 digest string of the password, which XXTEA then encrypts with xxTeaHead.
        String s = CommonUtils.sha1(strPwd.toString());
        LogUtil.e(TAG, " getUserTokenByte, password ");
        byte[] encryptData = XXTea.encrypt(s.getBytes(), xxTeaHead.getBytes());
        try {
            new String(encryptData, "iso8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Argument order must match the native registerByPhone signature; the encrypted password
        // goes between appType and the SMS code.
        return UdbProtoNative.registerByPhone(
                DST_MODULE,
                appId,
                deviceId,
                sdkVerStr,
                protocolVer,
                callbackData,
                phone,
                appType,
                encryptData,
                strSmsCode);
    }

    /**
     * First decoding stage: null or empty input gives null, otherwise the native parser's output
     * is cast to TransMsgAck.
     */
    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {

        LogUtil.i(TAG, " parserResultAck  ");
        UdbProtoParser.TransMsgAck result = null;
        if (data != null && data.length > 0) {
            result = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
            LogUtil.e(TAG, " transMsgAck result  = %s ", result.result.name());
        } else {
            LogUtil.e(TAG, "parseResultAck: no data!");
        }
        return result;
    }

    /**
     * Second stage: decodes the ack's inner trans_msg payload into UdbRegister4PhoneRes; a null
     * ack or payload gives null.
     */
    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck result) {

        UdbProtoParser.UdbRegister4PhoneRes resultData = null;
        if (result != null && result.trans_msg != null) {
            resultData = (UdbProtoParser.UdbRegister4PhoneRes) UdbProtoNative.nativeProtocolParse(result.trans_msg);
            LogUtil.e(TAG, " UDBSendSmscodeRes4Reg resCode =  %s", resultData.resCode);
        } else {
            LogUtil.i(TAG, " UDBSendSmscodeRes4Reg result == null ");
        }
        return resultData;
    }

    /**
     * Third stage: numeric fields are copied directly, and each byte field becomes a string only
     * when it is non-null, so missing fields stay null in the ack.
     */
    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto proto) {

        Register4PhoneAck registerAck = null;
        if (proto != null && proto instanceof UdbProtoParser.UdbRegister4PhoneRes) {
            UdbProtoParser.UdbRegister4PhoneRes data = (UdbProtoParser.UdbRegister4PhoneRes) proto;
            registerAck = new Register4PhoneAck();
            if (data.strSeq != null) {
                registerAck.strSeq = CommonUtils.byteToString(data.strSeq);
            }
            registerAck.resCode = data.resCode;
            registerAck.yyid = data.yyid;
            registerAck.yyuid = data.yyuid;
            if (data.passport != null) {
                registerAck.passport = CommonUtils.byteToString(data.passport);
            }
            if (data.reason != null) {
                registerAck.reason = CommonUtils.byteToString(data.reason);
            }
            // ms0 is decoded as ISO-8859-1, which maps each byte to exactly one char, so the bytes
            // can be recovered unchanged when the value is used as an access token.
            if (data.ms0 != null) {
                registerAck.ms0 = CommonUtils.byteToString(data.ms0, "iso8859-1");
            }
            LogUtil.e(TAG, " transResultData, rescode = %d, reason = %s, description = %s ",
                    registerAck.resCode,
                    registerAck.reason,
                    registerAck.passport);
        } else {
            LogUtil.i(TAG, " transResultData , ack = null ");
        }
        return registerAck;
    }

    /**
     * Only device id, callback data and phone are included; the password and SMS code are left out
     * of this log string.
     */
    @Override
    public String getDataString() {

        return String.format("deviceId[%s],callbackData[%s],phone[%s]",
                deviceId,
                callbackData,
                phone
        );
    }

    /**
     * Returns null unless given a Register4PhoneAck. Otherwise passport becomes accountName and
     * ms0 becomes accessToken, the last login time is the current epoch milliseconds as a string,
     * and login type and udbUid are 0 while accountInfo is empty.
     */
    @Override
    public AccountData getAccountData(IUdbResult resultData) {

        AccountData struct = new AccountData();
        if (resultData != null && resultData instanceof Register4PhoneAck) {
            Register4PhoneAck ack = (Register4PhoneAck) resultData;
            if (ack != null) {
                LogUtil.e(TAG, " getAccountData, record ");
                struct.yyid = ack.yyid;
                struct.yyUid = ack.yyuid;
                struct.accountName = ack.passport;
                struct.last_loginTime = String.valueOf(System.currentTimeMillis());
                struct.last_loginType = 0;
                struct.udbUid = 0;
                struct.accountInfo = "";
                struct.accessToken = ack.ms0;
                LogUtil.e(TAG, " getAccountData, record [" + struct.toString() + "]");
                return struct;
            }
        }
        return null;
    }

    /**
     * 描述 返回用于检查重复请求的关键字符串
     */
    @Override
    public String toString4RepeatChecking() {

        // Object.toString gives the class name plus the identity hash code, so the key depends on
        // this instance, not on its field values.
        return super.toString();
    }
}
