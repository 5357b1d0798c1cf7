/*
 * Negative button of settings prompt 2004, which it removes through the owner activity.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 设置框取消
 */
class SettingCancelListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	SettingCancelListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.removeDialogById(2004);
	}
}
