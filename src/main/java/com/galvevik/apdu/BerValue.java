/*
 * Holds a TLV value as its own copy of the bytes; slice copies length bytes starting at offset.
 */
package com.galvevik.apdu;

import android.annotation.SuppressLint;

import java.util.Arrays;

@SuppressLint("NewApi")
public final class BerValue
  extends BerElement
{
  public BerValue(byte[] data)
  {
    super(data);
  }
  
  public static BerValue slice(byte[] raw, int offset, int length)
  {
    return new BerValue(Arrays.copyOfRange(raw, offset, offset + length));
  }
}
