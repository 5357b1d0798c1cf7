/*
 * Removes and then shows the same dialog id, so a dialog already showing under that id gives way
 * to one with the new title and message.
 */
package com.ralvaro.taxi;

/**
 * 在界面线程显示提示框
 */
class PostMessageRunnable implements Runnable {
	final BaseActivity owner;
	final int dialogId;
	final String title;
	final String message;

	PostMessageRunnable(BaseActivity activity, int dialogId, String title, String message) {
		owner = activity;
		this.dialogId = dialogId;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {
		owner.removeDialog(dialogId);
		owner.showMessageDialog(dialogId, title, message);
	}
}
