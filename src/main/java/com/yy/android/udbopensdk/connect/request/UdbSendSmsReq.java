/*
 * Builds a request asking the lg_udb module to send an SMS verification code, authorized by a
 * static token, and decodes the reply into a SendSmsCodeAck. Defaults come from field initializers
 * and the constructor (device id, app id, versions), and callers override them with setters.
 * getReqByteData reads the local IP, stores it in clientIp and encodes every field through
 * UdbProtoNative. Replies pass through parseResultAck, parseResultData and transResultData in
 * order, each returning null when its input is missing; this request yields no account data.
 */
package com.yy.android.udbopensdk.connect.request;

import android.text.TextUtils;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

/**
 * 描述	发送短信验证码请求
 */
public class UdbSendSmsReq implements ISocketParams {

    /** 目标模块 */
    private static final String DST_MODULE = "lg_udb";

    private final String TAG = UdbSendSmsReq.class.getSimpleName();

    /**
     * Fixed context string with no setter, so every request and its echoed reply context carry
     * this value.
     */
    private String context = "UDBSendSmscodeReq";

    private String appId = "";

    private int verInt = 1;

    private String verStr = "";

    /**
     * Defaults to guest. It is also appended to the XXTEA key when stt is 0, so it must be set
     * before getReqByteData.
     */
    private String user = "guest";

    /**
     * Static token type. With 0 the token is treated as a password and is hashed and encrypted;
     * with any other value its bytes are sent unchanged.
     */
    private short stt = 0;

    /**
     * Empty by default; while it stays empty, getReqByteData builds no request.
     */
    private String staticToken = "";

    private String extension = "";

    /**
     * Key prefix only: the real key is this followed by user, so the same token encrypts
     * differently for each user name.
     */
    private String xxTeaHead = "YOUR_XXTEA_KEY";

    private String macAddress;

    /**
     * macAddress takes the value returned by CommonUtils.getImei; the version values go through
     * their setters.
     */
    public UdbSendSmsReq() {

        macAddress = CommonUtils.getImei();
        appId = UdbConfig.INSTANCE.getAppId();
        setVerStr(UdbConfig.INSTANCE.getVerStr());
        setVerInt(UdbConfig.INSTANCE.getVerInt());
    }

    public String getContext() {

        return context;
    }

    public String getAppId() {

        return appId;
    }

    public void setAppId(String appId) {

        this.appId = appId;
    }

    private String clientIp;

    public String getClientIp() {

        return clientIp;
    }

    public void setClientIp(String clientIp) {

        this.clientIp = clientIp;
    }

    public String getExtension() {

        return extension;
    }

    public void setExtension(String extension) {

        this.extension = extension;
    }

    public String getMacAddress() {

        return macAddress;
    }

    public void setMacAddress(String macAddress) {

        this.macAddress = macAddress;
    }

    public String getStaticToken() {

        return staticToken;
    }

    public void setStaticToken(String staticToken) {

        this.staticToken = staticToken;
    }

    public short getStt() {

        return stt;
    }

    public void setStt(short stt) {

        this.stt = stt;
    }

    public String getUser() {

        return user;
    }

    public void setUser(String user) {

        this.user = user;
    }

    public int getVerInt() {

        return verInt;
    }

    public void setVerInt(int verInt) {

        this.verInt = verInt;
    }

    public String getVerStr() {

        return verStr;
    }

    public void setVerStr(String verStr) {

        this.verStr = verStr;
    }

