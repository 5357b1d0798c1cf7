/* Stand-in for the card reader SDK's PinCommands (outside code that can't be had): the PIN manage type as one byte. */
package com.newland.me.protocol.pin;

import com.newland.mtype.module.common.pin.PinManageType;

public class PinCommands {

	public static class PinManageTypeSerializer {
		public byte[] encode(PinManageType type) {
			return new byte[] { (byte) type.ordinal() };
		}
	}
}
