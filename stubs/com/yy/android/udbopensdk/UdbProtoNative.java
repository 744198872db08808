// Stand-in for the login SDK's native codec (libudbproto, loaded through JNI), which can't be had.
// It encodes the SDK's requests and decodes the server's answers in a wire format of its own,
// spoken also by the stand-in login server (stubs/standin/UdbLoginServer.java):
// a message is its name and named fields; a field is null, an int, a long, bytes, a string, a list or a message.
// Decoded answers become the SDK's classes in UdbProtoParser (field by field, by name).
package com.yy.android.udbopensdk;

import com.yy.android.udbopensdk.parser.IProto;
import com.yy.android.udbopensdk.parser.UdbProtoParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request method puts its arguments under field names into an ordered map, which encode
 * writes as tagged values: a tag byte, then an int, a long, length-prefixed bytes or UTF-8 text, a
 * counted list, or a counted set of named fields. Decode reads this back and gives null for bytes
 * it can't read. The parse methods turn a decoded message into the UdbProtoParser nested class
 * named by its "@" field, setting matching public fields by reflection. A Short is written as an
 * int and so reads back as an Integer, and a failed jump token is an empty array.
 */
public class UdbProtoNative {
    /** the key of a message's name in its map */
    public static final String NAME = "@";

    // ---- wire format ----

