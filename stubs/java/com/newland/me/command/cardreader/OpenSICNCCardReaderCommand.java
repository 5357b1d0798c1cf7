/* Stand-in for the card reader SDK's OpenSICNCCardReaderCommand (outside code that can't be had); nothing in the app sends it. */
package com.newland.me.command.cardreader;

import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

public class OpenSICNCCardReaderCommand extends DeviceRequest {

	public OpenSICNCCardReaderCommand(OpenCardType[] types, int timeout, String title, CardRule cardRule,
			int transDataOutputMode, int transDataOutputKeyIndex) {
	}

	public static class Response implements DeviceResponse {
		public OpenCardType[] getCardTypes() {
			return null;
		}

		public int getResultType() {
			return 0;
		}

		public byte[] getCardData() {
			return null;
		}
	}
}
