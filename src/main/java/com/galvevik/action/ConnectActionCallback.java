/*
 * Forwards each connection result's state and message to the wrapped ConnectAction's
 * setConnectState.
 */
package com.galvevik.action;

import com.galvevik.base.ConnectResultCallback;

/**
 * 连接操作回调
 */
class ConnectActionCallback implements ConnectResultCallback {
	
	final ConnectAction action;
	
	ConnectActionCallback(ConnectAction action) {
		this.action = action;
	}

	@Override
	public void onResult(boolean  state, String msg) {
		action.setConnectState(state, msg);
	}
}
