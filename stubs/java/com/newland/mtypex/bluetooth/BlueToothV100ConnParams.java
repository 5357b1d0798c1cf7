/* Stand-in for the card reader SDK's BlueToothV100ConnParams (outside code that can't be had). */
package com.newland.mtypex.bluetooth;

public class BlueToothV100ConnParams {

	private final String address;

	public BlueToothV100ConnParams(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
