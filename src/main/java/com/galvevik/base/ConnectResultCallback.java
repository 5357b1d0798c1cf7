/*
 * Callback receiving a connection state flag and a message text.
 */
package com.galvevik.base;

public interface ConnectResultCallback {
	public void onResult(boolean state, String msg);
}
