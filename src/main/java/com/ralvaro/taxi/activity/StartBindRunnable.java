package com.ralvaro.taxi.activity;

import android.graphics.Color;

import com.ralvaro.taxi.BaseActivity;

/**
 * 绑定选中的读卡器：记录地址并连接
 */
class StartBindRunnable implements Runnable {
	final DevMgrActivity owner;
	final String address;

	StartBindRunnable(DevMgrActivity activity, String address) {
		owner = activity;
		this.address = address;
	}

	@Override
	public void run() {
		// The address is recorded before connecting, so it stays set even if connectDevice throws.
		BaseActivity.terminal.setDeviceMac(address);
		owner.stateText.setText("绑定中...");
		owner.stateText.setTextColor(Color.BLACK);
		try {
			owner.tradeService.connectDevice(address);
			owner.postMessageDialog(2001, null, "绑定中,请稍后...");
		} catch (Exception e) {
			// Concatenating with "" turns a null message into the text "null" instead of throwing.
			owner.postMessageDialog(2002, "绑定失败", "" + e.getMessage());
		}
	}
}
