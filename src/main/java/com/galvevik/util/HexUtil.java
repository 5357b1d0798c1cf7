/*
 * Converts byte arrays to uppercase hexadecimal text, two characters per byte.
 */
package com.galvevik.util;

/**
 * 十六进制转换工具
 */
public class HexUtil {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String toHex(byte[] data) {
		return toHex(data, 0, data.length);
	}

	public static String toHex(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder(length * 2);
		for (int i = offset; i < offset + length; i++) {
			// The shift and mask take the high nibble even for negative bytes, e.g. (byte)0xA5
			// gives "A5".
			sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
		}
		return sb.toString();
	}
}
