/*
 * Runnable that shows the authorization failure in dialog 2002 with the result's error
 * description, then passes the same text to logToDevice.
 */
package com.ralvaro.taxi;

import com.galvevik.model.TradeResult;

/**
 * 授权失败提示
 */
class AuthFailedRunnable implements Runnable {
	final HomeActivity owner;
	final TradeResult result;

	AuthFailedRunnable(HomeActivity activity, TradeResult result) {
		owner = activity;
		this.result = result;
	}

	@Override
	public void run() {
		owner.showMessageDialog(2002, "授权失败", result.getErrDesc());
		owner.logToDevice("授权失败," + result.getErrDesc());
	}
}
