package com.ralvaro.taxi.activity;

/**
 * 显示读卡器处理进度
 */
class UiUpdateTask implements Runnable {
	final ConfirmActivity owner;
	final String message;

	UiUpdateTask(ConfirmActivity activity, String message) {
		owner = activity;
		this.message = message;
	}

	@Override
	public void run() {
		owner.removeDialog(2001);
		owner.showMessageDialog(2001, null, message);
	}
}
