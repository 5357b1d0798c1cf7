/*
 * Closes progress dialog 2001 and shows errMsg in dialog 2002, titled with the sign-in label.
 */
package com.ralvaro.taxi;

/**
 * 签到失败提示
 */
class SignFailedRunnable implements Runnable {
	final HomeActivity owner;
	final boolean isInBatch;
	final String errMsg;

	SignFailedRunnable(HomeActivity activity, boolean isInBatch, String errMsg) {
		owner = activity;
		this.isInBatch = isInBatch;
		this.errMsg = errMsg;
	}

	@Override
	public void run() {
		owner.removeDialog(2001);
		owner.showMessageDialog(2002, "签到", errMsg);
	}
}
