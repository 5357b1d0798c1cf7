/*
 * Stand-in for the card reader SDK's DeviceManager (outside code that can't be had): loads the named
 * driver, connects it over the Bluetooth address it was given, and reports the link's close.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class DeviceManager {

	private ME3xDriver driver;
	private String address;
	private DeviceEventListener closeListener;
	private boolean connected;

	public void init(Context context, String driverClass, BlueToothV100ConnParams params,
			DeviceEventListener closeListener) {
		try {
			this.driver = (ME3xDriver) Class.forName(driverClass).newInstance();
		} catch (Exception e) {
			throw new DeviceRTException(-1, "driver not found: " + driverClass, e);
		}
		this.address = params.getAddress();
		this.closeListener = closeListener;
	}

	public void connect() throws Exception {
		driver.connect(address);
		connected = true;
	}

	public Device getDevice() {
		return connected ? driver : null;
	}

	@SuppressWarnings("unchecked")
	public void disconnect() {
		if (connected) {
			connected = false;
			closeListener.onEvent(new ConnectionCloseEvent(true), null);
		}
	}

	public void destroy() {
		connected = false;
		driver = null;
	}
}
