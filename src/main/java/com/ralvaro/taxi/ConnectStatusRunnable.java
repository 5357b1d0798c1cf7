/*
 * Applies a card reader connection change to the home screen. When connected, it hides the connect
 * button and shows a blue normal status. When disconnected, it shows a red status with desc and
 * offers connecting again.
 */
package com.ralvaro.taxi;

import android.graphics.Color;
import android.view.View;

/**
 * 读卡器连接状态：更新界面，连接前请求过收款的继续收款
 */
class ConnectStatusRunnable implements Runnable {
	final HomeActivity owner;
	final boolean isConnected;
	final String desc;

	ConnectStatusRunnable(HomeActivity activity, boolean isConnected, String desc) {
		owner = activity;
		this.isConnected = isConnected;
		this.desc = desc;
	}

	@Override
	public void run() {
		if (isConnected) {
			owner.connectButton.setVisibility(View.GONE);
			owner.stateText.setTextColor(Color.BLUE);
			owner.stateText.setText(owner.devName + "正常");
			// A collection request made before connecting is replayed by simulating a click on the
			// OK button. The flag is cleared first so the replay runs only once.
			if (owner.pendingConnect) {
				owner.pendingConnect = false;
				owner.onClick(owner.findViewById(R.id.button_ok));
			}
		} else {
			// On disconnect, a pending request is dropped and is not replayed later.
			owner.pendingConnect = false;
			owner.connectButton.setVisibility(View.VISIBLE);
			owner.connectButton.setText("连接");
			owner.stateText.setTextColor(Color.RED);
			owner.stateText.setText(owner.devName + "未连接!" + desc);
		}
	}
}
