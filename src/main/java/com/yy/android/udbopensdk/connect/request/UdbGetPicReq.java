/*
 * Builds a request for a picture verification code from the lg_piccode service module and decodes
 * its reply. Callers set the public fields, then getReqByteData passes them to native encoding
 * along with the configured app id and the device IMEI. A reply moves from raw socket bytes to a
 * TransMsgAck in parseResultAck, then to a GetPicCodeRep in parseResultData, then to a
 * GetPicCodeAck in transResultData, each stage taking the previous one's output. Every stage
 * returns null for null or empty input, so a missing reply passes through as null.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;

/**
 * 向UDB服务器发送获取图片验证码的请求的载体类
 */
public class UdbGetPicReq implements ISocketParams {
    private final String TAG = UdbGetPicReq.class.getSimpleName();

    private static final String DST_MODULE = "lg_piccode";//服务模块名

    public String strSeq; //推送至pcs,用于pcs之间交互的序号

    public int uPicCodeType; //图片验证类型，定义了图片验证码的功能

    public long uYyuid; //用户的YYUID

    public String strExtraData; //扩展数据

    public UdbGetPicReq() {
    }

    @Override
    public byte[] getReqByteData() {
        // The IMEI fills the native call's device address argument.
        String macAddress = CommonUtils.getImei();
        String dataString = getDataString();
        LogUtil.i(TAG, "dataString = %s ", dataString);
        // The app id is read from UdbConfig on every call rather than held by this object, and the
        // fields are passed exactly as set, including nulls.
        return UdbProtoNative.getPicCodeReq(UdbConfig.INSTANCE.getAppId(), macAddress, DST_MODULE,
                strSeq, uPicCodeType, uYyuid, strExtraData
        );
    }

    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] socketHeader) {
        LogUtil.i(TAG, " UdbGetPicReq parserResultAck  ");
        UdbProtoParser.TransMsgAck transMsgAck = null;
        if (socketHeader != null && socketHeader.length > 0) {
            // The cast expects the native parser to return a TransMsgAck; any other type throws
            // ClassCastException.
            transMsgAck = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(socketHeader);
        } else {
            LogUtil.e(TAG, "parseResultAck: no data!");
        }

        return transMsgAck;
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck) {
        UdbProtoParser.GetPicCodeRep result = null;
        if (transMsgAck != null && transMsgAck.trans_msg != null) {
            // Only a non-null ack with a non-null trans_msg reaches the native parser, and the
            // cast expects a GetPicCodeRep back.
            result = (UdbProtoParser.GetPicCodeRep) UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
        } else {
            LogUtil.i(TAG, " udbLoginRes result == null ");
        }
        return result;

    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto uproto) {
        GetPicCodeAck getPicCodeAck = null;
        // A proto of another type yields a null ack, the same as a null proto.
        if (uproto != null && uproto instanceof UdbProtoParser.GetPicCodeRep) {
            UdbProtoParser.GetPicCodeRep getPicCodeRep = (UdbProtoParser.GetPicCodeRep) uproto;
            getPicCodeAck = new GetPicCodeAck();
            if (getPicCodeRep.strInternalId != null) {
                getPicCodeAck.strInternalId = CommonUtils.byteToString(getPicCodeRep.strInternalId);
            }

            if (getPicCodeRep.strSeq != null) {
                getPicCodeAck.strSeq = CommonUtils.byteToString(getPicCodeRep.strSeq);
            }

            if (getPicCodeRep.strImg != null) {
                // Cloning gives the ack its own image bytes, separate from the parsed reply.
                getPicCodeAck.imgByte = getPicCodeRep.strImg.clone();
            }

            // The result code is copied even when the string fields were null and left unset.
            getPicCodeAck.uRes = getPicCodeRep.uRes;
            LogUtil.i(TAG, " transResultData  GetPicCodeAck , ack  = %s", getPicCodeAck.toString());
        } else {
            LogUtil.i(TAG, " transResultData  GetPicCodeAck result == null ");
        }

        return getPicCodeAck;
    }

    @Override
    public String getDataString() {
        return String.format(" strSeq = %s , strAppId = %s, uPicCodeType = %s," +
                        "uYyuid = %s,strExtraData = %s",
                strSeq, UdbConfig.INSTANCE.getAppId(), uPicCodeType, uYyuid, strExtraData
        );
    }

    @Override
    public String toString4RepeatChecking() {
        // Uses Object's identity-based string, so two requests with equal fields are not matched
        // by their values.
        return super.toString();
    }



    @Override
    public AccountData getAccountData(IUdbResult result) {
        return null;//not support this function
    }
}
