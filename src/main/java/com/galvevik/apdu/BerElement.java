package com.galvevik.apdu;

public class BerElement
{
  /**
   * A zero-length array, so length() of an element built with no data or with null data returns 0.
   */
  public static final byte[] EMPTY = new byte[0];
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
