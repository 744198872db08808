/*
 * Converts strings to Base64 text of XXTea ciphertext and back, using the seed's UTF-8 bytes as
 * the key.
 */
package com.yy.android.udbopensdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 本地存储用的加解密：以 seed 为密钥的 XXTea，结果为 Base64 文本（同一明文得同一密文，可按密文查询）
 */
public class EncryptUtils {

	public static String encrypt(String seed, String value) {
		// Null passes through as null in both directions.
		if (value == null) {
			return null;
		}
		try {
			return Base64.encodeToString(XXTea.encrypt(value.getBytes("UTF-8"), seed.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String decrypt(String seed, String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] plain = XXTea.decrypt(Base64.decode(value, Base64.NO_WRAP), seed.getBytes("UTF-8"));
			// When XXTea yields no plaintext, the result is an empty string rather than null.
			return plain == null ? "" : new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
