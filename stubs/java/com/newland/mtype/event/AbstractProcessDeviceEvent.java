/*
 * Stand-in for the card reader SDK's AbstractProcessDeviceEvent (outside code that can't be had):
 * no value means cancelled, a value means success, an exception means failure.
 */
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent<T> implements DeviceEvent {

	private final T rslt;
	private final Exception exception;
	private final boolean success;

	protected AbstractProcessDeviceEvent() {
		this(null, null, false);
	}

	protected AbstractProcessDeviceEvent(T rslt) {
		this(rslt, null, true);
	}

	protected AbstractProcessDeviceEvent(Exception e) {
		this(null, e, false);
	}

	private AbstractProcessDeviceEvent(T rslt, Exception e, boolean success) {
		this.rslt = rslt;
		this.exception = e;
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isUserCanceled() {
		return !success && exception == null;
	}

	public Throwable getException() {
		return exception;
	}

	public T getRslt() {
		return rslt;
	}
}
