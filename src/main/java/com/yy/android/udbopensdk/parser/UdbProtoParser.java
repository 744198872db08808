/*
 * Holds plain data classes for parsed server responses, with public fields and byte arrays that
 * carry raw text. Every nested class except LoginData and the base itself extends UdbProto, which
 * implements IProto and returns INVALID_PROTOCOL_VALUE from getUri and 0 from getResCode. Only
 * UdbLoginRes, ExchangeKeyAck and TransMsgAck override these methods. The toString methods turn
 * byte arrays into strings using the platform default charset.
 */
package com.yy.android.udbopensdk.parser;

import java.util.List;

public class UdbProtoParser {


    /**
     * uRes is boxed, so it can be null when the value was not filled in, unlike the primitive
     * codes in other responses.
     */
    public static class GetPicCodeRep extends UdbProto {
        public Integer uRes;
        public byte[] strImg;
        public byte[] strInternalId;
        public byte[] strSeq;
    }

    /**
     * resCode is a plain field. getResCode is not overridden here, so through IProto this response
     * always reports 0.
     */
    public static class SMS2LoginRes extends UdbProto {
        public int resCode;
        public byte[] reason;
        public byte[] description;
        public byte[] context;
        public long yyuid;
        public byte[] pic_id;
        public byte[] pic_data;
        public byte[] authToken;
        public byte[] callback_data;

        public LoginData2 login_data;
        public byte[] extension;
    }

    /**
     * Not a UdbProto subclass, so it cannot be passed where IProto is expected. Its boxed ids may
     * be null, and %s prints them as "null".
     */
    public static class LoginData {
        public Long _yyuid;
        public Long _yyid;
        public Long _udbuid;
        public byte[] _passport;
        public byte[] _accessToken;
        public byte[] _accountInfo;
        public byte[] _mobile_mask;

        @Override
        public String toString() {
            // Each byte array is decoded with new String, and a null array is shown as the text
            // "null" rather than causing an error.
            return String.format(" _yyuid = %s , _yyid = %s , _udbuid = %s ,_passport = %s,_accessToken = %s,_accountInfo = %s , _mobile_mask = %s",
                    _yyuid, _yyid, _udbuid, _passport == null ? "null" : new String(_passport),
                    _accessToken == null ? "null" : new String(_accessToken),
                    _accountInfo == null ? "null" : new String(_accountInfo),
                    _mobile_mask == null ? "null" : new String(_mobile_mask));
        }
    }

    /**
     * Login details nested inside SMS2LoginRes and UdbLoginRes2.
     */
    public static class LoginData2 extends UdbProto {
        public long yyid;
        public long udbuid;
        public byte[] passport;
        public byte[] accessToken;
        public byte[] accountInfo;
        public byte[] ticket;
        public byte[] yyCookie;
        public byte[] cookie;
        public List<JumpToken> jumpTokens;

        @Override
        public String toString() {
            String passportString = (passport == null) ? "null" : new String(passport);
            String accessTokenString = (accessToken == null) ? "null" : new String(accessToken);
            String accountInfoString = (accountInfo == null) ? "null" : new String(accountInfo);
            String cookieString = cookie == null ? "null" : new String(cookie);
            // ticket and yyCookie are reported only by length, so a 16-byte ticket prints as
            // "ticket.length = 16" and a null one prints as 0. The other arrays are decoded as
            // text.
            return String.format(" yyid = %d, udbuid = %d, passport = %s, accessToken = %s, accountInfo = %s, ticket.length = %d, yyCookie.length = %d, cookie = %s",
                    yyid, udbuid, passportString, accessTokenString, accountInfoString, ticket == null ? 0 : ticket.length, yyCookie == null ? 0 : yyCookie.length, cookieString);
        }
    }

    /**
     * getResCode is not overridden, so callers that use IProto get 0 and must read the resCode
     * field directly.
     */
    public static class UdbLoginRes2 extends UdbProto {
        public byte[] context;
        public int resCode;
        public byte[] reason;
        public byte[] description;
        public long yyuid;
        public List<DynamicTokenReq> dynamicTokenReqs;
        public byte[] picId;
        public byte[] picData;
        public LoginData2 loginData;
        public byte[] callbackData;
        public byte[] extension;
    }

    /**
     * The only response here whose getResCode returns its own field. getUri gives the same value
     * as the base.
     */
    public static class UdbLoginRes extends UdbProto {
        public Integer resCode;
        public byte[] reason;
        public byte[] context;
        public byte[] extension;
        public LoginData _login_data;
        public List<JumpToken> _jump_tokens;
        public byte[] nextNeed;
        public Integer dynamicStra;

        @Override
        public Type getUri() {
            return Type.INVALID_PROTOCOL_VALUE;
        }

        @Override
        public int getResCode() {
            // Unboxes the Integer field, so a null resCode makes this throw NullPointerException.
            return resCode;
        }
    }

