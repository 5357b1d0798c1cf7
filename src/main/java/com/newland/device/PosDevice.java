/*
 * Keeps one process-wide device object. The first getInstance call creates a DefaultPosDevice, and
 * later calls with a configuration that is not equal to the current one close and reconfigure that
 * same object instead of replacing it. release closes it and clears the reference, so the next
 * getInstance call builds a new one. Subclasses supply the open, write and state operations.
 */
package com.newland.device;

import android.content.Context;

import com.pos.link.Device;
import com.pos.link.DeviceConfig;

public abstract class PosDevice {
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_TIMEOUT = -2;
	public static final int RESULT_UNSUPPORTED = -3;
	public static final String VERSION = "3.2.1_ME11";
	private static volatile PosDevice instance = null;

	public static PosDevice getInstance(Context context, DeviceConfig config) {

		// Double-checked creation on a volatile instance; creating and reconfiguring both hold the
		// lock.
		if (instance == null) {
			synchronized (PosDevice.class) {
				if (instance == null) {
					instance = new com.newland.device.impl.DefaultPosDevice(context, config);
				}
			}
		} else {
			// a different configuration closes the current connection before switching
			synchronized (PosDevice.class) {
				if (!instance.getConfig().equals(config)) {
					instance.close();
					instance.setConfig(config);
				}
			}
		}

		return instance;
	}

	/**
	 * The field is cleared without taking the lock, after close has run on this object.
	 */
	public void release() {
		this.close();
		instance = null;
	}

	public abstract void setMode(int mode);

	protected void setConfig(DeviceConfig config) {
	}

	protected DeviceConfig getConfig() {
		return null;
	}

	public abstract void setEnabled(boolean enabled);

	public abstract boolean writeData(byte[] data);

	public abstract boolean isOpen();

	public abstract Device getDevice();

	public abstract void open();

	public abstract void close();

	public abstract boolean isReady();
}
