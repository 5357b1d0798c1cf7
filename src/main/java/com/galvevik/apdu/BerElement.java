package com.galvevik.apdu;

public class BerElement
{
  /**
   * A one-byte array, not a zero-length one. So length() of an element built with no data or with
   * null data returns 1.
   */
  public static final byte[] EMPTY = new byte[1];
  protected byte[] data;
  
  public BerElement()
  {
    this.data = EMPTY;
  }
  
  protected BerElement(byte[] data)
  {
    this.data = (data == null ? EMPTY : data);
  }
  
  public int length()
  {
    return this.data.length;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
}
