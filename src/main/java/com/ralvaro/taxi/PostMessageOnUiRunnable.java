/*
 * Closes progress dialog 2001 and then shows dialog 2002 with the given title and message, so a
 * failure replaces the progress spinner.
 */
package com.ralvaro.taxi;

/**
 * 关闭进度框并显示失败信息
 */
class PostMessageOnUiRunnable implements Runnable {
	final BaseActivity owner;
	final String title;
	final String message;

	PostMessageOnUiRunnable(BaseActivity activity, String title, String message) {
		owner = activity;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		owner.removeDialog(2001);
		owner.showMessageDialog(2002, title, message);
	}
}
