/* Stand-in for the card reader SDK's DeviceRTException (outside code that can't be had). */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {

	private final int code;

	public DeviceRTException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public DeviceRTException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
