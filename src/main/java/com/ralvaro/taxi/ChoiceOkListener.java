/*
 * OK handler for a prompt dialog: it removes dialog 2003 when cancelable is true and dialog 2002
 * otherwise.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 提示框确定：可关闭界面的提示框(2003)同时关闭界面
 */
class ChoiceOkListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;
	final Boolean cancelable;

	ChoiceOkListener(BaseActivity activity, Boolean cancelable) {
		owner = activity;
		this.cancelable = cancelable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancelable is unboxed here, so it must be non-null.
		owner.removeDialogById(cancelable ? 2003 : 2002);
	}
}