    /**
     * Builds the request bytes, or a zero-length array when no static token is set.
     */
    @Override
    public byte[] getReqByteData() {

        byte[] data;
        // The local IP is read on each call and stored, so getDataString logs the same address
        // that is sent.
        String clientIpsLocal = CommonUtils.getLocalIpAddress();
        LogUtil.i(TAG, " login toSendSmsReq , clientIp = %s ", clientIpsLocal);
        setClientIp(clientIpsLocal);
        String str = getDataString();
        LogUtil.e(TAG, "dataString = %s ", str);
        // TextUtils.isEmpty covers both null and empty tokens, and both skip encoding.
        if (!TextUtils.isEmpty(staticToken)) {

            // Default payload for stt other than 0: the token's raw default-charset bytes.
            byte[] encryptData = staticToken.getBytes();
            // stt 为 0 时静态令牌是密码,需加密
            if (stt == 0) {
                String sh = CommonUtils.sha1(staticToken);
                encryptData = XXTea.encrypt(sh.getBytes(), (xxTeaHead + getUser()).getBytes());
            }

            data = UdbProtoNative.toSendSmsReq(
                    getContext(),
                    getAppId(),
                    getMacAddress(),
                    DST_MODULE,
                    clientIpsLocal,
                    getVerInt(),
                    getVerStr(),
                    getUser(),
                    getStt(),
                    encryptData,
                    getExtension());
        } else {
            LogUtil.e(TAG, " staticToken error ");
            // No request is built and callers receive a zero-length array.
            data = "".getBytes();
        }
        return data;
    }

    /**
     * Decodes the outer ack; null or empty input returns null without calling native code.
     */
    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {

        LogUtil.i(TAG, " UdbSendSmsAck parserResultAck  ");
        UdbProtoParser.TransMsgAck result = null;
        if (data != null && data.length > 0) {
            result = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(data);
        } else {
            LogUtil.e(TAG, "parseResultAck: no data!");
        }
        return result;
    }

    /**
     * Decodes the inner trans_msg into UDBSendSmscodeRes; a null ack or payload yields null.
     */
    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck result) {

        UdbProtoParser.UDBSendSmscodeRes resultData = null;
        if (result != null && result.trans_msg != null) {
            resultData = (UdbProtoParser.UDBSendSmscodeRes) UdbProtoNative.nativeProtocolParse(result.trans_msg);
        } else {
            LogUtil.i(TAG, " UDBSendSmscodeRes result == null ");
        }
        return resultData;
    }

    /**
     * Copies _rescode and turns each non-null byte field into a string; null source fields stay
     * null in the ack.
     */
    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto proto) {

        SendSmsCodeAck sendSmsCodeAck = null;
        if (proto != null && proto instanceof UdbProtoParser.UDBSendSmscodeRes) {
            UdbProtoParser.UDBSendSmscodeRes data = (UdbProtoParser.UDBSendSmscodeRes) proto;
            sendSmsCodeAck = new SendSmsCodeAck();
            sendSmsCodeAck.resCode = data._rescode;
            if (data._context != null) {
                sendSmsCodeAck.context = CommonUtils.byteToString(data._context);
            }

            if (data._extension != null) {
                sendSmsCodeAck.extension = CommonUtils.byteToString(data._extension);
            }

            if (data._reason != null) {
                sendSmsCodeAck.reason = CommonUtils.byteToString(data._reason);
            }
        } else {
            LogUtil.i(TAG, " sendSmsCodeAck  ResultData == null ");
        }
        return sendSmsCodeAck;
    }

    /**
     * staticToken is always printed as *** so the token never appears in this string; extension is
     * not included.
     */
    @Override
    public String getDataString() {

        return String.format("context = %s,appId= %s,macAddress = %s,clientIp = %s,verInt = %s,verStr = %s,user = %s,stt = %s,staticToken = %s",
                context,
                appId,
                macAddress,
                clientIp,
                verInt,
                verStr,
                user,
                stt,
                "***");
    }

    /**
     * Sending an SMS code creates no account, so this always returns null.
     */
    @Override
    public AccountData getAccountData(IUdbResult resultData) {

        return null;
    }

    /**
     * 描述 返回用于检查重复请求的关键字符串
     */
    @Override
    public String toString4RepeatChecking() {

        // Object.toString gives the class name and identity hash code, so two instances with equal
        // fields still produce different keys.
        return super.toString();
    }
}
