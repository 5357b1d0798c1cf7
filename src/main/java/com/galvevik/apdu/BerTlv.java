/*
 * Decodes one BER TLV from a buffer into its tag, length and value parts, and walks a buffer of
 * back-to-back TLVs into a flat list, descending into constructed elements. parse checks each part
 * against the bytes left before cutting it, so input that runs short raises
 * IllegalArgumentException instead of reading past the end of the buffer.
 */
package com.galvevik.apdu;

import com.galvevik.util.HexUtil;
import com.galvevik.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public final class BerTlv
  extends BerElement
{
  public final BerTag tag;
  public final BerLength length;
  public final BerValue value;
  
  public BerTlv(BerTag tag, BerLength length, BerValue value)
  {
    this.tag = tag;
    // Each part is logged as hex under the APDU tag as it is stored.
    Logger.debug("APDU", "BerT:" + HexUtil.toHex(tag.getData(), 0, tag.length()));
    this.length = length;
    Logger.debug("APDU", "BerL:" + HexUtil.toHex(length.getData(), 0, length.length()));
    this.value = value;
    
    Logger.debug("APDU", "BerV:" + HexUtil.toHex(value.getData(), 0, value.length()));
  }
  
  /**
   * Returns the decoded value length; the byte count of the whole TLV comes from length() once
   * parse has set data.
   */
  public int getLength()
  {
    return this.length.getLength();
  }
  
  public static byte[] getValueBytes(BerTlv param)
  {
    // A zero-length value gives null, not an empty array.
    if ((param == null) || (param.getLength() == 0)) {
      return null;
    }
    return param.value.getData();
  }
  
  public static BerTlv parse(byte[] raw, int offset)
  {
    int start = offset;
    if ((offset < 0) || (offset >= raw.length)) {
      throw new IllegalArgumentException("TLV offset out of range");
    }
    if (BerTag.tagSize(raw, offset) > raw.length - offset) {
      throw new IllegalArgumentException("TLV tag exceeds data");
    }
    BerTag tag = BerTag.parse(raw, offset);
    offset += tag.length();
    if ((offset >= raw.length) || (BerLength.lengthSize(raw, offset) > raw.length - offset)) {
      throw new IllegalArgumentException("TLV length exceeds data");
    }
    BerLength len = BerLength.parse(raw, offset);
    offset += len.length();
    int valueLength = len.getLength();
    // A long-form length of four or more bytes can shift into the sign bit and come out negative,
    // so negative values are rejected along with values longer than the bytes left.
    if ((valueLength < 0) || (valueLength > raw.length - offset)) {
      throw new IllegalArgumentException("TLV value exceeds data");
    }
    BerValue value = BerValue.slice(raw, offset, valueLength);
    offset += value.length();
    BerTlv tlv = new BerTlv(tag, len, value);
    // data spans the whole TLV from the tag to the end of the value, so length() is the step to
    // the next element, e.g. 84 02 A0 00 gives 4.
    tlv.data = Arrays.copyOfRange(raw, start, offset);
    return tlv;
  }
  
  public static void parseInto(TlvList target, byte[] raw)
  {
    parseInto(target.elements, raw);
  }
  
  public static void parseInto(ArrayList target, byte[] raw)
  {
    int i = 0;
    Logger.debug("APDU", "TLV:" + HexUtil.toHex(raw, 0, raw.length));
    // Scanning runs only while at least three bytes remain at i, so one or two trailing bytes are
    // never parsed.
    int max = raw.length - 3;
    while (i <= max)
    {
      // A malformed element throws here, and the elements already added stay in target.
      BerTlv tlv = parse(raw, i);
      i += tlv.length();
      // constructed tags are flattened into the same list
      if (tlv.tag.isConstructed()) {
        // Only the children are added, not the constructed element itself: 61 04 4F 02 A0 00 adds
        // just the 4F element.
        parseInto(target, tlv.value.getData());
      } else {
        target.add(tlv);
      }
    }
  }
}
