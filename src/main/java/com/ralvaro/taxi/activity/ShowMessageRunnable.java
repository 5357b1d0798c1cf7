package com.ralvaro.taxi.activity;

import android.graphics.Color;

import com.ralvaro.taxi.R;

/**
 * 连接失败或断开：显示原因，可重新连接
 */
class ShowMessageRunnable implements Runnable {
	final DevMgrActivity owner;
	final String info;

	ShowMessageRunnable(DevMgrActivity activity, String info) {
		owner = activity;
		this.info = info;
	}

	@Override
	public void run() {
		owner.stateText.setText(info);
		owner.stateText.setTextColor(Color.RED);
		owner.stateImage.setImageResource(R.drawable.bluetooth_connection_fail);
		// A new connection is marked as needed, and the button text is set to match.
		owner.needConnect = true;
		owner.connectButton.setText("连接");
	}
}
