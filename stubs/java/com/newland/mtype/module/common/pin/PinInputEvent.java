/* Stand-in for the card reader SDK's PinInputEvent (outside code that can't be had): the encrypted PIN block. */
package com.newland.mtype.module.common.pin;

public class PinInputEvent {

	private final byte[] encrypPin;

	public PinInputEvent(byte[] encrypPin) {
		this.encrypPin = encrypPin;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}
}
