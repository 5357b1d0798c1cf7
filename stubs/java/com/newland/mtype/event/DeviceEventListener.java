/* Stand-in for the card reader SDK's DeviceEventListener (outside code that can't be had). */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T extends DeviceEvent> {

	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
