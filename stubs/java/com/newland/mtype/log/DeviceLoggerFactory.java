/* Stand-in for the card reader SDK's DeviceLoggerFactory (outside code that can't be had): logs to android.util.Log. */
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLoggerFactory {

	public static DeviceLogger getLogger(final Class<?> owner) {
		return new DeviceLogger() {
			public void debug(String msg) {
				Log.d(owner.getSimpleName(), msg);
			}

			public void error(String msg, Throwable e) {
				Log.e(owner.getSimpleName(), msg, e);
			}
		};
	}
}
