/*
 * Positive button of settings prompt 2004: it removes the dialog and then opens the system
 * wireless settings screen.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 设置框：打开系统无线和网络设置
 */
class SettingOkListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	SettingOkListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.removeDialogById(2004);
		owner.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
