/*
 * Cancelling settings prompt 2004, for example with the back key, removes it just as the negative
 * button does.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 取消设置框
 */
class SettingDismissListener implements DialogInterface.OnCancelListener {
	final BaseActivity owner;

	SettingDismissListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.removeDialogById(2004);
	}
}
