/*
 * Static helpers: one reads an unsigned big-endian 32-bit value, the other tests a string for
 * digits only.
 */
package com.galvevik.util;

import java.util.regex.Pattern;

public class ByteUtil {

	public static long readUInt32(byte[] buf, int ofs) {
		int i = (buf[ofs++] & 0xff) << 24;
		i |= (buf[ofs++] & 0xff) << 16;
		i |= (buf[ofs++] & 0xff) << 8;
		i |= (buf[ofs++] & 0xff);
		// The mask drops the sign, so bytes FF FF FF FF give 4294967295, not -1.
		return i & 0xFFFFFFFFL;
	}

	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
