/*
 * Builds a second-version login request for the "lg_udb_mob" module and turns the server's reply
 * into a result object. Callers fill fields through the setters; getReqByteData then encodes the
 * user token and dynamic token by their types, builds the client condition string, and passes
 * everything to UdbProtoNative.toLoginReq2. On reply, parseResultAck unwraps the transport ack
 * natively, parseResultData decodes its trans_msg into UdbLoginRes2, and transResultData copies it
 * into a LoginAck2 with byte fields turned into strings. getAccountData then merges the request's
 * credentials with that ack into an AccountData record, while setYYuid and setUser also write into
 * shared OpenUdbSdk.INSTANCE state.
 */
package com.yy.android.udbopensdk.connect.request;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DTT;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.UTT;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.XXTea;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class UdbLoginReq2 implements ISocketParams{
	public static String DST_MODULE = "lg_udb_mob";
	/**
	 * Prefixed to the user name to form the XXTea key for password logins in getUserTokenByte;
	 * changing it changes the encrypted bytes sent for every password login.
	 */
	private String xxTeaHead = "4214c354df72c1f0d0b5cd221eb5aca6";
	private final String TAG = UdbLoginReq2.class.getSimpleName();

	private String context = "UdbLoginReq2";
	private int appType = 2;
	private int lcid = 2052;
	private long terminalType = 0;
	/**
	 * deviceId and the UdbConfig values below are read once, when the object is built; only appId
	 * can be replaced later, through setAppId.
	 */
	private String deviceId = CommonUtils.getImei();
	/**
	 * Stays null until getReqByteData fills it, so getDataString or toString called earlier print
	 * "null" here.
	 */
	private String clientIp;

	private String appId = UdbConfig.INSTANCE.getAppId();
	private int sdkVerInt = UdbConfig.INSTANCE.getVerInt(); // udb sdk版本
	private String sdkVerStr = UdbConfig.INSTANCE.getVerStr();
	private String protocolVer = UdbConfig.INSTANCE.getVerProto();

	/**
	 * Public, so assigning it directly skips the OpenUdbSdk update that setYYuid performs.
	 */
	public long yyuid = 0; //YY id
	public String user = ""; // 用户名
	public int userTokenType = UTT.PASSWORD; // 1：明文密码, 2：ticket, 3：accountinfo, 4: OTP, 5：ACCESSTOK
	/**
	 * getUserTokenByte picks the encoding from both userTokenType and this object's runtime class;
	 * a mismatched pair encodes to an empty array.
	 */
	private Object userToken; // 用户令牌, String|byte[]|OtpCode

	private String picId = ""; // 图片验证码字符串 生成图片验证码 及验证 使用
	private String picCode = ""; // 图片验证码识别码

	public int dynamicTokenType = DTT.NONE; // 多因子类型 2：手机令牌 4：硬件令牌 8：短信验证码 16：密保问题
	private Object dynamicToken;
	private Object vmToken;
	/**
	 * Empty defaults let getDataString and the toString methods read .length and Arrays.toString
	 * without a null check.
	 */
	private String[] jumpAppIds = {};
	private String[] jumpSessionIds = {};
	private String callbackData = "";
	private String extension = "";

	/**
	 * Token source for UTT.TICKET logins; a byte[] given to setUserToken is not read for that
	 * type.
	 */
	private byte[] ticket;

	public void setContext(String context) {
		this.context = context;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setYYuid(long yyuid) {
		this.yyuid = yyuid;
		// The uid is stored in the shared SDK state as a decimal string, e.g. 123 becomes "123".
		OpenUdbSdk.INSTANCE.curryyuid = yyuid+"";
	}
	public void setUser(String user) {
		this.user = user;
		OpenUdbSdk.INSTANCE.curruser = user;
	}
	public void setUserTokenType(int userTokenType) {
		this.userTokenType = userTokenType;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public void setUserToken(OtpCode userToken){
		this.userToken = userToken;
	}
	public void setUserToken(byte[] userToken){
		this.userToken = userToken;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public void setPicCode(String picCode) {
		this.picCode = picCode;
	}
	public void setDynamicTokenType(int dynamicTokenType) {
		this.dynamicTokenType = dynamicTokenType;
	}
	public void setDynamicToken(String dynamicToken) {
		this.dynamicToken = dynamicToken;
	}
	public void setDynamicToken(DynamicToken.LoginSecq dynamicToken) {
		this.dynamicToken  = dynamicToken;
	}
	public void setJumpAppIds(String[] jumpAppIds) {
		// The array is cloned, so later changes to the caller's array do not reach this request; a
		// null argument throws NullPointerException.
		this.jumpAppIds = jumpAppIds.clone();
	}
	public void setJumpSessionIds(String[] jumpSessionIds) {
		this.jumpSessionIds = jumpSessionIds.clone();
	}
	public void setCallbackData(String callbackData) {
		this.callbackData = callbackData;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public void setTicket(byte[] ticket){
		this.ticket = ticket;
	}

	/**
	 * Each branch needs both the token type and the matching runtime class; any other combination
	 * falls through to an empty array, which is still passed on to the request.
	 */
	private byte[] getUserTokenByte() {

		byte[] bytes = new byte[0];
		if(userTokenType == UTT.PASSWORD && userToken instanceof String){
			//明文密码
			String p = CommonUtils.sha1(userToken.toString());
			String tea = xxTeaHead + user;
			LogUtil.e(TAG, " getUserTokenByte, password ");
			// getBytes() here uses the platform default charset for both the digest and the key.
			bytes = XXTea.encrypt(p.getBytes(),tea.getBytes());
		}else if(userTokenType == UTT.TICKET && ticket != null && ticket.length > 0){
			//二进制密码 ticket;
			LogUtil.e(TAG, " getUserTokenByte, ticket ");
			bytes = ticket;
		}else if(userTokenType == UTT.ACNTINFO && (userToken instanceof String)){
			// accountinfo
			LogUtil.e(TAG, " getUserTokenByte, accountinfo ");
			bytes = userToken.toString().getBytes();
		}else if(userTokenType == UTT.ACCESSTOKEN && (userToken instanceof String) ){
			try{
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, matching how
				// transLoginData decodes the received access token, so the token round-trips byte
				// for byte.
				bytes = userToken.toString().getBytes("iso8859-1");
				LogUtil.e(TAG, " getUserTokenByte, ACCESSTOK(length="+bytes.length+") ");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bytes = new byte[0];
			}
		}else if(userTokenType == UTT.OTPCODE && (userToken instanceof OtpCode)){
			// OTP
			OtpCode t = (OtpCode)userToken;
			LogUtil.e(TAG, " getUserTokenByte, otp ");
			// The OTP session id, code and appId are packed into one token by native code.
			bytes = UdbProtoNative.transOtpCode(t.getSessionId(),t.getOtp(),appId);
		}else{
			//非法参数
			LogUtil.e(TAG, " getUserTokenByte, illegal param ");
			bytes = new byte[0];
		}

		return bytes;
	}

	/**
	 * Masking with 0xFF stops negative bytes from sign-extending, and one-digit results are
	 * padded: byte -1 gives "FF", byte 5 gives "05".
	 */
	static public String bytes2HexString(byte[] b) {

		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Each char's code is appended in hex with no padding or separator, so "A\n" (0x41, 0x0a)
	 * gives "41a".
	 */
	public static String toHexString(String s)
	{
		String str="";
		for (int i=0;i < s.length();i++)
		{
			int ch = (int)s.charAt(i);
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}

	/**
	 * A security question is packed natively from question and answer; any other String token is
	 * sent as its raw bytes whatever its type; anything else gives an empty array.
	 */
	private byte[] getDynamicTokenByte() {
		byte[] bytes = new byte[0];
		String tag = "";
		if (dynamicTokenType == DTT.SEC_QESTION && dynamicToken instanceof DynamicToken.LoginSecq) {
			DynamicToken.LoginSecq t = (DynamicToken.LoginSecq)dynamicToken;
			LogUtil.e(TAG, " getDynamicTokenByte, Sec Question[question=%s] ", t.question);
			bytes = UdbProtoNative.transLoginSecq(t.question,t.answer);
		}else if (dynamicToken != null && dynamicToken instanceof String) {
			if(dynamicTokenType == DTT.MOBTOKEN) {
				tag = "mobile token";
			}else if(dynamicTokenType == DTT.HWTOKEN){
				tag = "hardware token";
			}else if(dynamicTokenType == DTT.SMSCODE){
				tag = "SMS code";
			}else{
				// An unknown type still sends the string's bytes; the tag only changes the log
				// line.
				tag = "illegal param";
			}

			LogUtil.e(TAG, " getDynamicTokenByte, String[%s] ", tag);
			bytes = dynamicToken.toString().getBytes();
		}
		return bytes;
	}

	/**
	 * The vm token slot in the request is always empty.
	 */
	private byte[] getVmTokenByte() {
		return new byte[0];
	}



	@Override
	public byte[] getReqByteData() {
		// The IP is refreshed on each call, before getDataString, so the logged line and
		// cliCondition show the same address.
		clientIp = CommonUtils.getLocalIpAddress();
		LogUtil.i(TAG, " login getReqByteData , clientIp = %s ", clientIp);
		String dataString = getDataString();
		LogUtil.e(TAG,  "dataString = %s ",dataString);

		String cliCondition = String.format("%s;%s;%d;%d;%d;%s;%s",context,appId,appType,lcid,terminalType,deviceId,clientIp);
		// Argument order has to match the native toLoginReq2 signature; the token byte arrays are
		// computed here, at call time.
		return UdbProtoNative.toLoginReq2(DST_MODULE,cliCondition,sdkVerInt,sdkVerStr,protocolVer,yyuid,user,userTokenType,getUserTokenByte(),picId,picCode,dynamicTokenType,getDynamicTokenByte(),getVmTokenByte(),
                jumpAppIds,jumpSessionIds,callbackData, extension);
	}

	@Override
	public UdbProtoParser.TransMsgAck parseResultAck(byte[] reqByteData) {
		LogUtil.i(TAG," parserResultAck  ");
		UdbProtoParser.TransMsgAck transMsgAck = null;
		// Null or empty input returns null; otherwise the native result is cast to TransMsgAck.
		if(reqByteData != null && reqByteData.length > 0){
			transMsgAck = (UdbProtoParser.TransMsgAck)UdbProtoNative.nativeParse(reqByteData);
			LogUtil.e(TAG," transMsgAck result  = %s ",transMsgAck.result.name());
		}else{
			LogUtil.e(TAG,"parseResultAck: no data!");
		}

		return transMsgAck;
	}

	@Override
	public UdbProtoParser.UdbProto parseResultData(UdbProtoParser.TransMsgAck transMsgAck) {
		UdbProtoParser.UdbLoginRes2 udbLoginRes = null;
		// Returns null when the ack or its trans_msg is missing, and transResultData then returns
		// null too.
		if(transMsgAck != null && transMsgAck.trans_msg != null){
			// 调用JNI解析
			udbLoginRes = (UdbProtoParser.UdbLoginRes2)UdbProtoNative.nativeProtocolParse(transMsgAck.trans_msg);
			//rescode;  0 为登录成功　，　其它(非0) 表示登录失败
			LogUtil.e(TAG, " resCode = %d", udbLoginRes.resCode);

			// Login data is only logged here; the returned object is the same whatever the result
			// code.
			if(udbLoginRes.loginData != null && (udbLoginRes.loginData instanceof UdbProtoParser.LoginData2) && udbLoginRes.resCode == 0){
				//用户YY 用户信息
				LogUtil.i(TAG," loginData = {%s} ",udbLoginRes.loginData.toString());
			}
		}
		else {
			LogUtil.i(TAG," udbLoginRes2 result == null ");
		}
		return udbLoginRes;
	}

	/**
	 * Copies tokenType as is and converts each byte field to a String with
	 * CommonUtils.byteToString.
	 */
	private LoginAck2.DynamicTokenReqAck transDynamicTokenReq(UdbProtoParser.DynamicTokenReq t){
		LoginAck2.DynamicTokenReqAck d = new LoginAck2.DynamicTokenReqAck();
		d.tokenType = t.tokenType;
		d.verificationSelectionTitle = CommonUtils.byteToString(t.verificationSelectionTitle);
		d.verificationTitle = CommonUtils.byteToString(t.verificationTitle);
		d.tokenData = CommonUtils.byteToString(t.tokenData);

		return d;
	}

	private LoginAck2.LoginDataAck.JumpTokenAck transJumpToken(UdbProtoParser.JumpToken t){

		LoginAck2.LoginDataAck.JumpTokenAck jumpTokenAck = new LoginAck2.LoginDataAck.JumpTokenAck();
		jumpTokenAck.appId = CommonUtils.byteToString(t._appid);
		jumpTokenAck.reason = CommonUtils.byteToString(t._reason);
		jumpTokenAck.token = CommonUtils.byteToString(t._token);
		jumpTokenAck.result = t._result;
		return jumpTokenAck;
	}

	/**
	 * The access token is decoded as ISO-8859-1, unlike the other text fields, so its raw bytes
	 * survive inside the String; ticket and yyCookie are copied unconverted.
	 */
	private LoginAck2.LoginDataAck transLoginData(UdbProtoParser.LoginData2 t){

		LoginAck2.LoginDataAck loginData = new LoginAck2.LoginDataAck();
		loginData.yyid = t.yyid;
		loginData.udbuid = t.udbuid;
		loginData.passport = CommonUtils.byteToString(t.passport);
		loginData.accessToken = CommonUtils.byteToString(t.accessToken,"iso8859-1");
		loginData.accountInfo = CommonUtils.byteToString(t.accountInfo);
		// Jump tokens are converted and appended in the server's order.
		if(t.jumpTokens != null && t.jumpTokens instanceof List){
			for (int i = 0; i < t.jumpTokens.size();i++){
				loginData.jumpTokens.add(transJumpToken(t.jumpTokens.get(i)));
			}
		}
		loginData.ticket = t.ticket;
		loginData.yyCookie = t.yyCookie;
		loginData.cookie = CommonUtils.byteToString(t.cookie);

		return  loginData;
	}

	@Override
	public IUdbResult transResultData(UdbProtoParser.UdbProto resultData) {

		LoginAck2 loginAck = null;

		// Null or any other reply type gives a null result.
		if(resultData != null && resultData instanceof UdbProtoParser.UdbLoginRes2){
			UdbProtoParser.UdbLoginRes2 udbLoginRes2 = (UdbProtoParser.UdbLoginRes2)resultData;
			// Each optional byte field is converted only when present; otherwise the LoginAck2
			// default is kept.
			loginAck = new LoginAck2();
			if(udbLoginRes2.context != null)
				loginAck.context = CommonUtils.byteToString(udbLoginRes2.context);
			loginAck.resCode = udbLoginRes2.resCode;
			if(udbLoginRes2.reason != null)
				loginAck.reason = CommonUtils.byteToString(udbLoginRes2.reason);
			if(udbLoginRes2.description != null)
				loginAck.description = CommonUtils.byteToString(udbLoginRes2.description);
			loginAck.yyuid = udbLoginRes2.yyuid;
			if(udbLoginRes2.dynamicTokenReqs != null && (udbLoginRes2.dynamicTokenReqs instanceof List)){
				for (int i = 0; i < udbLoginRes2.dynamicTokenReqs.size(); i++) {
					loginAck.dynamicTokenReqs.add(transDynamicTokenReq(udbLoginRes2.dynamicTokenReqs.get(i)));
				}
			}

			if(udbLoginRes2.picId != null)
				loginAck.picId = CommonUtils.byteToString(udbLoginRes2.picId);
			loginAck.picData = udbLoginRes2.picData;
			if(udbLoginRes2.loginData != null){
				loginAck.loginData = transLoginData(udbLoginRes2.loginData);
			}
			if(udbLoginRes2.callbackData != null)
				loginAck.callbackData = CommonUtils.byteToString(udbLoginRes2.callbackData);
			if(udbLoginRes2.extension != null)
				loginAck.extension = CommonUtils.byteToString(udbLoginRes2.extension);

			LogUtil.e(TAG," transResultData, rescode = %d, reason = %s, yyuid = %d, picId = %s, picData.length "
					+ "= %d ", loginAck.resCode, loginAck.reason, loginAck.yyuid,loginAck.picId, loginAck.picData.length);
		}else{
			LogUtil.i(TAG," transResultData , loginAck = null ");
		}
		return  loginAck;
	}

	@Override
	public String getDataString() {
		// Token values themselves are left out; the jump arrays appear only as lengths.
		String context2RegexReq = "context = %s, appId= %s, appType = %d, lcid = %d, terminalType = %d, deviceId = %s, "
				+ "clientIp = %s, sdkVerInt = %d, sdkVerStr = %s, protocolVer = %s, yyuid = %d, user = %s, userTokenType "
				+ "= %d, picId = %s, picCode = %s, dynamicTokenType = %d, jumpAppIds.length = %d, jumpSessionIds.length = "
				+ "%d, callbackData = %s ";

		// The 19 arguments line up with the 19 specifiers in order; a non-integer passed to a %d
		// slot throws IllegalFormatConversionException.
		return String.format(context2RegexReq,context,appId,appType,lcid,terminalType,deviceId,clientIp, sdkVerInt,
				sdkVerStr,protocolVer,yyuid,user,userTokenType,picId,picCode,dynamicTokenType,
				jumpAppIds.length,jumpSessionIds.length,callbackData);
	}

	@Override
	public AccountData getAccountData(IUdbResult result) {
		AccountData user = new AccountData();

		user.loginType = userTokenType;
		if(user.loginType == UTT.PASSWORD){   //1.用户名密码登录
			user.accountName = this.user;
			// pwd keeps the plain password String given to setUserToken.
			user.pwd = userToken.toString();
			user.yyUid = 0;
		}else if(user.loginType == UTT.TICKET){  //2.ticket登录
			user.accountName = this.user;
			user.pwd = "";
			user.yyUid = yyuid;
		}else if(user.loginType == UTT.ACNTINFO){//3.accountinfo登录
			user.accountName = this.user;
			user.pwd = "";
			user.yyUid = 0;
		}else if(user.loginType == UTT.OTPCODE){//4.OTP登录
			user.accountName = this.user;
			user.pwd = "";
			user.yyUid = yyuid;
		}

		LogUtil.e(TAG,  " getAccountData()");
		if(result != null && result instanceof LoginAck2){
			LoginAck2  loginAck2  = (LoginAck2)result;
			LoginAck2.LoginDataAck loginDataAck = loginAck2.loginData;
			// Any LoginAck2 result overrides the uid set by the branches above, even without login
			// data.
			user.yyUid = loginAck2.yyuid;
			if(loginDataAck != null){
				LogUtil.e(TAG,  " getAccountData, record ");

				// Stored as epoch milliseconds in decimal.
				user.last_loginTime = String.valueOf(System.currentTimeMillis());
				user.last_loginType = 0;
				user.udbUid = loginDataAck.udbuid;
				user.accountInfo = loginDataAck.accountInfo;
				user.accessToken = loginDataAck.accessToken;
				user.accountName = loginDataAck.passport;
				user.yyid = loginDataAck.yyid;
				user.udbUid = loginDataAck.udbuid;

				try{
					// The bytes are used only for the log line; accessToken itself is unchanged.
					byte[] bytes = user.accessToken.toString().getBytes("iso8859-1");
					LogUtil.e(TAG, " getUserTokenByte , revice:ACCESSTOK(length="+bytes.length+") ");
				}catch (UnsupportedEncodingException e) {

				}
				user.yyid = loginDataAck.yyid;
			}
		}
		return user;
	}
	@Override
	public String toString() {
		// The token bytes are chosen by userToken's runtime class: a byte[] as is, a String or the
		// OtpCode's otp as ISO-8859-1 bytes; null or any other type leaves null for the hex
		// conversion.
		byte[] tokenbyte = null;
		try {
			tokenbyte = (userToken instanceof  byte[])	? (byte[])	userToken: null;
			tokenbyte = (userToken instanceof String) ? ((String)userToken).getBytes("iso8859-1"):tokenbyte;
			tokenbyte = (userToken instanceof OtpCode) ?
					(userToken ==null?null:(((OtpCode)userToken).getOtp()==null?null:((OtpCode)userToken).getOtp().getBytes("iso8859-1"))):tokenbyte;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "UdbLoginReq2 [xxTeaHead=" + xxTeaHead + ", TAG=" + TAG
				+ ", context=" + context + ", appId=" + appId + ", appType="
				+ appType + ", lcid=" + lcid + ", terminalType=" + terminalType
				+ ", deviceId=" + deviceId + ", clientIp=" + clientIp
				+ ", sdkVerInt=" + sdkVerInt + ", sdkVerStr=" + sdkVerStr
				+ ", protocolVer=" + protocolVer + ", yyuid=" + yyuid
				+ ", user=" + user + ", userTokenType=" + userTokenType
				+ ", userToken=" + CommonUtils.bytes2HexString(tokenbyte)
				+ ", picId=" + picId + ", picCode=" + picCode
				+ ", dynamicTokenType=" + dynamicTokenType + ", dynamicToken="
				+ dynamicToken + ", vmToken=" + vmToken + ", jumpAppIds="
				+ Arrays.toString(jumpAppIds) + ", jumpSessionIds="
				+ Arrays.toString(jumpSessionIds) + ", callbackData="
				+ callbackData + ", extension=" + extension + ", ticket="
				+ Arrays.toString(ticket) + "]";
	}
	@Override
	public String toString4RepeatChecking() {
		byte[] tokenbyte = null;
		try {
			tokenbyte = (userToken instanceof  byte[])	? (byte[])	userToken: null;
			tokenbyte = (userToken instanceof String) ? ((String)userToken).getBytes("iso8859-1"):tokenbyte;
			tokenbyte = (userToken instanceof OtpCode) ?
					(userToken ==null?null:(((OtpCode)userToken).getOtp()==null?null:((OtpCode)userToken).getOtp().getBytes("iso8859-1"))):tokenbyte;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new StringBuffer().append(this.getClass().getSimpleName()).append("[")
				.append("context=" + context)
				.append(", yyuid=" + yyuid)
				.append(", user=" + user)
				.append(", userTokenType=" + userTokenType)
				.append(", userToken="+ CommonUtils.bytes2HexString(tokenbyte))
				.append(", dynamicTokenType=" + dynamicTokenType)
				.append(", dynamicToken=" + dynamicToken)
				.append(", picId=" + picId)
				.append(", picCode=" + picCode)
				.append(", jumpAppIds=" + Arrays.toString(jumpAppIds))
				.append(", jumpSessionIds=" + Arrays.toString(jumpSessionIds))
				.append(", callbackData=" + callbackData)
				.append(", extension=" + extension)
				.append(", ticket=" + Arrays.toString(ticket))
				.append("]").toString();
	}
}
