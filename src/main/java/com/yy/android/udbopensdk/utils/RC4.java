/*
 * Implements the RC4 stream cipher. setKey runs the key schedule over a 256-byte permutation, and
 * doFinal XORs bytes in place with the keystream, so the same call both encrypts and decrypts. The
 * x and y indices carry over between calls, continuing one keystream until reset.
 */
package com.yy.android.udbopensdk.utils;

public class RC4 {
  private static final int STATE_LENGTH = 256;
  private byte[] engineState = null;
  private int x = 0;
  private int y = 0;
  private byte[] workingKey = null;

  public RC4(byte[] key) {
    this.setKey(key);
  }

  /**
   * A null or empty key leaves the previous state untouched. The key is copied so that reset can
   * run the schedule again later.
   */
  public void setKey(byte[] key) {
    int i;
    if (key != null && key.length != 0) {
      this.workingKey = new byte[key.length];
      System.arraycopy(key, 0, this.workingKey, 0, key.length);
      this.x = 0;
      this.y = 0;
      if (this.engineState == null) {
        this.engineState = new byte[STATE_LENGTH];
      }

      for(i = 0; i < STATE_LENGTH; ++i) {
        this.engineState[i] = (byte)i;
      }

      i = 0;
      int keyIndex = 0;

      for(int stateIndex = 0; stateIndex < STATE_LENGTH; ++stateIndex) {
        // Masking with 255 keeps the sum a valid index even though Java state bytes are signed.
        i = (i + (key[keyIndex] & 255) + this.engineState[stateIndex]) & 255;
        byte tmpHolder = this.engineState[stateIndex];
        this.engineState[stateIndex] = this.engineState[i];
        this.engineState[i] = tmpHolder;
        keyIndex = (keyIndex + 1) % key.length;
      }

    }
  }

  public void doFinal(byte[] input) {
    doFinal(input, 0, input.length);
  }
  /**
   * Transforms olen bytes starting at offset toff and advances the keystream by the same count.
   */
  public void doFinal(byte[] input, int toff, int olen) {
    for(int i = toff; i < toff + olen; ++i) {
      this.x = (this.x + 1) & 255;
      this.y = (this.engineState[this.x] + this.y) & 255;
      byte tmpHolder = this.engineState[this.x];
      this.engineState[this.x] = this.engineState[this.y];
      this.engineState[this.y] = tmpHolder;
      int result = this.engineState[(this.engineState[this.x] + this.engineState[this.y]) & 255];
      input[i] = (byte)(input[i] ^ result);
    }
  }

  public void reset() {
    this.setKey(this.workingKey);
  }
}
