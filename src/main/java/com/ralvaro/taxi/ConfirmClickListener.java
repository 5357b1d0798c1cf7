/*
 * Positive button handler that passes okId to the owner's onDialogDismissed, so each activity
 * decides what confirming does.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 确认框确定：交给界面处理
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;
	final int okId;

	ConfirmClickListener(BaseActivity activity, int okId) {
		owner = activity;
		this.okId = okId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.onDialogDismissed(okId);
	}
}
