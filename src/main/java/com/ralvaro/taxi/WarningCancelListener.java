/*
 * Cancelling warning dialog 2005, for example with the back key, removes it from the owner
 * activity.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 取消提醒框
 */
class WarningCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity owner;

	WarningCancelListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.removeDialogById(2005);
	}
}
