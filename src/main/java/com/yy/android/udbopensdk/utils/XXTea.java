/*
 * Encrypts and decrypts byte arrays with the XXTEA block cipher over little-endian 32-bit words.
 * The byte forms pack data with toIntArray, run the word-level rounds, and unpack with
 * toByteArray. Encryption appends the original byte length as an extra word so that decryption can
 * drop the zero padding.
 */
package com.yy.android.udbopensdk.utils;

public class XXTea {

  private XXTea() {
  }

  /**
   * For 5 input bytes, two data words plus the length word make three words. That gives 12 output
   * bytes and 6 + 52/3 = 23 rounds.
   */
  public static byte[] encrypt(byte[] input, byte[] key) {
    if(input.length != 0) {
      int[] inputInts = toIntArray(input, true);
      int[] keyInts = toIntArray(key, false);
      int[] conveted = encrypt(inputInts, keyInts);
      return toByteArray(conveted, false);
    } else {
      return input;
    }
  }
  /**
   * Input must be what encrypt produced. The last decrypted word gives the byte count, and null is
   * returned if it exceeds the bytes available.
   */
  public static byte[] decrypt(byte[] input, byte[] key) {
      if(input.length != 0) {
          int[] inputInts = toIntArray(input, false);
          int[] keyInts = toIntArray(key, false);
          int[] conveted = decrypt(inputInts, keyInts);
          return toByteArray(conveted, true);
      } else {
          return input;
      }
  }

  /**
   * Works in place on v. Arrays of fewer than two words are returned unchanged. Keys shorter than
   * four words are zero-padded, and only the first four key words are ever used.
   */
  public static int[] encrypt(int[] v, int[] k) {
    int n = v.length - 1;
    if(n < 1) {
      return v;
    } else {
      if(k.length < 4) {
        int[] padded = new int[4];
        System.arraycopy(k, 0, padded, 0, k.length);
        k = padded;
      }

      int z = v[n];
      int y = v[0];
      int rounds = 6 + 52 / (n + 1);
      int sum = 0;

      int p;
      while(rounds-- > 0) {
        sum -= 1640531527;
        int e = sum >>> 2 & 3;

        for(p = 0; p < n; p++) {
          y = v[p + 1];
          z = v[p] += (z ^ k[p & 3 ^ e]) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
        }

        y = v[0];
        z = v[n] += (k[p & 3 ^ e] ^ z) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
      }

      return v;
    }
  }

  public static int[] decrypt(int[] v, int[] k) {
    int n = v.length - 1;
    if(n < 1) {
      return v;
    } else {
      if(k.length < 4) {
        int[] padded = new int[4];
        System.arraycopy(k, 0, padded, 0, k.length);
        k = padded;
      }

      int z = v[n];
      int y = v[0];
      int rounds = 6 + 52 / (n + 1);

      int p;
      // sum starts at the value encryption ends with and steps back by the round constant. The
      // loop therefore runs the same number of rounds in reverse order.
      for(int sum = -1640531527 * rounds; sum != 0; sum -= -1640531527) {
        int e = sum >>> 2 & 3;

        for(p = n; p > 0; p--) {
          z = v[p - 1];
          y = v[p] -= (y ^ sum) + (z ^ k[p & 3 ^ e]) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
        }

        z = v[n];
        y = v[0] -= (k[p & 3 ^ e] ^ z) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
      }

      return v;
    }
  }

  private static int[] toIntArray(byte[] input, boolean appendLength) {
    // Rounds up to whole words, so 5 bytes need two words and the unused top bytes of the last
    // word stay zero.
    int length = (input.length & 3) == 0?input.length >>> 2:(input.length >>> 2) + 1;
    int[] out;
    if(appendLength) {
      out = new int[length + 1];
      out[length] = input.length;
    } else {
      out = new int[length];
    }

    int i = 0;
    for(int n = input.length; i < n; ++i) {
      out[i >>> 2] |= (input[i] & 255) << ((i & 3) << 3);
    }

    return out;
  }

  private static byte[] toByteArray(int[] input, boolean encrypt) {
    int n_input = input.length << 2;
    int n_out = encrypt?input[input.length - 1]:n_input;
    if(encrypt && n_out > n_input) {
      return null;
    } else {
      byte[] out = new byte[n_out];
      int i = 0;
      for(int size = n_out; i < size; ++i) {
        out[i] = (byte)(input[i >>> 2] >>> ((i & 3) << 3) & 255);
      }

      return out;
    }
  }
}
