/*
 * Builds the second form of the SMS verification code request for lg_udb, where the caller proves
 * identity with a token whose encoding depends on userTokenType, and decodes the reply into a
 * SendSmsCodeAck2. The constructor fills defaults from the device id and UdbConfig, and setters
 * supply user, token, ticket and extra fields. getReqByteData records the local IP, then passes
 * every field plus the output of getUserTokenByte to UdbProtoNative. Replies go through
 * parseResultAck, parseResultData and transResultData in order, each returning null when its input
 * is missing.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.entity.UTT;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

/**
 * 描述 发送短信验证码
 */
public class UdbSendSmsReq2 implements ISocketParams{

    /** 目标模块 */
    private static final String DST_MODULE = "lg_udb";

    /**
     * Key prefix for password tokens; getUserTokenByte appends user to it, so the key differs per
     * user name.
     */
    private String xxTeaHead = "YOUR_XXTEA_KEY";

    private final String TAG = UdbSendSmsReq2.class.getSimpleName();

    /** 上下文(对应到协议里面的context字段) */
    private String context;

    /**
     * Overrides the default context, which is this class's name; the reply's context field is
     * decoded into the ack.
     */
    public void setContext(String context) {

        this.context = context;
    }

    private int appType;

    private String deviceId;

    private String appId;

    private String clientIp;

    private int sdkVerInt;

    private String sdkVerStr;

    private String protocolVer;

    /** yyuid  */
    public long yyuid;

    public void setAppId(String appId) {

        this.appId = appId;
    }

    /**
     * The account id sent with the request; it defaults to 0 in the constructor.
     */
    public void setYYuid(long yyuid) {

        this.yyuid = yyuid;
    }

    public String user;

    public void setUser(String user) {

        this.user = user;
    }

    /**
     * Chooses which branch of getUserTokenByte encodes the token, compared against the UTT
     * constants.
     */
    public int userTokenType;

    public void setUserTokenType(int userTokenType) {

        this.userTokenType = userTokenType;
    }

    /**
     * Held as Object so it can be a String, for a password or account info, or an OtpCode. The
     * runtime type must match userTokenType, or the token is encoded as an empty array.
     */
    private Object userToken;

    public void setUserToken(String userToken){
        this.userToken = userToken;
    }

    public void setUserToken(OtpCode otpCode){
        this.userToken = otpCode;
    }

    private String callbackData;

    public void setCallbackData(String callbackData) {

        this.callbackData = callbackData;
    }

    private String extension;

    public void setExtension(String extension) {

        this.extension = extension;
    }

    /**
     * Read only when userTokenType is TICKET; userToken is ignored in that case.
     */
    private byte[] ticket;
    public void setTicket(byte[] ticket){
        this.ticket = ticket;
    }

    /**
     * PASSWORD with a String gives XXTEA of the SHA-1 string keyed by prefix plus user. TICKET
     * sends the ticket bytes as is, ACNTINFO sends the string's default-charset bytes, and OTPCODE
     * sends a native encoding of session id, otp and appId. Any mismatch, such as TICKET with a
     * null or empty ticket or PASSWORD with an OtpCode, yields an empty array.
     */
    private byte[] getUserTokenByte(){
        byte[] data;
        if (userTokenType == UTT.PASSWORD && userToken instanceof String){
            String sh = CommonUtils.sha1(userToken.toString());
            LogUtil.e( TAG, " getUserTokenByte, password ");
            data = XXTea.encrypt(sh.getBytes(), (xxTeaHead + user).getBytes());
        } else if ( userTokenType == UTT.TICKET && ticket != null && ticket.length > 0){
            LogUtil.e(TAG, " getUserTokenByte, ticket " );
            data = ticket;
        } else if ( userTokenType == UTT.ACNTINFO && userToken instanceof String){
            LogUtil.e(TAG, " getUserTokenByte, accountinfo ");
            data = userToken.toString().getBytes();
        } else if ( userTokenType == UTT.OTPCODE && userToken instanceof OtpCode){
            OtpCode otpCode = (OtpCode) userToken;
            LogUtil.e(TAG, " getUserTokenByte, otp ");
            data = UdbProtoNative.transOtpCode(otpCode.getSessionId(), otpCode.getOtp(), appId);
        } else {
            LogUtil.e(TAG, " getUserTokenByte, illegal param ");
            data = new byte[]{};
        }
        return data;
    }

