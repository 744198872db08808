/*
 * Holds one process-wide RSA key pair. Its public modulus and exponent can be handed out as bytes,
 * while the private key stays inside for decryption. generate creates the pair lazily under the
 * class lock and caches it. decryptData reuses a single private-key cipher that is set up once
 * during generation.
 */
package com.yy.android.udbopensdk.utils;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ProtoRSA {
    private static final String TAG = "ProtoRSA";
    private static ProtoRSA theKey = null;
    private AtomicBoolean mKeyIsValid = new AtomicBoolean(false);
    private RSAPublicKey mRSAPublickey = null;
    private RSAPrivateKey mRSAPrivatekey = null;
    private Cipher mDecryptCipher = null;

    /**
     * Only a fully built key is stored in theKey. If any step throws, this returns null and the
     * next call tries again. Once a key is stored, every later call returns the same instance.
     */
    public static ProtoRSA generate() {
        synchronized (ProtoRSA.class) {
            if (theKey != null) {return theKey;}
            ProtoRSA tmpKey = new ProtoRSA();
            tmpKey.mKeyIsValid.set(false);
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                // Requests a 512-bit modulus with public exponent 65537.
                keyPairGenerator.initialize(new RSAKeyGenParameterSpec(512, RSAKeyGenParameterSpec.F4));
                KeyPair kp = keyPairGenerator.generateKeyPair();
                tmpKey.mRSAPublickey = (RSAPublicKey)kp.getPublic();
                tmpKey.mRSAPrivatekey = (RSAPrivateKey)kp.getPrivate();
                tmpKey.mDecryptCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                tmpKey.mDecryptCipher.init(Cipher.DECRYPT_MODE, tmpKey.mRSAPrivatekey);
                tmpKey.mKeyIsValid.set(true);
                theKey = tmpKey;
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "NoSuchAlgorithmException");
            } catch (InvalidAlgorithmParameterException e) {
                Log.e(TAG, "InvalidAlgorithmParameterException");
            } catch (NoSuchPaddingException e) {
                Log.e(TAG, "NoSuchPaddingException");
            } catch (InvalidKeyException e) {
                Log.e(TAG, "InvalidKeyException");
            }

        }
        return theKey;
    }

    public boolean keyIsValid() {
        return mKeyIsValid.get();
    }

    public RSAPublicKey getPublicKey() {
        return mKeyIsValid.get()?mRSAPublickey:null;
    }

    /**
     * BigInteger.toByteArray is big-endian two's complement. A 512-bit modulus has its top bit
     * set, so it comes out as 65 bytes with a leading zero byte.
     */
    public byte[] getN() {
        return mKeyIsValid.get()?mRSAPublickey.getModulus().toByteArray():null;
    }

    /**
     * For exponent 65537 this gives the three bytes 1, 0, 1.
     */
    public byte[] getE() {
        return mKeyIsValid.get()?mRSAPublickey.getPublicExponent().toByteArray():null;
    }

    public int getLengthOfN() {
        return mKeyIsValid.get()?mRSAPublickey.getModulus().toByteArray().length:0;
    }

    public int getLengthOfE() {
        return mKeyIsValid.get()?mRSAPublickey.getPublicExponent().toByteArray().length:0;

    }

    /**
     * Synchronized because every caller shares one Cipher, and doFinal resets that cipher after
     * each call so it can be reused. Returns null when the key is not valid. Also returns null
     * when the data is not a correctly padded block for this key, such as input longer than the
     * 64-byte modulus.
     */
    public synchronized byte[] decryptData(byte[] data) {
        byte[] out = null;
        if (mKeyIsValid.get()) {
            try {
                out = mDecryptCipher.doFinal(data);
            } catch (IllegalBlockSizeException e) {
                Log.e(TAG, "IllegalBlockSizeException");
            } catch (BadPaddingException e) {
                Log.e(TAG, "BadPaddingException");
            }
        }
        return out;
    }
}
