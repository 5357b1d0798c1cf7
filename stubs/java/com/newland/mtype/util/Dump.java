/* Stand-in for the card reader SDK's Dump (com.newland.mtype.util): a hex dump for logs. */
package com.newland.mtype.util;

public class Dump {

	public static String getHexDump(byte[] b) {
		return ISOUtils.hexString(b);
	}
}
