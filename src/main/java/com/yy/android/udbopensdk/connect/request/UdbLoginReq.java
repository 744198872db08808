/*
 * Carries one login attempt to the lg_udb service module and turns the reply into a LoginAck. The
 * constructor seeds device id, app id and version from CommonUtils and UdbConfig. Setters then
 * supply the credentials, and getReqByteData reads the local IP, encodes the password or ticket
 * plus any dynamic-verification answer, and hands everything to native encoding. A reply passes
 * from socket bytes to a TransMsgAck in parseResultAck, then to a UdbLoginRes in parseResultData,
 * then to a LoginAck in transResultData, with private helpers converting the login data, jump
 * tokens and picture-code challenge. getAccountData merges the submitted credentials with that
 * ack's login data into an AccountData.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于向UDB服务器发送登录请求的载体类
 */
public class UdbLoginReq implements ISocketParams {
    private final String TAG = UdbLoginReq.class.getSimpleName();

    private static final String DST_MODULE = "lg_udb";//服务模块名
    private String context = "UDBLoginReq";// 用于多个包在不同服务器处理时的回传凭证
    private String appId = "";//接入这的appid
    private String macAddress;//设备的imei或者mac信息
    private String clientIp;//当前的本地ip
    private int verInt = 1;//UDB产品的接入端的版本号
    private String verStr = "";//UDB产品的接入端的版本号 字符串格式
    private short loginType = 0;//UDB定义的登录方式
    private short dynamicStra = 0;//动态密码方式

    private String user = "guest";// yy证件号
    private short stt = 0;// 0代表静态密码登录 1 代表静态TOKEN登录(ticket)
    private String staticToken = ""; //静态密码或token

    /**
     * Raw ticket sent without encryption when stt is 1 and loginType is 0; it is set through
     * setStaticTicket.
     */
    private byte[] ticket;

    private String extension = "";//扩展字段

    private DynamicToken dynamicToken;// 用于动态密码验证码输入使用，不需要动态密码时可传入null

    private String[] jumpAppids; //请填写 需要 换取token的appid

    private String[] jumpSession;// 请填登陆后的session

    /**
     * Prefix joined with the user name to form the XXTea key for the password digest.
     */
    private String xxTeaHead = "YOUR_XXTEA_KEY_HEAD";

