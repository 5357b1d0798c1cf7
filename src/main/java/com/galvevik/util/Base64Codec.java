/*
 * Encodes and decodes Base64 using the standard alphabet, with '+', '/' and '=' padding. Encoding
 * turns each 3-byte group into 4 characters and pads a 1- or 2-byte tail. Decoding first strips
 * whitespace in place and requires a multiple of 4 characters. It decodes every group but the last
 * in a loop, then handles the last group, where padding is allowed. Bad input makes decode return
 * null instead of throwing.
 */
package com.galvevik.util;

/**
 * Base64解编码
 *
 */
public final class Base64Codec
{
  /**
   * Indexed by character code; -1 marks characters outside the alphabet. The 128 entries cover
   * ASCII only.
   */
  private final static byte[] DECODE_TABLE = new byte[128];
  /**
   * '@' is 64, giving one entry for each sextet value 0 to 63.
   */
  private final static char[] ENCODE_TABLE = new char['@'];

  static
  {
    for (int i = 0; i < DECODE_TABLE.length; i++)
      DECODE_TABLE[i] = -1;

    // 'A' to 'Z' map to 0 to 25; for example 'C' (67) maps to 2.
    for (int i = 'Z'; i >= 'A'; i--)
      DECODE_TABLE[i] = (byte) (i - 65);

    for (int i = 'z'; i >= 'a'; i--)
      DECODE_TABLE[i] = (byte) (i - 97 + 26);

    for (int i = '9'; i >= '0'; i--)
      DECODE_TABLE[i] = (byte) (i - 48 + 52);

    DECODE_TABLE['+'] = 62;
    DECODE_TABLE['/'] = 63;

    for (int i = 0; i <= 25; i++)
      ENCODE_TABLE[i] = (char) ('A' + i);

    for (int i = 26; i <= 51; i++)
      ENCODE_TABLE[i] = (char) ('a' + (i - 26));

    for (int i = 52; i <= 61; i++)
      ENCODE_TABLE[i] = (char) ('0' + (i - 52));

    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  private static boolean isWhitespace(char ch)
  {
    return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
  }
  
  private static boolean isPadding(char ch)
  {
    return ch == '=';
  }

  private static boolean isValidChar(char ch)
  {
    // The length check must come first, or a character of 128 or above would index past the table.
    return (ch < DECODE_TABLE.length) && (DECODE_TABLE[ch] != -1);
  }

  /**
   * 将byte[] 编码为 Base64 字符串
   *
   * @param to_encode
   *          待编码byte数组值
   * @return 编码完成的Base64字符串
   */
  public static String encode(byte[] to_encode)
  {
    if (to_encode == null)
      return null;

    String result;

    int totalBits = 8 * to_encode.length;

    // potential edge condition
    if (totalBits == 0)
    {
      result = "";
      return result;
    }

    // modBits is 0, 8 or 16, the bits in a trailing group of 0, 1 or 2 bytes. For example, 5 bytes
    // give 40 bits: 1 full triplet, modBits 16 and an 8-character buffer.
    int modBits = totalBits % 24;

    int nbrTriplets = totalBits / 24;

    char buf[] = new char[(modBits == 0 ? nbrTriplets : nbrTriplets + 1) * 4];

    int i3 = 0;

    for (int i = 0; i < nbrTriplets; i++)
    {
      byte in1 = to_encode[i3++];
      byte in2 = to_encode[i3++];
      byte in3 = to_encode[i3++];

      byte b = (byte) (in2 & 0x0F);
      byte a = (byte) (in1 & 0x03);

      // Java bytes are signed, so >> copies the sign bit; the XOR clears those copied bits. For
      // 0xFF: -1 >> 2 is -1, XOR 0xC0 gives low byte 0x3F, which is 63.
      byte sextet1 = (byte) ((in1 & 0x80) == 0 ? (in1 >> 2) : ((in1 >> 2) ^ 0xC0));
      byte sextet2 = (byte) ((in2 & 0x80) == 0 ? (in2 >> 4) : ((in2 >> 4) ^ 0xF0));
      byte sextet3 = (byte) ((in3 & 0x80) == 0 ? (in3 >> 6) : ((in3 >> 6) ^ 0xFC));

      buf[i * 4] = ENCODE_TABLE[sextet1];
      // a << 4 puts the low two bits of in1 above the top nibble of in2 to form the second sextet.
      buf[i * 4 + 1] = ENCODE_TABLE[sextet2 | a << 4];
      buf[i * 4 + 2] = ENCODE_TABLE[sextet3 | b << 2];
      buf[i * 4 + 3] = ENCODE_TABLE[in3 & 0x3F];
    }

    // A single leftover byte yields two characters followed by "==".
    if (modBits == 8)
    {
      byte in1 = to_encode[i3];
      byte a = (byte) (in1 & 0x03);
      byte sextet1 = (byte) ((in1 & 0x80) == 0 ? (in1 >> 2) : ((in1 >> 2) ^ 0xC0));

      buf[nbrTriplets * 4] = ENCODE_TABLE[sextet1];
      buf[nbrTriplets * 4 + 1] = ENCODE_TABLE[a << 4];
      buf[nbrTriplets * 4 + 2] = '=';
      buf[nbrTriplets * 4 + 3] = '=';

    } else if (modBits == 16)
    {
      byte in1 = to_encode[i3++];
      byte in2 = to_encode[i3];

      byte a = (byte) (in1 & 0x03);
      byte b = (byte) (in2 & 0x0F);
      byte sextet1 = (byte) ((in1 & 0x80) == 0 ? (in1 >> 2) : ((in1 >> 2) ^ 0xC0));
      byte sextet2 = (byte) ((in2 & 0x80) == 0 ? (in2 >> 4) : ((in2 >> 4) ^ 0xF0));

      buf[nbrTriplets * 4] = ENCODE_TABLE[sextet1];
      buf[nbrTriplets * 4 + 1] = ENCODE_TABLE[sextet2 | a << 4];
      buf[nbrTriplets * 4 + 2] = ENCODE_TABLE[b << 2];
      buf[nbrTriplets * 4 + 3] = '=';
    }

    return new String(buf);
  }

  /**
   * 将Base64字符串转为byte[]
   *
   * @param to_decode Base64字符串
   * @return 转换后的byte数组 或 空
   */
  public static byte[] decode(String to_decode)
  {
    if (to_decode == null)
      return null;

    char[] ch = to_decode.toCharArray();

    // Only the first nbrSignificantCharacters entries of ch are meaningful after compaction; the
    // rest is stale data.
    int nbrSignificantCharacters = compactChars(ch);

    if (nbrSignificantCharacters % 4 != 0)
    {
      return null;
    }

    int nbrTriplets = nbrSignificantCharacters / 4;

    byte[] result;


    // An empty or whitespace-only string decodes to an empty array, not null.
    if (nbrTriplets == 0)
    {
      result = new byte[0];
      return result;
    }

    // Sized for full groups; padded input is copied into a shorter array further down.
    byte[] decoded = new byte[nbrTriplets * 3];

    // walk through the characters
    // decode them in bit pieces every four Base64 characters
    //
    // except the last piece which might be not have 4
    // characters ( there are always full triplets )

    // we run the loop for the first triplets

    int i3 = 0;

    // Every group but the last must consist of alphabet characters only, so padding found here
    // makes decode return null.
    for (int j4 = 0; j4 < nbrTriplets - 1; j4++)
    {

      char c1 = ch[i3++];
      char c2 = ch[i3++];
      char c3 = ch[i3++];
      char c4 = ch[i3++];

      if (!isValidChar(c1) || !isValidChar(c2) || !isValidChar(c3)
              || !isValidChar(c4))
        return null;

      byte b1 = DECODE_TABLE[c1];
      byte b2 = DECODE_TABLE[c2];
      byte b3 = DECODE_TABLE[c3];
      byte b4 = DECODE_TABLE[c4];

      decoded[j4 * 3] = (byte) (b1 << 2 | b2 >> 4);
      decoded[j4 * 3 + 1] = (byte) ((b2 & 0x0F) << 4 | (b3 >> 2) & 0x0F);
      // The byte cast keeps only the low two bits of b3, shifted to the top, followed by the six
      // bits of b4.
      decoded[j4 * 3 + 2] = (byte) (b3 << 6 | b4);
    }

    // when the triplets are processed
    // we add another byte or two, according to the results
    // in the triplet

    char c1 = ch[i3++];
    char c2 = ch[i3++];

    if (!isValidChar(c1) || !isValidChar(c2))
      return null;

    byte b1 = DECODE_TABLE[c1];
    byte b2 = DECODE_TABLE[c2];

    // position of the last group in the output
    int i4 = (nbrTriplets - 1) * 3;

    char c3 = ch[i3++];
    char c4 = ch[i3++];

    // Four data characters in the last group mean no padding, so the full-size array is returned
    // unchanged.
    if (isValidChar(c3) && isValidChar(c4)) {
      // 4 to 3
      byte b3 = DECODE_TABLE[c3];
      byte b4 = DECODE_TABLE[c4];

      decoded[i4++] = (byte) (b1 << 2 | b2 >> 4);
      decoded[i4++] = (byte) ((b2 & 0x0F) << 4 | (b3 >> 2) & 0x0F);
      decoded[i4] = (byte) (b3 << 6 | b4);

      return decoded;

    } else if (isPadding(c3) && isPadding(c4)) {
      // 1 to 1
      if ((b2 & 0x0F) != 0)
        return null;

      // "xx==" yields one byte, and b2's low four bits, checked above, must be zero. For example,
      // "QQ==" gives b1 = b2 = 16, and 16 << 2 | 16 >> 4 = 65.
      result = new byte[i4 + 1];
      System.arraycopy(decoded, 0, result, 0, i4);
      result[i4] = (byte) (b1 << 2 | b2 >> 4);

      return result;

    } else if (isValidChar(c3) && isPadding(c4) ) {
      // 2 to 2
      byte b3 = DECODE_TABLE[c3];
      // "xxx=" yields two bytes; the low two bits of b3 carry no data and must be zero.
      if ( ( b3 & 0x03 ) != 0) return null;

      result = new byte[i4 + 2];
      System.arraycopy(decoded, 0, result, 0, i4);
      result[i4++] = (byte) (b1 << 2 | b2 >> 4);
      result[i4] = (byte) ((b2 & 0x0F) << 4 | (b3 >> 2) & 0x0F);

      return result;

    } else {
      // an error like "valid value" "inalid value"
      //    "inalid value" "valid value"
      return null;
    }
  }

  private static int compactChars(final char[] chars)
  {
    int pos = 0;

    if (chars == null) return pos;

    final int ln = chars.length;

    for (int i = 0; i < ln; i++)
    {
      // Shifts the non-whitespace characters to the front of the caller's array, overwriting it in
      // place.
      if (!isWhitespace(chars[i])) chars[pos++] = chars[i];
    }

    return pos;
  }
}
