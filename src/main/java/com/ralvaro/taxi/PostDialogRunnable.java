/*
 * Runnable that removes one dialog, chosen by id, from the owner activity when it runs.
 */
package com.ralvaro.taxi;

/**
 * 在界面线程关闭对话框
 */
class PostDialogRunnable implements Runnable {
	final BaseActivity owner;
	final int dialogId;

	PostDialogRunnable(BaseActivity activity, int dialogId) {
		owner = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void run() {
		owner.removeDialog(dialogId);
	}
}