    public String getContext() {
        return context;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public short getDynamicStra() {
        return dynamicStra;
    }

    public void setDynamicStra(short dynamicStra) {
        this.dynamicStra = dynamicStra;
    }

    public DynamicToken getDynamicToken() {
        return dynamicToken;
    }

    public void setDynamicToken(DynamicToken dynamicToken) {
        this.dynamicToken = dynamicToken;
    }

    public String[] getJumpAppids() {
        return jumpAppids;
    }

    public void setJumpAppids(String[] jumpAppids) {
        // Clones the array so later changes by the caller don't alter this request. A null
        // argument throws NullPointerException, while the getter hands back the internal array.
        this.jumpAppids = jumpAppids.clone();
    }

    public String[] getJumpSession() {
        return jumpSession;
    }

    public void setJumpSession(String[] jumpSession) {
        // Same copy-on-set as setJumpAppids, so a null argument throws here as well.
        this.jumpSession = jumpSession.clone();
    }

    public short getLoginType() {
        return loginType;
    }

    public void setLoginType(short loginType) {
        this.loginType = loginType;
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

    public void setStaticTicket(byte[] ticket) {
        // Keeps the caller's array reference; no copy is made.
        this.ticket = ticket;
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

    public UdbLoginReq() {
        // Seeds device id, app id and version from CommonUtils and UdbConfig, replacing the field
        // defaults; setters may still override them before sending.
        setMacAddress(CommonUtils.getImei());
        appId = UdbConfig.INSTANCE.getAppId();
        setVerInt(UdbConfig.INSTANCE.getVerInt());
        setVerStr(UdbConfig.INSTANCE.getVerStr());
    }

    @Override
    public byte[] getReqByteData() {
        // The local IP is fetched on each call and stored, so the logged data string and the
        // encoded request use the same current address.
        String clientIpStr = CommonUtils.getLocalIpAddress();
        LogUtil.i(TAG, " login getReqByteData , clientIp = %s ", clientIpStr);
        setClientIp(clientIpStr);
        String dataString = getDataString();
        LogUtil.e(TAG, "dataString = %s ", dataString);
        byte[] staticTokenByte = getStaticTokenByte();

        byte[] dynamicByte = getDynamicByte();
        // Arguments are positional and must match the native encoder's parameter order; jump
        // appids and sessions are null if never set.
        return UdbProtoNative.toLoginReq(getMacAddress(), getAppId(), DST_MODULE, getContext(),
                clientIpStr, getVerInt(), getVerStr(),
                getLoginType(), getDynamicStra(), getUser(),
                getStt(), staticTokenByte, dynamicByte,
                getJumpAppids(), getJumpSession(), getExtension()
        );
    }

    /**
     * Picks the dynamic-verification payload from dynamicStra: 16 encodes a security question and
     * answer, 1 encodes a picture code id and the typed code, and any other value sends the raw
     * tokenContext bytes. A null dynamicToken, or a null matching sub-object, gives an empty
     * array; for example, dynamicStra 1 with loginPicCode null sends zero bytes.
     */
    private byte[] getDynamicByte() {
        byte[] nextNeedByte;
        if (dynamicToken == null) {
            // An empty array rather than null, so the native call always gets a byte array.
            nextNeedByte = "".getBytes();
        } else {
            switch (dynamicStra) {
                case 16://登录密保
                    if (dynamicToken.loginSecq != null) {
                        // The answer is masked in the log, and only the question appears in clear.
                        LogUtil.e(TAG, " dynamicToken.getSecqQue() = %s,dynamicToken.getSecqAns() = %s",
                                dynamicToken.getSecqQue(),
                                maskSecret(dynamicToken.getSecqAns())
                        );
                        nextNeedByte = UdbProtoNative.transLoginSecq(dynamicToken.getSecqQue(),
                                dynamicToken.getSecqAns());
                    } else {
                        nextNeedByte = "".getBytes();
                    }

                    break;
                case 1: //图片验证码
                    if (dynamicToken.loginPicCode != null) {
                        LogUtil.e(TAG, " dynamicToken.getPicCodeId() = %s,dynamicToken.getSecqAns() = %s",
                                dynamicToken.getPicCodeId(),
                                dynamicToken.getPicValiCode()
                        );
                        nextNeedByte = UdbProtoNative.transLoginPicCode(dynamicToken.getPicCodeId(),
                                dynamicToken.getPicValiCode());
                    } else {
                        nextNeedByte = "".getBytes();
                    }

                    break;
                default:
                    // getBytes uses the platform default charset.
                    nextNeedByte = dynamicToken.tokenContext != null ? dynamicToken.tokenContext.getBytes() : "".getBytes();
                    break;
            }

        }
        return nextNeedByte;
    }

    //静态密码加密
    private byte[] getStaticTokenByte() {
        // Only the pair stt 1 and loginType 0 sends the ticket as is, which is null if
        // setStaticTicket was never called. stt 1 with any other loginType still takes the digest
        // path below and encrypts staticToken.
        if (stt == 1 &&
                loginType == 0) {//使用ticket时直接传递，不用加密
            return ticket;
        } else {//用户输入的密码进行摘要加密
            if (staticToken != null) {
                // The password is sent as a CommonUtils.sha1 digest encrypted with XXTea. The key
                // includes the user name, so setUser must run before the request is built.
                String staticTokenEncry = CommonUtils.sha1(staticToken);
                String xxTeaKey = xxTeaHead + getUser();
                return XXTea.encrypt(staticTokenEncry.getBytes(),
                        xxTeaKey.getBytes()
                );

            } else {
                // A null staticToken sends an empty array instead of failing.
                return "".getBytes();
            }
        }

    }

    // 日志中不输出敏感信息
    private static String maskSecret(Object secret) {
        // Any non-null value becomes the same fixed mask, so logs show only whether a secret was
        // present, not its length.
        return secret == null ? "null" : "******";
    }


    @Override
    public UdbProtoParser.TransMsgAck parseResultAck(byte[] socketHeader) {
        LogUtil.i(TAG, " parserResultAck  ");
        UdbProtoParser.TransMsgAck transMsgAck = null;
        // Null or empty socket bytes skip native parsing and return null.
        if (socketHeader != null && socketHeader.length > 0) {
            transMsgAck = (UdbProtoParser.TransMsgAck) UdbProtoNative.nativeParse(socketHeader);
            LogUtil.e(TAG, " transMsgAck result  = %s ", transMsgAck.result.name());
        } else {
            LogUtil.e(TAG, "parseResultAck: no data!");
        }
        return transMsgAck;
    }

    @Override
    public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck) {
        UdbProtoParser.UdbLoginRes result = null;
        // Only a non-null ack with a non-null trans_msg reaches the native parser; otherwise null
        // is returned.
        if (transMsgAck != null && transMsgAck.trans_msg != null) {
            result = (UdbProtoParser.UdbLoginRes) UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
            LogUtil.e(TAG, " udbLoginRes resCode =  %s", result.resCode);
            LogUtil.i(TAG, " _login_data  = {%s} ", String.valueOf(result._login_data));

        } else {
            LogUtil.i(TAG, " udbLoginRes result == null ");
        }
        return result;
    }

    @Override
    public IUdbResult transResultData(UdbProtoParser.UdbProto uproto) {
        LogUtil.i(TAG, " transResult  ");
        LoginAck loginAck = null;
        if (uproto != null && uproto instanceof UdbProtoParser.UdbLoginRes) {
            UdbProtoParser.UdbLoginRes udbLoginRes = (UdbProtoParser.UdbLoginRes) uproto;
            loginAck = new LoginAck();
            // Byte fields missing from the reply leave the matching ack fields unset, while
            // resCode and dynamicStra are always copied.
            if (udbLoginRes.context != null) {
                loginAck.context = CommonUtils.byteToString(udbLoginRes.context);
            }
            loginAck.resCode = udbLoginRes.resCode;
            if (udbLoginRes.reason != null) {
                loginAck.reason = CommonUtils.byteToString(udbLoginRes.reason);
            }
            loginAck.dynamicStra = udbLoginRes.dynamicStra;
            if (udbLoginRes.extension != null) {
                loginAck.extension = CommonUtils.byteToString(udbLoginRes.extension);
            }
            // Both helpers return null when the reply lacks login data or a token list, so these
            // ack fields may be null.
            loginAck.loginData = transLoginData(udbLoginRes);
            loginAck.jumpTokens = transToken(udbLoginRes);
            if (udbLoginRes.nextNeed != null) {
                LogUtil.e(TAG, " dynamicStra = %s ", loginAck.dynamicStra);
                // Tests bit 0 only: dynamicStra 17 (16 plus 1) still decodes nextNeed as a
                // picture-code challenge, while 16 alone stores nextNeed as text in
                // nextNeedContext.
                if ((udbLoginRes.dynamicStra & 1) == 1) {//需要图片验证码
                    LogUtil.e(TAG, "native parse next Need");
                    UdbProtoParser.PPicCodeLoad picCodeLoad =
                            (UdbProtoParser.PPicCodeLoad) UdbProtoNative.nativeParsePicCode(udbLoginRes.nextNeed);
                    loginAck.nextNeedPicCode = transPicCode(picCodeLoad);
                } else {
                    loginAck.nextNeedContext = CommonUtils.byteToString(udbLoginRes.nextNeed);
                    // Logs the byte length of nextNeed, not its content, beside the decoded text.
                    LogUtil.e(TAG, "udbLoginRes.nextNeed = %s,  loginAck.nextNeedContext = %s ", udbLoginRes.nextNeed.length, loginAck.nextNeedContext);
                }
            }

        } else {
            LogUtil.i(TAG, " transResultData , loginAck  == null ");
        }
        return loginAck;
    }

    /**
     * Copies the picture-code fields into the SDK type; null in gives null out.
     */
    private LoginAck.PicCodeLoadAck transPicCode(UdbProtoParser.PPicCodeLoad picCodeLoad) {
        LoginAck.PicCodeLoadAck picCodeLoadAck = null;
        if (picCodeLoad != null) {
            picCodeLoadAck = new LoginAck.PicCodeLoadAck();
            picCodeLoadAck.picCode = picCodeLoad._pic_code;
            picCodeLoadAck.picId = CommonUtils.byteToString(picCodeLoad._pic_id);
            picCodeLoadAck.reason = CommonUtils.byteToString(picCodeLoad._reason);
        } else {
            LogUtil.i(TAG, " transPicCode , picCodeLoad  == null ");
        }
        return picCodeLoadAck;
    }

    /**
     * Converts the nested login data, turning byte fields into strings with
     * CommonUtils.byteToString and copying numeric ids directly.
     */
    private LoginAck.LoginDataAck transLoginData(UdbProtoParser.UdbLoginRes udbLoginRes) {
        LogUtil.i(TAG, " transLoginData  begin");
        LoginAck.LoginDataAck loginDataAck = null;
        if (udbLoginRes._login_data != null) {
            LogUtil.i(TAG, " _login_data  = {%s} ", udbLoginRes._login_data.toString());
            loginDataAck = new LoginAck.LoginDataAck();
            loginDataAck.yyUid = udbLoginRes._login_data._yyuid;
            loginDataAck.yyId = udbLoginRes._login_data._yyid;
            LogUtil.i(TAG, "  loginDataAck.yyUid = %s,", loginDataAck.yyUid);
            loginDataAck.udbUid = udbLoginRes._login_data._udbuid;
            loginDataAck.passport = CommonUtils.byteToString(udbLoginRes._login_data._passport);
            loginDataAck.accessToken = CommonUtils.byteToString(udbLoginRes._login_data._accessToken);
            loginDataAck.accountInfo = CommonUtils.byteToString(udbLoginRes._login_data._accountInfo);
            loginDataAck.mobileMask = CommonUtils.byteToString(udbLoginRes._login_data._mobile_mask);
        } else {
            LogUtil.i(TAG, " transLoginData  loginDataAck == null ");
        }
        return loginDataAck;
    }

    /**
     * Keeps the server's order; an empty token list gives an empty list, while a missing one gives
     * null.
     */
    private List<LoginAck.JumpTokenAck> transToken(UdbProtoParser.UdbLoginRes udbLoginRes) {
        List<LoginAck.JumpTokenAck> list = null;
        if (udbLoginRes._jump_tokens != null) {
            int listSize = udbLoginRes._jump_tokens.size();
            LogUtil.i(TAG, " transLoginData_jump_tokens , list  size ==  " + listSize);
            list = new ArrayList<>();
            for (int i = 0; i < listSize; i++) {
                UdbProtoParser.JumpToken uJumpToken = udbLoginRes._jump_tokens.get(i);
                LoginAck.JumpTokenAck jumpTokenAck = new LoginAck.JumpTokenAck();
                jumpTokenAck.appId = CommonUtils.byteToString(uJumpToken._appid);
                jumpTokenAck.reason = CommonUtils.byteToString(uJumpToken._reason);
                jumpTokenAck.token = CommonUtils.byteToString(uJumpToken._token);
                jumpTokenAck.result = uJumpToken._result;
                list.add(jumpTokenAck);
            }
        } else {
            LogUtil.i(TAG, " transLoginData , list == null ");
        }
        return list;
    }

    @Override
    public String getDataString() {
        // A null dynamicToken appears as an empty string in the data string.
        String dynamicStr = "";
        if (dynamicToken != null) {
            dynamicStr = dynamicToken.toString();
        }
        // Reports the clientIp stored by the latest getReqByteData call, which is null before the
        // first call.
        return String.format("context = %s,appId= %s,macAddress = %s,clientIp = %s,verInt = %s,verStr = %s,loginType = %s," +
                        "dynamicStra = %s,user = %s,stt = %s,staticToken = %s,dynamicToken = %s",
                context, appId, macAddress, clientIp, verInt, verStr, loginType,
                dynamicStra, user, stt, maskSecret(staticToken), dynamicStr
        );

    }

    @Override
    public String toString4RepeatChecking() {
        // Identity-based, so two requests with equal fields are not matched by their values.
        return super.toString();
    }

    @Override
    public AccountData getAccountData(IUdbResult result) {
        // stt 0 stores staticToken as the password, and any other stt stores it as accountInfo. A
        // LoginAck with loginData then adds the identity fields and replaces accountInfo with the
        // server's value. Without login data, only name, type and credential are set.
        AccountData accountData = new AccountData();
        accountData.accountName = getUser();
        // Records stt, not the loginType field, as the account's login type.
        accountData.loginType = stt;
        if (stt == 0) {
            LogUtil.e(TAG, "  staticToken = %s", maskSecret(staticToken));
            accountData.pwd = staticToken;
        } else {
            accountData.accountInfo = staticToken;
        }
        if (result != null && result instanceof LoginAck) {//登录成功后补充账号信息
            LoginAck.LoginDataAck loginDataAck = ((LoginAck) result).loginData;
            if (loginDataAck != null) {
                accountData.mobilePhone = loginDataAck.mobileMask;
                accountData.yyid = loginDataAck.yyId;
                accountData.yyUid = loginDataAck.yyUid;
                accountData.udbUid = loginDataAck.udbUid;
                accountData.accountInfo = loginDataAck.accountInfo;
                accountData.accessToken = loginDataAck.accessToken;
                // Login time is the current epoch milliseconds as a string, taken when this method
                // runs rather than when the reply arrived.
                accountData.last_loginTime = String.valueOf(System.currentTimeMillis());
                accountData.last_loginType = 0; //普通登录
            }
        }
        return accountData;
    }
}
