/* Stand-in for the card reader SDK's ConnUtils (outside code that can't be had): hands out the one DeviceManager. */
package com.newland.me;

public class ConnUtils {

	private static final DeviceManager manager = new DeviceManager();

	public static DeviceManager getDeviceManager() {
		return manager;
	}
}
