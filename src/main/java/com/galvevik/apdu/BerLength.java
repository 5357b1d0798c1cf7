/*
 * Decodes a BER length field kept as its own byte copy, with static helpers that size and decode a
 * length at any offset of a larger buffer; parse uses lengthSize to cut the field out and the
 * constructor then decodes that copy from index 0.
 */
package com.galvevik.apdu;

import android.annotation.SuppressLint;

import java.util.Arrays;

@SuppressLint("NewApi")
public final class BerLength
  extends BerElement
{
  private final int length;
  
  public BerLength(byte[] data)
  {
    super(data);
    this.length = decodeLength(data, 0);
  }
  
  public static int decodeLength(byte[] raw, int offset)
  {
    if ((raw[offset] & 0x80) == 128)
    {
      int value = 0;
      // Long form: the low three bits give how many length bytes follow, read big-endian, e.g. 82
      // 01 00 gives 0x0100 = 256; reading stops early at the end of raw.
      int ls = offset + (raw[offset] & 0x7);
      for (offset++; offset <= ls && offset < raw.length; offset++) {
        value = value << 8 | raw[offset] & 0xFF;
      }
      return value;
    }
    // Short form: the high bit is clear, so the byte itself is the length, 0 to 127.
    return raw[offset];
  }
  
  public static int lengthSize(byte[] raw, int offset)
  {
    if ((raw[offset] & 0x80) == 128) {
      return 1 + (raw[offset] & 0x7);
    }
    return 1;
  }
  
  public static BerLength parse(byte[] raw, int offset)
  {
    return new BerLength(Arrays.copyOfRange(raw, offset, offset + lengthSize(raw, offset)));
  }
  
  public int getLength()
  {
    return this.length;
  }
}
