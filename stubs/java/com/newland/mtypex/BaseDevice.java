/*
 * Stand-in for the card reader SDK's transport (outside code that can't be had): runs one command on the
 * reader and gives its answer; null when the command timed out or was cancelled.
 */
package com.newland.mtypex;

import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public abstract class BaseDevice {

	public abstract DeviceResponse execute(DeviceRequest request, long timeoutMillis);
}
