/*
 * Runs once a reader is bound and connected: it records the binding, saves the config and switches
 * the device screen to its connected state.
 */
package com.ralvaro.taxi.activity;

import android.graphics.Color;
import android.view.View;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.JxtApplication;
import com.ralvaro.taxi.R;

/**
 * 绑定并连接成功
 */
class BindSuccessRunnable implements Runnable {
	final DevMgrActivity owner;

	BindSuccessRunnable(DevMgrActivity activity) {
		owner = activity;
	}

	@Override
	public void run() {
		// The static flag is set first so that saveConfig writes it into stored state.
		JxtApplication.deviceBound = true;
		owner.app.saveConfig();
		owner.stateText.setText("已连接");
		owner.stateText.setTextColor(Color.BLUE);
		owner.stateImage.setImageResource(R.drawable.bluetooth_connection_success);
		// Shows the device id from the shared terminal record, which must already hold the bound
		// device.
		owner.deviceIdText.setText("已绑定：" + BaseActivity.terminal.getDeviceId());
		owner.deviceIdText.setTextColor(Color.BLUE);
		owner.connectLayout.setVisibility(View.VISIBLE);
		owner.userIdLayout.setVisibility(View.VISIBLE);
		owner.deviceList.setVisibility(View.GONE);
		owner.connectButton.setText("断开");
		// Clears the connect request and resets operation so the finished bind is not repeated.
		owner.needConnect = false;
		owner.operation = -1;
	}
}
