/*
 * Builds a jump token for a target app from a stored account's access token. instanceJumpTokenByte
 * first reports the attempt and then requires a non-empty access token. It then makes a session
 * key from a per-uid prefix and a zero-padded per-uid counter, both read from CurrentIpStore. That
 * key, the token bytes and both app ids go to the native UdbProtoNative routine, whose output is
 * checked before it is returned.
 */
package com.yy.android.udbopensdk.utils;

import com.yy.android.errors.ErrorMessages;
import com.yy.android.store.CurrentIpStore;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.entity.AccountData;

import java.io.UnsupportedEncodingException;

public class LoginHelper {
    private static String sessionKey1 = "";
    private static String sessionSalt = "";
    private static String seed = "";
    private static String ver = "";

    /**
     * Throws UdbException with code -112 when there is no account or no token. Throws it with code
     * -111, followed by the native output as text, when that output is 20 bytes or shorter. The
     * report step still runs for an account that has no token.
     */
    public static byte[] instanceJumpTokenByte(int accountCount, AccountData accountData, long uid, String targetAppId) throws UdbException {
        if (accountData != null) {
            try {
                DataReport.loginReport("instanceJumpTokenByte",
                        accountData.getAccount(),
                        accountData.getYyUid() + "",
                        accountData.accessToken == null ? null : accountData.accessToken.getBytes("iso8859-1"),
                        "none",
                        accountData.toString(),
                        accountCount + ""
                );
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (accountData == null || accountData.accessToken == null || accountData.accessToken.length() <= 0) {
            throw new UdbException(ErrorMessages.describeError(-112));
        }

        // The prefix and the counter are both looked up by the uid parameter, not by the account's
        // own yyUid.
        String sessionKey = CurrentIpStore.getPrefix(OpenUdbSdk.INSTANCE.getContext(), "" + uid);
        String otp = CurrentIpStore.getCounter(OpenUdbSdk.INSTANCE.getContext(), "" + uid) + "";
        // left-pad the counter with zeros to nine digits
        switch (otp.length()) {
            case 1:
                otp = "00000000" + otp;
                break;
            case 2:
                otp = "0000000" + otp;
                break;
            case 3:
                otp = "000000" + otp;
                break;
            case 4:
                otp = "00000" + otp;
                break;
            case 5:
                otp = "0000" + otp;
                break;
            case 6:
                otp = "000" + otp;
                break;
            case 7:
                otp = "00" + otp;
                break;
            case 8:
                otp = "0" + otp;
                break;
        }
        sessionKey += otp;

        byte[] tokenBytes = new byte[0];
        try {
            // The token length passed here is its character count. It equals the ISO-8859-1 byte
            // count because that charset encodes every char as exactly one byte.
            tokenBytes = UdbProtoNative.getJumpTokenFromM0byte(accountCount, accountData.accessToken.length(), uid, accountData.accessToken.getBytes("iso8859-1"), UdbConfig.INSTANCE.getAppId(), targetAppId, sessionKey);
            String tmp = new String(tokenBytes);
            System.out.println("---生成JumpToken 第四步（获取OTP result:stat=）---" + tokenBytes.length);
            // Output of 20 bytes or fewer is treated as a failure, and its text is appended to the
            // exception message.
            if (tokenBytes.length <= 20) {
                throw new UdbException(ErrorMessages.describeError(-111) + tmp);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return tokenBytes;
    }
}
