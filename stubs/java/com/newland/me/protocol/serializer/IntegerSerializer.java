/* Stand-in for the card reader SDK's IntegerSerializer (outside code that can't be had): an int as one byte. */
package com.newland.me.protocol.serializer;

public class IntegerSerializer {

	public byte[] pack(int value) {
		return new byte[] { (byte) value };
	}
}
