/*
 * Reports whether the default Bluetooth adapter exists and is switched on.
 */
package com.galvevik.action;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙状态
 */
class BluetoothHelper {

	/**
	 * 蓝牙是否打开
	 */
	static boolean isEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device with no Bluetooth adapter returns null, which counts as off.
		return adapter != null && adapter.isEnabled();
	}
}
