/*
 * Wraps two stream ciphers built from the same key, one for each direction. encrypt works on a
 * copy of the input, while decrypt changes the caller's buffer in place.
 */
package com.yy.android.udbopensdk.utils;

/**
 * 连接的对称加密：协商出的 RC4 密钥，发送与接收各一条密钥流
 */
public class EncryptCipher {
	private final RC4 sendStream;
	private final RC4 receiveStream;

	public EncryptCipher(byte[] key) {
		sendStream = new RC4(key);
		receiveStream = new RC4(key);
	}

	public byte[] encrypt(byte[] data) {
		byte[] result = data.clone();
		sendStream.doFinal(result);
		return result;
	}

	public void decrypt(byte[] buf, int start, int len) {
		receiveStream.doFinal(buf, start, len);
	}
}
