/* Stand-in for the card reader SDK's DeviceRequest (outside code that can't be had): a command to the reader. */
package com.newland.mtypex.request;

public abstract class DeviceRequest {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
