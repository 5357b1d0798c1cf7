/* Stand-in for the card reader SDK's DeviceInfo (outside code that can't be had). */
package com.newland.mtype;

public class DeviceInfo {

	private final String sn;

	public DeviceInfo(String sn) {
		this.sn = sn;
	}

	public String getSN() {
		return sn;
	}
}
