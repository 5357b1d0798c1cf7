/*
 * Negative button of a confirm dialog: it dismisses the dialog and takes no other action.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 确认框取消
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;

	CancelClickListener(BaseActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
