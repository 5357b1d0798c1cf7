/*
 * When the progress dialog is cancelled, it removes dialog 2001 and then lets the activity react
 * through onProgressCancelled.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 取消进度框
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity owner;

	DialogCancelListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.removeDialog(2001);
		owner.onProgressCancelled();
	}
}
