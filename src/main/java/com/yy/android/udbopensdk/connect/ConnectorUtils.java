/*
 * Runs both ends of the key exchange. getExchangeKeyReq generates an RSA key pair, stores it in
 * mRsa, and encodes its public exponent and modulus into a request packet through native code.
 * doExchangeKey parses the server's acknowledgement, decrypts the RC4 key in it with the stored
 * private key, and wraps that key in an EncryptCipher. A request must be built before
 * doExchangeKey, which returns null while mRsa is null. Each new request replaces the key pair, so
 * an ack must answer the latest request. Failures are reported through the err field of
 * ExchangeKeyResult.
 */
package com.yy.android.udbopensdk.connect;

import android.util.Log;

import com.yy.android.udbopensdk.UdbProtoNative;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.parser.IProto;
import com.yy.android.udbopensdk.parser.UdbProtoParser;
import com.yy.android.udbopensdk.utils.EncryptCipher;
import com.yy.android.udbopensdk.utils.ProtoRSA;

public class ConnectorUtils {

    private static final String TAG = "or";
    private ProtoRSA mRsa = null;

    private ProtoRSA getProtoRSA() {
        // Up to five attempts. An invalid key clears mRsa and retries. If generate throws, mRsa
        // still holds its earlier value and is kept when that key is valid. After five failures,
        // null is returned.
        for (int i = 0; i < 5; i++) {
            try {
                mRsa = ProtoRSA.generate();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (mRsa != null && mRsa.keyIsValid()) {
                break;
            }
            mRsa = null;
        }
        if (mRsa != null) {
            return mRsa;
        }
        return null;
    }

    /**
     * 协商密钥请求包
     *
     * @return ExchangeKeyReq
     */
    public byte[] getExchangeKeyReq() {
        ProtoRSA rsa = getProtoRSA();
        if (rsa == null) {
            return null;
        }

        // BigInteger.toByteArray gives big-endian two's-complement bytes, which can start with an
        // extra zero byte when the top bit is set.
        return UdbProtoNative.toExchangeKeyReq(rsa.getPublicKey().getPublicExponent().toByteArray(), rsa.getPublicKey().getModulus().toByteArray());
    }



    /**
     * Filled step by step by doExchangeKey. On success cipher is non-null, while err stays
     * UNKNOWN.
     */
    static public class ExchangeKeyResult {
        public EncryptCipher cipher;
        public byte[] rc4;
        public ConnectReporter.ConnectErr err = ConnectReporter.ConnectErr.UNKNOWN;
        public byte[] encryptedKey;
    }

    public ExchangeKeyResult doExchangeKey(byte[] data) {
        if (mRsa == null) {
            return null;
        }
        ExchangeKeyResult result = parseExchangeKeyAck( data);
        // If parsing fails outright, null is returned as it is; a result with no encrypted key is
        // marked PARSEKEYFAIL.
        if (result == null || result.encryptedKey == null) {
            Log.w("login", "exchange key failed");
            if (result != null) {
                result.err = ConnectReporter.ConnectErr.PARSEKEYFAIL;
            }
            return result;
        }

        // rc4 is stored even when decryption gives null, and err then marks RSADECRYPTFAIL.
        byte[] rc4key = mRsa.decryptData(result.encryptedKey);
        result.rc4 = rc4key;
        if (rc4key == null) {
            Log.w("login", "prepare, decrypt fail");
            result.err = ConnectReporter.ConnectErr.RSADECRYPTFAIL;
            return result;
        }
        result.cipher = new EncryptCipher(rc4key);
        return result;
    }

    private ExchangeKeyResult parseExchangeKeyAck( byte[] data) {
        LogUtil.e(TAG, "parseExchangeKeyAck ok ");
        IProto msg = UdbProtoNative.nativeParse(data);
        // Only an EXCHANGE_KEY_ACK whose result is SUCCESS yields a result. Unparsable data, any
        // other packet type, or a failed status all return null.
        if (msg != null && msg.getUri() == UdbProtoParser.UdbProto.Type.EXCHANGE_KEY_ACK) {
            UdbProtoParser.ExchangeKeyAck akey = (UdbProtoParser.ExchangeKeyAck) msg;
            if (akey.result == UdbProtoParser.ExchangeKeyAck.Result.SUCCESS) {
                ExchangeKeyResult exchangeKeyResult = new ExchangeKeyResult();
                exchangeKeyResult.encryptedKey = akey.encrypted_rc4_key;
                return exchangeKeyResult;
            }
        }

        LogUtil.e(TAG, "parseExchangeKeyInfo return null, proto = %s", msg != null ? msg.getUri() : "");
        return null;
    }

    private Object parserLoginReq( byte[] data) {
        IProto msg = UdbProtoNative.nativeParse(data);
        if (msg != null && msg.getUri() == UdbProtoParser.UdbProto.Type.COM_TRANS_MSG_ACK ) {

        }

        return null;
    }


}
