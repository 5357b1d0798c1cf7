/* Stand-in for the card reader SDK's DeviceRTException (outside code that can't be had). */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {


	public DeviceRTException(int code, String msg) {
		super(msg);
	}

	public DeviceRTException(int code, String msg, Throwable cause) {
		super(msg, cause);
	}
}
