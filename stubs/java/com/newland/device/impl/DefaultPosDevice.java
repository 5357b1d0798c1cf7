/* Stand-in for the card reader SDK's DefaultPosDevice (outside code that can't be had); nothing in the app reaches PosDevice. */
package com.newland.device.impl;

import android.content.Context;

import com.newland.device.PosDevice;
import com.pos.link.Device;
import com.pos.link.DeviceConfig;

public class DefaultPosDevice extends PosDevice {

	private DeviceConfig config;
	private boolean open;

	public DefaultPosDevice(Context context, DeviceConfig config) {
		this.config = config;
	}

	@Override
	protected DeviceConfig getConfig() {
		return config;
	}

	@Override
	protected void setConfig(DeviceConfig config) {
		this.config = config;
	}

	public void setMode(int mode) {
	}

	public void setEnabled(boolean enabled) {
	}

	public boolean writeData(byte[] data) {
		return open;
	}

	public boolean isOpen() {
		return open;
	}

	public Device getDevice() {
		return null;
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isReady() {
		return open;
	}
}