    public static class UDBSendSmscodeRes2 extends UdbProto {
        public int resCode;
        public byte[] reason;
        public byte[] description;
        public byte[] context;
        public byte[] extension;

    }

    /**
     * The underscore-prefixed fields are boxed. _rescode is not exposed through getResCode, which
     * still returns 0.
     */
    public static class UDBSendSmscodeRes extends UdbProto {
        public byte[] _reason;
        public Integer _rescode;
        public byte[] _context;
        public byte[] _extension;

    }

    public static class UDBSendSmscodeRes4Reg extends UdbProto {
        public int resCode;
        public byte[] strSeq;
        public byte[] strCallBack;
        public byte[] reason;

    }

    public static class sendSMS4LoginRes extends UdbProto {
        public int resCode;
        public byte[] reason;
        public byte[] description;
        public byte[] context;
        public byte[] extension;
        public byte[] passport;

    }

    public static class UdbRegister4PhoneRes extends UdbProto {
        public int resCode;
        public byte[] reason;
        public long yyuid;
        public long yyid;
        public byte[] passport;
        public byte[] ms0;
        public byte[] strSeq;

    }

    public static class ExchangeOtpcodeRes extends UdbProto {
        public byte[] context;
        public byte[] accessToken;
        public Integer result;
        public List<JumpToken> _jump_tokens;
    }

    /**
     * Base for the responses. Each override narrows getUri's Object return type to Type.
     */
    public static class UdbProto implements IProto {

        @Override
        public Type getUri() {
            return Type.INVALID_PROTOCOL_VALUE;
        }

        @Override
        public int getResCode() {
            return 0;
        }

        /**
         * getUri returns one of these values. Only ExchangeKeyAck and TransMsgAck return a value
         * other than INVALID_PROTOCOL_VALUE.
         */
        public static enum Type {
            INVALID_PROTOCOL_VALUE,
            EXCHANGE_KEY_ACK,
            COM_TRANS_MSG_ACK;
        }
    }


    public static class ExchangeKeyAck extends UdbProto {

        public byte[] encrypted_rc4_key;

        /**
         * valueOf(int) is an overload beside the enum's built-in valueOf(String). It maps wire
         * codes 0, 1 and 2 to constants in declaration order, so valueOf(2) gives INVALID_REQ.
         */
        public static enum Result {
            SUCCESS,
            UNKNOWN_ERROR,
            INVALID_REQ;

            public static Result valueOf(int result) {
                switch (result) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return UNKNOWN_ERROR;
                    case 2:
                        return INVALID_REQ;
                    default:
                        // Unknown codes, such as 5, give null rather than an exception, so callers
                        // must check the result before using it.
                        return null;
                }
            }
        }

        /**
         * Stays null both when it is never set and when the code passed to valueOf was unknown.
         */
        public Result result;


        @Override
        public Type getUri() {
            return Type.EXCHANGE_KEY_ACK;
        }
    }

    public static class TransMsgAck extends UdbProto {
        public byte[] trans_msg;

        public static enum Result {
            SUCCESS,
            INVALID_PARAM,
            TIMEOUT,
            SYSTEM_ERR;

            /**
             * Maps codes 0 to 3 in declaration order, so valueOf(3) gives SYSTEM_ERR, and any
             * other code, such as -1, gives null.
             */
            public static Result valueOf(int result) {
                switch (result) {
                    case 0:
                        return SUCCESS;
                    case 1:
                        return INVALID_PARAM;
                    case 2:
                        return TIMEOUT;
                    case 3:
                        return SYSTEM_ERR;
                    default:
                        return null;
                }
            }
        }

        public Result result;

        @Override
        public Type getUri() {
            return Type.COM_TRANS_MSG_ACK;
        }
    }


    public static class PPicCodeLoad extends UdbProto {
        public byte[] _pic_id;
        public byte[] _reason;
        public byte[] _pic_code;

        @Override
        public String toString() {
            // _pic_id is decoded without a null check, so it must be set before toString is
            // called. _pic_code is never printed.
            return String.format(" _pic_id = %s , _reason = %s",
                    new String(_pic_id), _reason == null ? "null" : new String(_reason));
        }
    }


    public static class JumpToken extends UdbProto {
        public byte[] _appid;
        public byte[] _token;
        public byte[] _reason;
        public Integer _result;

        @Override
        public String toString() {
            // _appid and _token must be non-null, because new String on a null array throws.
            // _result prints as its number or "null".
            return String.format(" _appid = %s , _token = %s ,_result = %s, _reason = %s",
                    new String(_appid), new String(_token),
                    _result, _reason == null ? "null" : new String(_reason));

        }
    }

    /**
     * One dynamic-token challenge, listed in UdbLoginRes2.dynamicTokenReqs. tokenType is a
     * primitive and defaults to 0.
     */
    public static class DynamicTokenReq extends UdbProto{
        public byte[] verificationTitle;
        public byte[] verificationSelectionTitle;
        public int tokenType;
        public byte[] tokenData;
    }
}
