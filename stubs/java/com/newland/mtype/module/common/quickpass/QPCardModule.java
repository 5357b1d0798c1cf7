/* Stand-in for the card reader SDK's contactless card module (outside code that can't be had). */
package com.newland.mtype.module.common.quickpass;

import java.util.concurrent.TimeUnit;

public interface QPCardModule {

	QPResult powerOn(QPCardType type, int timeout);

	void powerOff(int timeout);

	byte[] call(byte[] apdu, int timeout, TimeUnit unit);
}
