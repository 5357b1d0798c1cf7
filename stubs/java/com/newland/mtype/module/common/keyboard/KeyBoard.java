/* Stand-in for the card reader SDK's KeyBoard module (outside code that can't be had). */
package com.newland.mtype.module.common.keyboard;

import java.util.concurrent.TimeUnit;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;

public interface KeyBoard {

	byte read(int timeout, TimeUnit unit);

	void readAmt(DispType type, String title, String initVal, int minLen, int maxLen, long timeout, TimeUnit unit,
			DeviceEventListener listener);
}
