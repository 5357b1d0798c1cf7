/* Stand-in for the card reader SDK's contact card module (outside code that can't be had). */
package com.newland.mtype.module.common.iccard;

import java.util.concurrent.TimeUnit;

public interface ICCardModule {

	byte[] powerOn(ICCardSlot slot, ICCardType type);

	byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, int timeout, TimeUnit unit);
}
