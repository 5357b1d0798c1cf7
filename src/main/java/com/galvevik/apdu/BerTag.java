/*
 * Holds a BER tag as its raw bytes. Static helpers size a tag inside a buffer and cut it out with
 * parse, and instance methods test the constructed bit and compare the tag with a one- or two-byte
 * tag number given as an integer.
 */
package com.galvevik.apdu;

import android.annotation.SuppressLint;

import java.util.Arrays;

@SuppressLint("NewApi")
public final class BerTag
  extends BerElement
{
  /**
   * Single-byte tags; each name is the hex of its byte, e.g. (byte)-91 is 0xA5.
   */
  public static final BerTag TAG_A5 = new BerTag((byte)-91);
  public static final BerTag TAG_88 = new BerTag((byte)-120);
  public static final BerTag TAG_84 = new BerTag((byte)-124);
  public static final BerTag TAG_61 = new BerTag((byte)97);
  public static final BerTag TAG_4F = new BerTag((byte)79);
  
  public BerTag(byte[] data)
  {
    super(data);
  }
  
  public BerTag(byte tag)
  {
    this(new byte[] { tag });
  }
  
  public static int tagSize(byte[] raw, int offset)
  {
    int size = 1;
    // When the low five bits are all set, more tag bytes follow: each following byte with its high
    // bit set is counted, then one more for the last byte, e.g. 9F 02 gives 2 and BF 81 01 gives
    // 3.
    if ((raw[offset] & 0x1F) == 31) {
      while ((offset + size < raw.length) && (raw[(offset + size)] & 0x80) == 128) {
        size++;
      }
      return size + 1;
    }
    return size;
  }
  
  public static BerTag parse(byte[] raw, int offset)
  {
    return new BerTag(Arrays.copyOfRange(raw, offset, offset + tagSize(raw, offset)));
  }
  
  public boolean isConstructed()
  {
    // Bit 0x20 of the first byte marks a constructed tag, whose value holds nested TLVs.
    return (this.data[0] & 0x20) == 32;
  }
  
  public boolean matches(byte value)
  {
    boolean result = false;
    if ((this.data.length == 1) && (this.data[0] == value)) {
      result = true;
    }
    return result;
  }
  
  public boolean matches(short value)
  {
    boolean result = false;
    if (this.data.length == 2)
    {
      // Two-byte tags compare the high byte, then the low byte, so 0x9F02 matches 9F 02.
      if ((this.data[0] == (byte)(value >> 8 & 0xFF)) && (this.data[1] == (byte)(value & 0xFF))) {
        result = true;
      }
    }
    else {
      // Tags of any other byte count can only match values 0 to 255, compared as a one-byte tag,
      // so tags of three or more bytes never match.
      if (value < 0) {
        return result;
      }
      if (value > 255) {
        return result;
      }
      return matches((byte)value);
    }
    return result;
  }
}
