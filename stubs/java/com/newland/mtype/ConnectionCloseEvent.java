/* Stand-in for the card reader SDK's ConnectionCloseEvent (outside code that can't be had). */
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

public class ConnectionCloseEvent implements DeviceEvent {

	private final boolean success;

	/** @param success true for an orderly disconnect, false for a broken link */
	public ConnectionCloseEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
