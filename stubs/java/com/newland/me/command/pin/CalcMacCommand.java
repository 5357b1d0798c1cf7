/* Stand-in for the card reader SDK's CalcMacCommand (outside code that can't be had): its answer holds the MAC. */
package com.newland.me.command.pin;

import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public class CalcMacCommand extends DeviceRequest {

	public static class Response implements DeviceResponse {
		private final byte[] mac;

		public Response(byte[] mac) {
			this.mac = mac;
		}

		public byte[] getMac() {
			return mac;
		}
	}
}
