/* Stand-in for the card reader SDK's FuiouInputCommand (outside code that can't be had); nothing in the app sends it. */
package com.newland.me.external.command.fuiou;

import java.math.BigDecimal;

import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public class FuiouInputCommand extends DeviceRequest {

	public FuiouInputCommand(int timeoutMillis, byte inputType, int minLen, int maxLen, DispType dispType,
			String title, String initVal, byte[] padPosTag) {
	}

	public static class Response implements DeviceResponse {
		public int getStatus() {
			return 6;
		}

		public BigDecimal getAmount() {
			return null;
		}

		public String getNumber() {
			return null;
		}
	}
}
