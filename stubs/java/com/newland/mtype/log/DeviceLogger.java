/* Stand-in for the card reader SDK's DeviceLogger (outside code that can't be had). */
package com.newland.mtype.log;

public interface DeviceLogger {

	void debug(String msg);

	void error(String msg, Throwable e);
}
