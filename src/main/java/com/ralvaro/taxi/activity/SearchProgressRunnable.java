package com.ralvaro.taxi.activity;

/**
 * 搜索进度：显示发现的设备
 */
class SearchProgressRunnable implements Runnable {
	final DevMgrActivity owner;
	final String message;

	SearchProgressRunnable(DevMgrActivity activity, String message) {
		owner = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// The text is shown as given; the colour stays as it was.
		owner.deviceIdText.setText(message);
	}
}
