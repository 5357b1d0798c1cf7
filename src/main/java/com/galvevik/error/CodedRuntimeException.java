/*
 * Unchecked exception carrying a message plus a code and a sub-code; constructors that omit either
 * leave it at 0.
 */
package com.galvevik.error;

public class CodedRuntimeException
  extends RuntimeException
{
  private int code;
  private int subCode;
  
  public CodedRuntimeException() {}
  
  public CodedRuntimeException(String msg)
  {
    super(msg);
  }
  
  public CodedRuntimeException(int code, int subcode, String msg)
  {
    super(msg);
    this.code = code;
    this.subCode = subcode;
  }
  
  /**
   * Sets only the sub-code; code stays 0.
   */
  public CodedRuntimeException(int subcode, String msg)
  {
    super(msg);
    this.subCode = subcode;
  }
}
