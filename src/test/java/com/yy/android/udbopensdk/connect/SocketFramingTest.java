package com.yy.android.udbopensdk.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yy.android.udbopensdk.utils.EncryptCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The connection's length framing and its RC4 streams, as SocketThread and the server use them. */
public class SocketFramingTest {

    @Test
    public void frameLengthIsLittleEndian() {
        byte[] head = {(byte) 0x80, (byte) 0xFF, (byte) 0xA0, 0x00};
        assertEquals(0x00A0FF80, SocketThread.getLittleEndianInt(head, 0));
    }

    @Test
    public void cipherStreamsRoundTripAcrossFramesAndPieces() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        EncryptCipher sender = new EncryptCipher(key);
        EncryptCipher receiver = new EncryptCipher(key);
        byte[] first = {5, 0, 0, 0, 1, 2, 3, 4, 5};
        byte[] second = "\u0006\u0000\u0000\u0000second".getBytes(StandardCharsets.US_ASCII);

        byte[] wire = concat(sender.encrypt(first), sender.encrypt(second));
        assertFalse(Arrays.equals(first, Arrays.copyOf(wire, first.length)));
        // the receiver decrypts the bytes as they come in
        receiver.decrypt(wire, 0, 3);
        receiver.decrypt(wire, 3, wire.length - 3);
        assertArrayEquals(concat(first, second), wire);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
