/* Stand-in for the card reader SDK's CommandSupport (outside code that can't be had). */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.response.DeviceResponse;

public class CommandSupport {

	public static interface EventConverter {
		DeviceEvent toEvent(DeviceResponse resp);
	}
}
