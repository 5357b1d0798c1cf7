/*
 * Handles connection-close events for the listener registered in BaseDevice.initDevice. It clears
 * BaseDevice.connected and reports false to the stored connectListener, if any.
 */
package com.galvevik.base;

import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.galvevik.util.Logger;

/**
 * 连接监听器
 */
class ConnectionCloseListener implements DeviceEventListener {
	
	@Override
	public void onEvent(DeviceEvent deviceEvent, Handler handler) {
		// The cast assumes only connection-close events arrive; any other event type throws
		// ClassCastException.
		onConnectionClosed((ConnectionCloseEvent)deviceEvent, handler);
	}
	
    @Override
    @Deprecated
    public Handler getUIHandler() {
        return null;
    }

    public void onConnectionClosed(ConnectionCloseEvent event, Handler handler) {
        Logger.verbose(BaseDevice.tag, "[BaseDevice]:Connection Close Event !");
        BaseDevice.connected = false;
        // Only the message depends on whether the close event reports success; the state passed is
        // false either way.
        if (event.isSuccess()) {
        	if (BaseDevice.connectListener != null) {
        		BaseDevice.connectListener.onResult(false, "\u5df2\u65ad\u5f00\u8fde\u63a5\uff01");
        	}
        } else {
        	if (BaseDevice.connectListener != null) {
        		BaseDevice.connectListener.onResult(false, "\u5df2\u4e2d\u65ad\u8fde\u63a5\uff01");
        	}
        }
    }
}