    /**
     * Defaults: token type PASSWORD, yyuid 0, and empty user, callback data and extension, so a
     * password must be set through setUserToken before sending.
     */
    public UdbSendSmsReq2(){

        context="UdbSendSmsReq2";
        appType = 2;
        deviceId = CommonUtils.getImei();
        appId = UdbConfig.INSTANCE.getAppId();
        sdkVerInt = UdbConfig.INSTANCE.getVerInt();
        sdkVerStr = UdbConfig.INSTANCE.getVerStr();
        protocolVer = UdbConfig.INSTANCE.getVerProto();
        yyuid = 0L;
        user = "";
        userTokenType = UTT.PASSWORD;
        callbackData = "";
        extension = "";
    }

    @Override
    public byte[] getReqByteData() {

        // The local IP is refreshed on each call, so getDataString and the request share the same
        // value.
        clientIp = CommonUtils.getLocalIpAddress();
        LogUtil.i(TAG, " SendSMS getReqByteData , clientIp = %s ", clientIp );
        String str = getDataString();
        LogUtil.e(TAG, "dataString = %s ", str );

        // getUserTokenByte runs here, at encoding time, so any token, ticket or user change made
        // before this call is picked up.
        return UdbProtoNative.toSendSmsReq2(DST_MODULE, context, appId, appType, deviceId, clientIp, sdkVerInt, sdkVerStr, protocolVer, yyuid, user, userTokenType, getUserTokenByte(), callbackData, extension);
    }

    /**
     * Decodes the outer ack; null or empty input gives null without calling native code.
     */
    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] data) {

        LogUtil.i(TAG, " parserResultAck  ");
        UdbProtoParser.TransMsgAck result = null;
        if (data != null && data.length > 0) {
            result = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse( data );
            LogUtil.e(TAG, " transMsgAck result  = %s ", result.result.name());
        } else {
            LogUtil.e(TAG, "parseResultAck: no data!");
        }
        return result;
    }

    /**
     * Decodes the inner trans_msg into UDBSendSmscodeRes2; a null ack or payload gives null.
     */
    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck result) {

        UdbProtoParser.UDBSendSmscodeRes2 resultData = null;
        if (result != null && result.trans_msg != null ) {
            resultData = (UdbProtoParser.UDBSendSmscodeRes2) UdbProtoNative.nativeProtocolParse(result.trans_msg);
            LogUtil.e(TAG, " UDBSendSmscodeRes2 resCode =  %s", resultData.resCode );
        } else {
            LogUtil.i(TAG, " UDBSendSmscodeRes2 result == null ");
        }
        return resultData;
    }

    /**
     * resCode is copied directly, and each non-null byte field becomes a string; absent fields
     * stay null.
     */
    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto proto) {

        SendSmsCodeAck2 sendSmsCodeAck2 = null;
        if (proto != null && proto instanceof UdbProtoParser.UDBSendSmscodeRes2) {
            UdbProtoParser.UDBSendSmscodeRes2 data = (UdbProtoParser.UDBSendSmscodeRes2)proto;
            sendSmsCodeAck2 = new SendSmsCodeAck2();
            if (data.context != null) {
                sendSmsCodeAck2.context = CommonUtils.byteToString(data.context);
            }
            sendSmsCodeAck2.resCode = data.resCode;

            if (data.reason != null) {
                sendSmsCodeAck2.reason = CommonUtils.byteToString(data.reason);
            }

            if (data.description != null) {
                sendSmsCodeAck2.description = CommonUtils.byteToString(data.description);
            }

            if (data.extension != null) {
                sendSmsCodeAck2.extension = CommonUtils.byteToString(data.extension);
            }
            LogUtil.e(TAG, " transResultData, rescode = %d, reason = %s, description = %s ",
                    sendSmsCodeAck2.resCode,
                    sendSmsCodeAck2.reason,
                    sendSmsCodeAck2.description);
        } else {
            LogUtil.i(TAG, " transResultData , ack = null ");
        }
        return sendSmsCodeAck2;
    }

    /**
     * The token, ticket and extension are not included in this log string.
     */
    @Override
    public String getDataString() {

        return String.format( "context = %s, appId = %s, appType = %d, deviceId = %s, "+
                "clientIp = %s, sdkVerInt = %d, sdkVerStr = %s, protocolVer = %s, " +
                "yyuid = %d, user = %s, userTokenType = %d, callbackData = %s ",
                context,
                appId,
                appType,
                deviceId,
                clientIp,
                sdkVerInt,
                sdkVerStr,
                protocolVer,
                yyuid,
                user,
                userTokenType,
                callbackData
        );
    }

    /**
     * An SMS code request carries no account, so this always returns null.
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

        // Object.toString gives the class name and identity hash code, so the key depends on the
        // instance, not on its field values.
        return super.toString();
    }
}