    /** a message: name, then field names and values in turn */
    public static Map<String, Object> message(String name, Object... fields) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put(NAME, name);
        for (int i = 0; i < fields.length; i += 2) {
            message.put((String) fields[i], fields[i + 1]);
        }
        return message;
    }

    public static byte[] encode(Map<String, Object> message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** the message, or null when the bytes are no message */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> decode(byte[] data) {
        try {
            Object value = read(new DataInputStream(new ByteArrayInputStream(data)));
            return value instanceof Map ? (Map<String, Object>) value : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof Integer || value instanceof Short) {
            out.writeByte(1);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(2);
            out.writeLong((Long) value);
        } else if (value instanceof byte[]) {
            out.writeByte(3);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            out.writeByte(4);
            out.writeInt(text.length);
            out.write(text);
        } else if (value instanceof Object[] || value instanceof List) {
            List<?> list = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
            out.writeByte(5);
            out.writeInt(list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> message = (Map<?, ?>) value;
            out.writeByte(6);
            out.writeInt(message.size());
            for (Map.Entry<?, ?> field : message.entrySet()) {
                out.writeUTF((String) field.getKey());
                write(out, field.getValue());
            }
        } else {
            throw new IllegalArgumentException("can't encode " + value.getClass());
        }
    }

    private static Object read(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return in.readInt();
            case 2:
                return in.readLong();
            case 3:
            case 4: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return tag == 3 ? data : new String(data, StandardCharsets.UTF_8);
            }
            case 5: {
                int size = in.readInt();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    list.add(read(in));
                }
                return list;
            }
            case 6: {
                int size = in.readInt();
                Map<String, Object> message = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    message.put(in.readUTF(), read(in));
                }
                return message;
            }
            default:
                throw new IOException("bad tag " + tag);
        }
    }

    /** a decoded message as the UdbProtoParser class of its name */
    private static IProto toProto(Map<String, Object> message) {
        if (message == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(UdbProtoParser.class.getName() + "$" + message.get(NAME));
            Object proto = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                if (message.containsKey(field.getName())) {
                    field.set(proto, convert(field.getType(), message.get(field.getName())));
                }
            }
            return (IProto) proto;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Class<?> type, Object value) throws ReflectiveOperationException {
        if (value instanceof Map) {
            return toProto((Map<String, Object>) value);
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(Object.class, item));
            }
            return list;
        } else if (type.isEnum() && value instanceof Integer) {
            return type.getMethod("valueOf", int.class).invoke(null, value);
        } else if (type == byte[].class && value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        } else if ((type == long.class || type == Long.class) && value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }

    // ---- answers ----

    public static IProto nativeParse(byte[] data) {
        return toProto(decode(data));
    }

    public static IProto nativeProtocolParse(byte[] data) {
        return toProto(decode(data));
    }

    public static IProto nativeParsePicCode(byte[] data) {
        return toProto(decode(data));
    }

    // ---- requests ----

    public static byte[] toExchangeKeyReq(byte[] e, byte[] n) {
        return encode(message("ExchangeKeyReq", "e", e, "n", n));
    }

    public static byte[] toLoginReq2(String dstModule, String cliCondition, int sdkVerInt, String sdkVerStr,
            String protocolVer, long yyuid, String user, int userTokenType, byte[] userToken, String picId,
            String picCode, int dynamicTokenType, byte[] dynamicToken, byte[] vmToken, String[] jumpAppIds,
            String[] jumpSessionIds, String callbackData, String extension) {
        return encode(message("UdbLoginReq2", "dstModule", dstModule, "cliCondition", cliCondition,
                "sdkVerInt", sdkVerInt, "sdkVerStr", sdkVerStr, "protocolVer", protocolVer, "yyuid", yyuid,
                "user", user, "userTokenType", userTokenType, "userToken", userToken, "picId", picId,
                "picCode", picCode, "dynamicTokenType", dynamicTokenType, "dynamicToken", dynamicToken,
                "vmToken", vmToken, "jumpAppIds", jumpAppIds, "jumpSessionIds", jumpSessionIds,
                "callbackData", callbackData, "extension", extension));
    }

    public static byte[] toSendSmsReq2(String dstModule, String context, String appId, int appType,
            String deviceId, String clientIp, int sdkVerInt, String sdkVerStr, String protocolVer, long yyuid,
            String user, int userTokenType, byte[] userToken, String callbackData, String extension) {
        return encode(message("UdbSendSmsReq2", "dstModule", dstModule, "context", context, "appId", appId,
                "appType", appType, "deviceId", deviceId, "clientIp", clientIp, "sdkVerInt", sdkVerInt,
                "sdkVerStr", sdkVerStr, "protocolVer", protocolVer, "yyuid", yyuid, "user", user,
                "userTokenType", userTokenType, "userToken", userToken, "callbackData", callbackData,
                "extension", extension));
    }

    public static byte[] getPicCodeReq(String appId, String deviceId, String dstModule, String strSeq,
            int picCodeType, long yyuid, String extraData) {
        return encode(message("UdbGetPicReq", "appId", appId, "deviceId", deviceId, "dstModule", dstModule,
                "strSeq", strSeq, "picCodeType", picCodeType, "yyuid", yyuid, "extraData", extraData));
    }

    public static byte[] sendSMS4Login(String dstModule, String context, String appId, int termType,
            String deviceId, String clientIp, int verInt, String verStr, String vmToken, String mobile,
            String callbackData, String extension) {
        return encode(message("sendSMS4LoginReq", "dstModule", dstModule, "context", context, "appId", appId,
                "termType", termType, "deviceId", deviceId, "clientIp", clientIp, "verInt", verInt,
                "verStr", verStr, "vmToken", vmToken, "mobile", mobile, "callbackData", callbackData,
                "extension", extension));
    }

    public static byte[] sms2Login(String dstModule, String context, String appId, int termType, String deviceId,
            String clientIp, int verInt, String verStr, String mobile, String smsCode, String picId,
            String picCode, String callbackData, String extension) {
        return encode(message("SMS2LoginReq", "dstModule", dstModule, "context", context, "appId", appId,
                "termType", termType, "deviceId", deviceId, "clientIp", clientIp, "verInt", verInt,
                "verStr", verStr, "mobile", mobile, "smsCode", smsCode, "picId", picId, "picCode", picCode,
                "callbackData", callbackData, "extension", extension));
    }

    public static byte[] registerByPhone(String dstModule, String appId, String deviceId, String sdkVerStr,
            String protocolVer, String callbackData, String phone, int appType, byte[] password, String smsCode) {
        return encode(message("UdbRegister4PhoneReq", "dstModule", dstModule, "appId", appId, "deviceId", deviceId,
                "sdkVerStr", sdkVerStr, "protocolVer", protocolVer, "callbackData", callbackData, "phone", phone,
                "appType", appType, "password", password, "smsCode", smsCode));
    }

    public static byte[] sendSmsReq4Reg(String dstModule, String appId, String deviceId, String sdkVerStr,
            String protocolVer, String callbackData, String phone, int appType) {
        return encode(message("UdbSendSmsReq4Reg", "dstModule", dstModule, "appId", appId, "deviceId", deviceId,
                "sdkVerStr", sdkVerStr, "protocolVer", protocolVer, "callbackData", callbackData, "phone", phone,
                "appType", appType));
    }

    public static byte[] toLoginReq(String deviceId, String appId, String dstModule, String context,
            String clientIp, int verInt, String verStr, short loginType, short dynamicStra, String user, short stt,
            byte[] staticToken, byte[] dynamicToken, String[] jumpAppIds, String[] jumpSessionIds, String extension) {
        return encode(message("UdbLoginReq", "deviceId", deviceId, "appId", appId, "dstModule", dstModule,
                "context", context, "clientIp", clientIp, "verInt", verInt, "verStr", verStr, "loginType", loginType,
                "dynamicStra", dynamicStra, "user", user, "stt", stt, "staticToken", staticToken,
                "dynamicToken", dynamicToken, "jumpAppIds", jumpAppIds, "jumpSessionIds", jumpSessionIds,
                "extension", extension));
    }

    public static byte[] toSendSmsReq(String context, String appId, String deviceId, String dstModule,
            String clientIp, int verInt, String verStr, String user, short stt, byte[] staticToken, String extension) {
        return encode(message("UdbSendSmsReq", "context", context, "appId", appId, "deviceId", deviceId,
                "dstModule", dstModule, "clientIp", clientIp, "verInt", verInt, "verStr", verStr, "user", user,
                "stt", stt, "staticToken", staticToken, "extension", extension));
    }

    public static byte[] transLoginPicCode(String picId, String code) {
        return encode(message("LoginPicCode", "picId", picId, "code", code));
    }

    public static byte[] transLoginSecq(String question, String answer) {
        return encode(message("LoginSecq", "question", question, "answer", answer));
    }

    public static byte[] transOtpCode(String sessionId, String otp, String appId) {
        return encode(message("OtpCode", "sessionId", sessionId, "otp", otp, "appId", appId));
    }

    /** a ticket as the bytes that a ticket login sends */
    public static byte[] toEncodeTicket(byte[] ticket) {
        return encode(message("Ticket", "ticket", ticket));
    }

    /**
     * A jump token for another app: the uid, the apps and the session key (server's session prefix and
     * counter), signed with the access token (HMAC-SHA1), so that the server that issued the token can check it.
     */
    public static byte[] getJumpTokenFromM0byte(int accountCount, int tokenLength, long yyuid, byte[] accessToken,
            String appId, String targetAppId, String sessionKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Arrays.copyOf(accessToken, tokenLength), "HmacSHA1"));
            byte[] sign = mac.doFinal((yyuid + ";" + appId + ";" + targetAppId + ";" + sessionKey)
                    .getBytes(StandardCharsets.UTF_8));
            return encode(message("JumpToken", "yyuid", yyuid, "appId", appId, "targetAppId", targetAppId,
                    "sessionKey", sessionKey, "sign", sign));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
