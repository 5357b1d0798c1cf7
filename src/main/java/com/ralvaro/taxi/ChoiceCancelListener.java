/*
 * When a prompt dialog is cancelled, for example with the back key, it removes dialog 2002 from
 * the owner activity.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 取消提示框
 */
class ChoiceCancelListener implements DialogInterface.OnCancelListener {
	final BaseActivity owner;

	ChoiceCancelListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.removeDialogById(2002);
	}
}
