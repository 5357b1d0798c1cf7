/*
 * OK button of warning dialog 2005. It always removes 2005, unlike ChoiceOkListener, which picks
 * the id from its flag.
 */
package com.ralvaro.taxi;

import android.content.DialogInterface;

/**
 * 提醒框确定
 */
class WarningOkListener implements DialogInterface.OnClickListener {
	final BaseActivity owner;
	final Boolean cancelable;

	WarningOkListener(BaseActivity activity, Boolean cancelable) {
		owner = activity;
		this.cancelable = cancelable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.removeDialogById(2005);
	}
}
